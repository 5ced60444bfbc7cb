/*
 * Checks how time points are picked from small data sets of objects and their classes.
 * FindInterestingTP is run in successive mode, in reference mode, and with marked time steps.
 * FindInterestingTPBasedOnTransitionMatrix is run on a tab-separated file opened through Windows,
 * before and after one transition is given zero weight. RemoveInterTimePoints is checked on how it
 * splits a list of times into runs. Each window a test opens is closed after that test.
 */
package quariRix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gui.Windows;
import main.Controller;
import model.DataModel;

class InterestingTimePointsTest {

	/** 10 objects over times 1..5; all change group at time 3, one more at time 5. */
	private static DataModel sequence() {
		// The class is "A" at times 1 and 2 and "B" from time 3 on. The only exception is object
		// 0, which is back to "A" at time 5. So all ten objects change between 2 and 3, and one
		// object changes between 4 and 5.
		DataModel dm = new DataModel(new ArrayList<>(List.of("Name", "Class")), new ArrayList<>());
		for (long t = 1; t <= 5; t++)
			for (int o = 0; o < 10; o++)
				dm.add(t, o, new ArrayList<>(List.of("o" + o, t < 3 ? "A" : (t == 5 && o == 0 ? "A" : "B"))), new ArrayList<>());
		return dm;
	}

	@Test
	void successiveSearchFindsTheStepWhereMostObjectsChange() {
		// With the last flag true, steps are compared in succession. The expected pair 2 and 3 is
		// the step where all ten objects go from A to B.
		FindInterestingTP fip = new FindInterestingTP(sequence(), "Class", 3, 50, true);
		fip.calculateToBorder();
		assertEquals(List.of(2L, 3L), fip.getinterestingTimePoints());
	}

	@Test
	void referenceSearchAlwaysKeepsFirstAndLastTimePoint() {
		// Time point 5 is kept even though it differs from 3 in only one object, because the first
		// and last time points stay in every reference result.
		FindInterestingTP fip = new FindInterestingTP(sequence(), "Class", 5, 5, false);
		fip.calculateToBorder();
		// 3 differs from 1 in all objects, 5 from 3 in one (10 %)
		assertEquals(List.of(1L, 3L, 5L), fip.getinterestingTimePoints());
	}

	@Test
	void markedTimePointsAfterOneThatTheScorePicksAreKept() {
		FindInterestingTP fip = new FindInterestingTP(sequence(), "Class", 3, 50, true);
		// With time steps 2 and 3 marked, the result gains 4 on top of the picked pair 2 and 3.
		fip.setTimeSteps(new ArrayList<>(List.of(2, 3)));
		fip.calculateToBorder();
		assertEquals(List.of(2L, 3L, 4L), fip.getinterestingTimePoints());
	}

	@TempDir
	Path dir;

	@AfterEach
	void close() throws Exception {
		// Windows.open in the matrix and splitter tests leaves windows open, so they are closed
		// here before the next test runs.
		Windows.closeAll();
	}

	/**
	 * Objects 1..4 over times 1..6: object 1 moves A -> B at time 3, object 4 is missing at time 3; nothing
	 * changes after time 4. The sum of the changed shares must exceed 0.3 for a pick.
	 */
	@Test
	void matrixSearchPicksChangedTransitionsAndWeightsCanHideThem() throws Exception {
		// The header gives the column order of every row: time, name, class letter and object id.
		StringBuilder sb = new StringBuilder("TimeID\tName\tClass\tObjectID\n");
		// Each string holds the classes of objects 1 to 4 at one time. "BAB" has only three
		// letters, so object 4 has no row at time 3. Times 4 to 6 are identical, so nothing
		// changes there.
		String[] cls = { "AABB", "AABB", "BAB", "BABB", "BABB", "BABB" };
		for (int t = 0; t < cls.length; t++)
			for (int o = 0; o < cls[t].length(); o++)
				sb.append(t + 1).append("\to").append(o + 1).append('\t').append(cls[t].charAt(o)).append('\t').append(o + 1).append('\n');
		Path f = Files.writeString(dir.resolve("moves.fv2"), sb);
		// The file is opened as the program would open it, which gives the Controller whose
		// weights are changed further down.
		Controller c = Windows.open("0", f.toString()).getController();
		DataModel dm = c.getDataStorage().getDataModel();
		// The call returns a map from border to picked times, and only border 0.3 is read. Times 1
		// and 6 are the ends. Times 3 and 4 frame the A to B move and the gap of object 4.
		assertEquals(List.of(1L, 3L, 4L, 6L), new FindInterestingTPBasedOnTransitionMatrix(dm, "Class", c)
				.getInterestingTimePointsForAllBorders(0.3, 0.1, 1, false, true, true, true, null, true).get(0.3));
		// weight 0 for A -> B (legend rows: B, A); the missing object still counts 1
		c.getVo().setWeight(0f, 2, 2, 0, 1);
		// Once the A to B move no longer counts, the changes left do not pass 0.3, so only the
		// first and last time points remain.
		assertEquals(List.of(1L, 6L), new FindInterestingTPBasedOnTransitionMatrix(dm, "Class", c)
				.getInterestingTimePointsForAllBorders(0.3, 0.1, 1, false, true, true, true, null, true).get(0.3));
	}

	@Test
	void splitterKeepsEachTimePointOnceInItsRun() throws Exception {
		// Opening the sample gives a Controller and data model for the splitter, while the times
		// it splits are passed in directly.
		Controller c = Windows.open("0", Windows.sample().getPath()).getController();
		ArrayList<Long> times = new ArrayList<>(List.of(1L, 2L, 3L, 5L));
		RemoveInterTimePoints r = new RemoveInterTimePoints(c, c.getDataStorage().getDataModel(), times);
		// Times 1, 2 and 3 are consecutive and form one run, and 5 forms a run of its own.
		assertEquals(List.of(List.of(1L, 2L, 3L), List.of(5L)), r.splitTimeIntervals(times));
		// Only the ends of each run remain: 1 and 3 from the first run, and 5 a single time
		// because it both starts and ends its run.
		assertEquals(List.of(1L, 3L, 5L), r.getsimplyremovedTimes());
	}
}
