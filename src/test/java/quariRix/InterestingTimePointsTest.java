package quariRix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import model.DataModel;

class InterestingTimePointsTest {

	/** 10 objects over times 1..5; all change group at time 3, one more at time 5. */
	private static DataModel sequence() {
		DataModel dm = new DataModel(new ArrayList<>(List.of("Name", "Class")), new ArrayList<>());
		for (long t = 1; t <= 5; t++)
			for (int o = 0; o < 10; o++)
				dm.add(t, o, new ArrayList<>(List.of("o" + o, t < 3 ? "A" : (t == 5 && o == 0 ? "A" : "B"))), new ArrayList<>());
		return dm;
	}

	@Test
	void successiveSearchFindsTheStepWhereMostObjectsChange() {
		FindInterestingTP fip = new FindInterestingTP(sequence(), "Class", 3, 50, true);
		fip.calculateToBorder();
		assertEquals(List.of(2L, 3L), fip.getinterestingTimePoints());
	}

	@Test
	void referenceSearchAlwaysKeepsFirstAndLastTimePoint() {
		FindInterestingTP fip = new FindInterestingTP(sequence(), "Class", 5, 5, false);
		fip.calculateToBorder();
		// 3 differs from 1 in all objects, 5 from 3 in one (10 %)
		assertEquals(List.of(1L, 3L, 5L), fip.getinterestingTimePoints());
	}
}
