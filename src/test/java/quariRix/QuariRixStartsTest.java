/*
 * Writes a small track file into a temporary directory and runs the quariRix programs on it
 * through RunMain, checking their printed output or the files they write. It also loads the same
 * file with IOUtility to test OnlyTransitions.getTransitionTimesForObjectIDs directly.
 */
package quariRix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.IOUtility;
import model.DataModel;
import util.RunMain;

class QuariRixStartsTest {

	/** Objects 1..3 over times 1..4; object 3 is missing at time 3. */
	static final String TRACKS = "TimeID\tName\tClass\tObjectID\tF\n"
			+ "1\ta\tA\t1\t1\n1\tb\tA\t2\t1\n1\tc\tB\t3\t1\n"
			+ "2\ta\tA\t1\t1\n2\tb\tB\t2\t1\n2\tc\tB\t3\t1\n"
			+ "3\ta\tB\t1\t1\n3\tb\tB\t2\t1\n"
			+ "4\ta\tB\t1\t1\n4\tb\tA\t2\t1\n4\tc\tA\t3\t1\n";

	@TempDir
	Path dir;

	/**
	 * Writes TRACKS to data/tracks.fv2 inside the temporary directory and returns the path.
	 */
	private Path tracks() throws Exception {
		Files.createDirectories(dir.resolve("data"));
		return Files.writeString(dir.resolve("data/tracks.fv2"), TRACKS);
	}

	@Test
	void testMatrixCountsTransitionsOfTheSampleFile() throws Exception {
		tracks();
		// The line order is not fixed, so the lines are sorted before comparing.
		List<String> lines = new ArrayList<>(Arrays.asList(RunMain.run(dir, "quariRix.TestMatrix").trim().split("\\R")));
		Collections.sort(lines);
		// Trace: B-B comes once from each object (1 at 3-4, 2 at 2-3, 3 at 1-2), A-B from objects
		// 1 and 2, B-A from object 2, and B-ne from object 3, which is missing at time 3.
		assertEquals(Arrays.asList("A-A:1", "A-B:2", "B-A:1", "B-B:3", "B-ne:1"), lines);
	}

	@Test
	void onlyTransitionsKeepsFirstEntryAndEachChange() throws Exception {
		tracks();
		RunMain.run(dir, "quariRix.OnlyTransitions");
		DataModel out = new DataModel();
		// OnlyTransitions writes its result under this fixed name, resolved here against the
		// temporary directory.
		IOUtility.openDataIDataFormat(out, dir.resolve("D:\\dmout.fv2").toFile());
		// object 1: A,A,B,B -> 2 entries; object 2: A,B,B,A -> 3; object 3: B,B,-,A -> 2
		assertEquals(7, out.getElementCount());
		// Type index 1 is the Class column, which comes after Name.
		assertEquals("A", out.get(2, 2).getTypes().get(1));
		assertEquals("A", out.get(1, 3).getTypes().get(1));
	}

	@Test
	void testFipAndTestFindOutlierRunOnTheirFiles() throws Exception {
		Path p = tracks();
		Files.createDirectories(dir.resolve("data/TiPS_input"));
		// TestFIP and TestFindOutlier read their input from data/TiPS_input, so the track file is
		// copied there.
		Files.copy(p, dir.resolve("data/TiPS_input/fv-2011-09-26-15-37-33.fv2"));
		// TestFIP must print nothing, and TestFindOutlier must not print any exception.
		assertTrue(RunMain.run(dir, "quariRix.TestFIP").isEmpty());
		assertFalse(RunMain.run(dir, "quariRix.TestFindOutlier").contains("Exception"));
	}

	@Test
	void transitionTimesBridgeAGapAndIgnoreCase() throws Exception {
		DataModel dm = new DataModel();
		IOUtility.openDataIDataFormat(dm, tracks().toFile());
		// Object 1's class at time 2 becomes a lowercase "a", which must still count as equal to
		// A.
		dm.setType(2, 1, "Class", "a");
		ArrayList<Long> t = OnlyTransitions.getTransitionTimesForObjectIDs(dm, 1, new ArrayList<>(List.of(1, 3)));
		Collections.sort(t);
		// object 1: A,a,B,B -> change between 2 and 3; object 3: B,B,(missing),A -> change between 2 and 4
		assertEquals(Arrays.asList(2L, 3L, 4L), t);
	}
}
