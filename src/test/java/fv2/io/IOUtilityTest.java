/*
 * Checks reading and writing of tab-separated fv2 files through IOUtility, and the key, feature
 * and classification bookkeeping of DataModel. The header names TimeID, then classification
 * columns up to ObjectID, then feature columns; entries are looked up by time and object id, or by
 * "time;object" keys. twoEntries builds a small model that two tests share.
 */
package fv2.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilityTest {

	@TempDir
	Path dir;

	@Test
	void fv2RoundTripKeepsClassificationsFeaturesAndIds() throws Exception {
		File f = dir.resolve("run.v1.fv2").toFile();
		// Three data rows give three entries; the row of object 7 at time 1 has an empty last
		// field.
		Files.write(f.toPath(), Arrays.asList("TimeID\tName\tClass\tObjectID\tF0\tF1", "1\tobj0\tA\t0\t0.5\t-2", "1\tobj7\tB\t7\t1.25\t",
				"2\tobj7\tB\t7\t3\t4"));
		DataModel dm = new DataModel();
		IOUtility.openDataIDataFormat(dm, f);
		assertEquals(3, dm.getElementCount());
		assertEquals(Arrays.asList("Name", "Class"), dm.getClassificationNames());
		assertEquals(Arrays.asList("F0", "F1"), dm.getFeaturenames());
		// Time 1, object 7, feature index 1 (F1): the empty field was read as NaN.
		assertEquals(Double.NaN, dm.get(1L, 7).getFeatures().get(1));
		assertEquals(f, dm.getInputFile());

		File g = dir.resolve("copy.fv2").toFile();
		IOUtility.saveDataIDataFormat(dm, g);
		DataModel back = new DataModel();
		IOUtility.openDataIDataFormat(back, g);
		// Every key is compared after the round trip; NaN features still compare equal because
		// Double.equals treats NaN as equal to itself.
		for (String key : dm.getKeylist()) {
			DataEntry a = dm.get(key), b = back.get(key);
			assertEquals(a.getCharacteristics(), b.getCharacteristics());
			assertEquals(a.getFeatures(), b.getFeatures());
		}
		// Class is classification index 1, after Name at index 0.
		assertEquals("B", back.getEntriesBy("Class", "B").get(2L, 7).getCharacteristicOfClassification(1));
	}

	private static DataModel twoEntries() {
		DataModel dm = new DataModel(new Vector<String>(List.of("C")), new Vector<String>(List.of("x")));
		// Time 2 is added before time 1, so insertion order and sorted order differ.
		dm.add(2L, 1, new Vector<String>(List.of("A")), new ArrayList<Double>(List.of(3.0)));
		dm.add(1L, 1, new Vector<String>(List.of("B")), new ArrayList<Double>(List.of(1.0)));
		return dm;
	}

	@Test
	void sortedKeysAndValuesLeaveRowsWithTheirKeys() {
		DataModel dm = twoEntries();
		assertEquals(List.of("1;1", "2;1"), new ArrayList<String>(dm.getKeys(true)));
		assertEquals(List.of(1.0, 3.0), new ArrayList<Double>(dm.getFeatureValues("x", true)));
		// Unsorted values keep insertion order, so the changed 5.0 of time 2 comes before the 1.0
		// of time 1.
		dm.setEntryFeatureValue(2L, 1, "x", 5.0);
		assertEquals(List.of(5.0, 1.0), dm.getFeatureValues("x", false));
		dm.remove(1L, 1);
		assertEquals(List.of(5.0), dm.getFeatureValues("x", false));
	}

	@Test
	void subModelNamesStayOutOfTheParent() {
		DataModel dm = twoEntries();
		DataModel sub = dm.getEntriesBy("C", "A");
		// Names added to a sub-model from getEntriesBy do not show up in the parent's name lists.
		assertTrue(sub.addFeature("y") && sub.addClassification("D"));
		assertEquals(List.of("x"), dm.getFeaturenames());
		assertEquals(List.of("C"), dm.getClassificationNames());
		assertTrue(dm.addFeature("y"));
		// Adding a feature to the parent fills each existing entry with NaN for it.
		assertEquals(Double.NaN, dm.get(1L, 1).getFeatures().get(1));
	}
}
