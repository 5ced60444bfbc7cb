/*
 * Checks the fv2 reader and writer of io.IOUtility. A model built in memory must survive a save
 * and a reopen with its classes, features and NaN values intact, short lines and trailing tabs
 * must be read, and malformed input must raise IOException. The fv2test program, run through
 * RunMain, must turn the ARFF made from a file back into the same fv2 text.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.DataModel;
import util.RunMain;

class IOUtilityTest {

	@TempDir
	Path dir;

	@Test
	void fv2RoundTripKeepsEntriesClassesAndMissingFeatures() throws Exception {
		DataModel dm = new DataModel(new ArrayList<>(List.of("Name", "Class")), new ArrayList<>(List.of("x", "y")));
		dm.add(201005L, 7, new ArrayList<>(List.of("n7", "A")), new ArrayList<>(List.of(1.5, Double.NaN)));
		dm.add(201006L, 7, new ArrayList<>(List.of("n7", "B")), new ArrayList<>(List.of(-2.0, 3.0)));
		File f = dir.resolve("m.fv2").toFile();
		IOUtility.saveDataIDataFormat(dm, f);
		// The saved header puts ObjectID between the class columns and the feature columns.
		assertEquals("TimeID\tName\tClass\tObjectID\tx\ty", Files.readAllLines(f.toPath()).get(0));

		DataModel back = new DataModel();
		IOUtility.openDataIDataFormat(back, f);
		assertEquals(List.of("Name", "Class"), back.getClassNames());
		assertEquals(List.of("x", "y"), back.getFeaturenames());
		assertEquals(2, back.getElementCount());
		assertEquals("B", back.get(201006L, 7).getTypes().get(1));
		assertEquals(List.of(1.5, Double.NaN), back.get(201005L, 7).getFeatures());
		assertEquals(f, back.getInputFile());
	}

	@Test
	void trailingTabsAndShortLinesAreRead() throws Exception {
		// The trailing tab after x adds no feature column, and the second data line ends after
		// ObjectID, so its x reads as NaN.
		File f = Files.writeString(dir.resolve("t.fv2"), "TimeID\tC\tObjectID\tx\t\n1\tA\t1\t2.0\t\n2\tB\t1\n").toFile();
		DataModel dm = new DataModel();
		IOUtility.openDataIDataFormat(dm, f);
		assertEquals(List.of("x"), dm.getFeaturenames());
		assertEquals(List.of(2.0), dm.get(1, 1).getFeatures());
		assertTrue(dm.get(2, 1).getFeatures().get(0).isNaN());
	}

	@Test
	void badFilesGiveIOException() throws Exception {
		// A header without ObjectID, and a TimeID that is not a number, must each fail with
		// IOException and not with an unchecked exception.
		File noId = Files.writeString(dir.resolve("a.fv2"), "TimeID\tClass\tx\n1\tA\t2\n").toFile();
		assertThrows(IOException.class, () -> IOUtility.openDataIDataFormat(new DataModel(), noId));
		File badNumber = Files.writeString(dir.resolve("b.fv2"), "TimeID\tClass\tObjectID\nnoon\tA\t2\n").toFile();
		assertThrows(IOException.class, () -> IOUtility.openDataIDataFormat(new DataModel(), badNumber));
	}

	@Test
	void fv2testConvertsArffWrittenByFv2ToArffBackToFv2() throws Exception {
		String fv2 = "TimeID\tName\tClass\tObjectID\tx\n1\ta\tA\t1\t0.5\n2\ta\tB\t1\t1.5\n";
		Path pc = Files.createDirectories(dir.resolve("data/PointClouds"));
		Files.writeString(pc.resolve("Hullenspurentest.fv2"), fv2);
		// Fv2ToArff converts the file first; fv2test, run against dir, must then write
		// Hullenspurentest2.fv2 with exactly the starting text.
		new tools.Fv2ToArff().fileToFile(pc.resolve("Hullenspurentest.fv2").toString());
		RunMain.run(dir, "fv2test");
		assertEquals(fv2, Files.readString(pc.resolve("Hullenspurentest2.fv2")));
	}
}
