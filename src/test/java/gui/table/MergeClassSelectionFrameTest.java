/*
 * Merges two groups of the class Class through MergeClassSelectionFrame, building the frame and
 * clicking its button on the event thread. Selecting list rows 1 and 2, B and C, folds C into B:
 * two types remain, B counts 15 entries and the list shrinks to two rows.
 */
package gui.table;

import static gui.Windows.find;
import static gui.Windows.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import gui.Windows;
import main.Controller;
import model.DataModel;

class MergeClassSelectionFrameTest {

	@AfterEach
	void close() throws Exception {
		Windows.closeAll();
	}

	@Test
	void twoMarkedGroupsBecomeTheFirstOfThem() throws Exception {
		Controller c = Windows.open("0", Windows.sample().getPath()).getController();
		DataModel dm = c.getDataStorage().getDataModel();
		MergeClassSelectionFrame[] f = new MergeClassSelectionFrame[1];
		onEdt(() -> {
			f[0] = new MergeClassSelectionFrame(dm, c, true);
			f[0].list.setSelectedIndices(new int[] { 1, 2 });
			find(f[0].getContentPane(), JButton.class).stream().filter(b -> "merge selected groups".equals(b.getText())).findFirst().get().doClick();
		});
		assertEquals(List.of("A", "B"), c.getDataStorage().getTypeNames("Class"));
		assertEquals(15, dm.getTypeCount("Class", "B"));
		// Object 4 at time 1 now carries type B in its Class column.
		assertEquals("B", dm.get(1L, 4).getTypes().get(1));
		assertEquals(2, f[0].list.getModel().getSize());
	}
}
