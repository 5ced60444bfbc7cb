/*
 * Checks the transition views on the sample: the line frame's matrix of type-to-type counts, its
 * variant over selected time points, the time-by-time plot from DataUtils.showTTPlot, and the
 * popup actions that cells of both views offer. Frames are built on the event thread, and the plot
 * frame is found afterwards among the visible frames.
 */
package gui.transitionmatrix;

import static gui.Windows.find;
import static gui.Windows.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import gui.Windows;
import main.Controller;
import quariRix.DataUtils;

class TransitionViewsTest {

	@AfterEach
	void close() throws Exception {
		Windows.closeAll();
	}

	private static Controller open() throws Exception {
		return Windows.open("0", Windows.sample().getPath()).getController();
	}

	@Test
	void transitionMatrixCountsAllSteps() throws Exception {
		Controller c = open();
		TransitionLineFrame[] f = new TransitionLineFrame[1];
		onEdt(() -> f[0] = new TransitionLineFrame(c, 1, false));
		// Types come in the order C, B, A, and the rows and columns follow it; the cells sum to
		// 20, which is 4 objects times 5 steps each.
		assertEquals(List.of("C", "B", "A"), f[0].names);
		assertArrayEquals(new Number[][] { { 3, 0, 1 }, { 2, 6, 1 }, { 0, 2, 5 } }, f[0].data);
		assertEquals(1, find(f[0].getContentPane(), TransitionMatrixLinePane.class).size());
	}

	@Test
	void transitionMatrixForSelectedTimePointsPairsThem() throws Exception {
		Controller c = open();
		TransitionLineFrame[] f = new TransitionLineFrame[1];
		onEdt(() -> {
			c.selectTimeMoments(new ArrayList<>(List.of(0, 2, 5)), false);
			// With indices 0, 2 and 5 selected, only the two pairs of neighbouring selections are
			// counted, so the cells sum to 8, which is 4 objects times 2 pairs.
			f[0] = new TransitionLineFrame(c, 1, false, true);
		});
		// times 1->3 and 3->6
		assertArrayEquals(new Number[][] { { 0, 0, 1 }, { 2, 1, 1 }, { 0, 2, 1 } }, f[0].data);
	}

	@Test
	void ttPlotCountsChangedObjectsBetweenEveryPairOfTimes() throws Exception {
		Controller c = open();
		onEdt(() -> DataUtils.showTTPlot(c, null, null));
		TransitionFrame tf = null;
		for (Frame fr : Frame.getFrames())
			if (fr instanceof TransitionFrame && fr.isVisible())
				tf = (TransitionFrame) fr;
		// Cell [i][j] counts the objects whose type differs between time indices i and j; 3 of the
		// 4 objects differ between 0 and 5, and cell [3][1], below the diagonal, is NaN.
		Number[][] v = tf.pane.values;
		assertEquals(1, v[0][1].intValue());
		assertEquals(3, v[0][5].intValue());
		assertEquals(2, v[2][4].intValue());
		assertEquals(Double.NaN, v[3][1].doubleValue());
	}

	/**
	 * Clicks every popup item whose trimmed text matches, without showing the popup.
	 */
	private static void clickMenu(javax.swing.JPopupMenu p, String text) {
		for (java.awt.Component m : p.getComponents())
			if (m instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) m).getText().trim().equals(text))
				((javax.swing.JMenuItem) m).doClick();
	}

	@Test
	void clickedMatrixCellsDriveThePopupActions() throws Exception {
		Controller c = open();
		onEdt(() -> {
			TransitionLineFrame f = new TransitionLineFrame(c, 1, false);
			TransitionMatrixLinePane pane = find(f.getContentPane(), TransitionMatrixLinePane.class).get(0);
			// row A (3), column B (2) of the 4 x 4 grid: the transition B -> A
			java.awt.Component cell = pane.getComponent(3 * 4 + 2);
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			clickMenu(pane.popup, "select objects that participate in these transitions");
		});
		// Only object 2 makes the step from B to A, in its sequence A, B, A.
		assertEquals(List.of(2), c.getCanvasEmphasizeObjectIDs());

		onEdt(() -> DataUtils.showTTPlot(c, null, null));
		TransitionFrame tf = null;
		for (Frame fr : Frame.getFrames())
			if (fr instanceof TransitionFrame && fr.isVisible())
				tf = (TransitionFrame) fr;
		TransitionMatrixPane tt = tf.pane;
		onEdt(() -> {
			// Painting fills rects, the cell bounds that the presses aim at.
			tt.paint(new BufferedImage(tt.getWidth(), tt.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			Rectangle2D r = tt.rects[2][4];
			tt.dispatchEvent(new MouseEvent(tt, MouseEvent.MOUSE_PRESSED, 0, 0, (int) r.getCenterX(), (int) r.getCenterY(), 1, false,
					MouseEvent.BUTTON1));
			// The left press picks cell [2][4]; this second press, flagged as a popup trigger,
			// opens the menu whose item then limits the time points to 2 and 4.
			tt.dispatchEvent(new MouseEvent(tt, MouseEvent.MOUSE_PRESSED, 0, 0, (int) r.getCenterX(), (int) r.getCenterY(), 1, true,
					MouseEvent.BUTTON3));
			clickMenu(tt.popup, "show only selected time point - transitions");
			tt.popup.setVisible(false);
		});
		assertEquals(List.of(2, 4), c.getSelectedTimeMoments());
	}
}
