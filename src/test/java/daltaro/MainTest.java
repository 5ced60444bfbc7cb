/*
 * Runs daltaro.Main on a small tab-separated input and reads back its two-dimensional Sammon
 * projection. Each output dimension must lie in 0..1 and reach both ends. It also checks min-max
 * scaling of features directly.
 */
package daltaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.IOUtility;
import model.DataModel;
import util.RunMain;

class MainTest {

	@TempDir
	Path dir;

	@Test
	void sammonProjectionOfTheInputIsSavedNormalized() throws Exception {
		// The folder is created below the temporary dir at that relative path, and the output file
		// is read back from the same folder.
		Path in = Files.createDirectories(dir.resolve("d:/workspace/cyvoNix/inputData"));
		StringBuilder sb = new StringBuilder("TimeID\tClass\tObjectID\ta\tb\tc\n");
		// Each row has TimeID 1, class E for even ids and O for odd ids, and features a = i, b =
		// i*i, c = 10 - i.
		for (int i = 0; i < 6; i++)
			sb.append(1).append('\t').append(i % 2 == 0 ? "E" : "O").append('\t').append(i).append('\t').append(i).append('\t')
					.append(i * i).append('\t').append(10 - i).append('\n');
		Files.writeString(in.resolve("comp3.fv2"), sb);
		RunMain.run(dir, "daltaro.Main");
		DataModel out = new DataModel();
		IOUtility.openDataIDataFormat(out, in.resolve("comp3.fv2_out.fv2").toFile());
		assertEquals(List.of("SPDim1", "SPDim2"), out.getFeaturenames());
		assertEquals(6, out.getElementCount());
		// Object 3 is odd, so its class O must survive the projection.
		assertEquals("O", out.get(1, 3).getTypes().get(0));
		for (String f : out.getFeaturenames()) {
			ArrayList<Double> v = out.getFeatureValues(f, false);
			assertTrue(v.stream().allMatch(x -> x >= 0 && x <= 1), v.toString());
			// Containing both 0.0 and 1.0 shows that the scaling reaches both the minimum and the
			// maximum.
			assertTrue(v.contains(0.0) && v.contains(1.0), v.toString());
		}
	}

	@Test
	void normalizeFeaturesScalesEachFeatureToZeroOne() {
		DataModel dm = new DataModel(new ArrayList<>(List.of("C")), new ArrayList<>(List.of("x", "k")));
		dm.add(1L, 1, new ArrayList<>(List.of("A")), new ArrayList<>(List.of(2.0, 7.0)));
		dm.add(1L, 2, new ArrayList<>(List.of("A")), new ArrayList<>(List.of(4.0, 7.0)));
		dm.add(1L, 3, new ArrayList<>(List.of("A")), new ArrayList<>(List.of(6.0, 7.0)));
		// x values 2, 4, 6 become (x - 2) / 4, giving 0, 0.5 and 1; the constant feature k has a
		// zero range and must come out as 0 rather than NaN.
		Main.normalizeFeatures(dm);
		assertEquals(List.of(0.0, 0.5, 1.0), dm.getFeatureValues("x", false));
		assertEquals(List.of(0.0, 0.0, 0.0), dm.getFeatureValues("k", false));
	}
}
