/*
 * Drives the viewer's menus, legend dialog, data tables and navigation strip on the sample, then
 * reads the results back from the controller, its view options and the files written. Menu items
 * are found by trimmed text; the input dialogs and file choosers that items open are answered by
 * chooseAndAnswer, which clicks the item later on the event thread and polls for the dialog.
 * Navigation strip presses go to the centre of a bar's stack rectangle, which exists only after a
 * paint. Windows are closed after each test.
 */
package gui;

import static gui.Windows.find;
import static gui.Windows.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gui.caption.CaptionDialog;
import gui.menubar.DataModelObjectSelectionFrame;
import gui.navi.BarsContainer;
import main.Controller;
import util.IntRange;

/** The menus of the viewer (File, Settings, Highlight, Show, Transition, Time points, Selection), its legend and navigation strip, on the sample. */
class MenusTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() throws Exception {
		Windows.closeAll();
	}

	/**
	 * First item anywhere in the menu bar whose trimmed text matches; get() throws when there is
	 * none.
	 */
	private static JMenuItem item(MainWindow mw, String text) {
		return find(mw.getJMenuBar(), JMenuItem.class).stream().filter(m -> m.getText().trim().equals(text)).findFirst().get();
	}

	/**
	 * First showing window of the type among all windows, or null when none is showing.
	 */
	private static <T> T window(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** Chooses the menu item and gives the answer to the input dialog (or, for a File, the file chooser) it opens. */
	private static void chooseAndAnswer(JMenuItem mi, Object answer) throws Exception {
		// An input dialog or file chooser opened from the click blocks until answered, so the
		// click is queued with invokeLater instead of waited for with onEdt.
		SwingUtilities.invokeLater(mi::doClick);
		// Up to 100 checks, 50 ms apart, give the dialog about five seconds to show.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			JDialog d = window(JDialog.class);
			if (d == null)
				continue;
			List<JFileChooser> fc = find(d, JFileChooser.class);
			List<JOptionPane> op = find(d, JOptionPane.class);
			// A showing dialog with neither a chooser nor an option pane inside it yet is passed
			// over, and polling goes on.
			if (fc.isEmpty() && op.isEmpty())
				continue;
			onEdt(() -> {
				if (!fc.isEmpty()) {
					fc.get(0).setSelectedFile((File) answer);
					fc.get(0).approveSelection();
					return;
				}
				// An Integer answer is an index into the dialog's selection values; any other
				// answer is the typed input.
				op.get(0).setInputValue(answer instanceof Integer ? op.get(0).getSelectionValues()[(Integer) answer] : answer);
				// Setting the value and disposing of the dialog ends its modal wait, so the menu
				// item's handler continues.
				op.get(0).setValue(JOptionPane.OK_OPTION);
				d.dispose();
			});
			// The empty task runs only after the handler has finished, so the test sees its
			// result.
			onEdt(() -> {
			});
			return;
		}
		// No answerable dialog appeared within about five seconds.
		throw new AssertionError("no dialog");
	}

	@Test
	void dataTableRowsHighlightTheirObjectsAndTheSelectedObjectsTableShowsThem() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		// All 24 entries of the six time points are listed, one row each.
		onEdt(item(mw, "Show data table")::doClick);
		JTable all = find(window(DataModelObjectSelectionFrame.class), JTable.class).get(0);
		assertEquals(24, all.getRowCount());
		assertEquals(List.of("TimeID", "ObjectID", "Name", "Class", "Kind", "F"),
				List.of(all.getColumnName(0), all.getColumnName(1), all.getColumnName(2), all.getColumnName(3), all.getColumnName(4),
						all.getColumnName(5)));
		onEdt(() -> {
			// Sorting by ObjectID makes each object's rows contiguous, so one interval covers two
			// objects.
			all.getRowSorter().toggleSortOrder(1);
			all.setRowSelectionInterval(6, 17); // objects 2 and 3, 6 rows each
			find(window(DataModelObjectSelectionFrame.class), JButton.class).stream()
					.filter(b -> b.getText().equals("highlight selected objects")).findFirst().get().doClick();
		});
		assertEquals(Set.of(2, 3), new HashSet<>(c.getCanvasEmphasizeObjectIDs()));
		onEdt(() -> window(DataModelObjectSelectionFrame.class).dispose());

		onEdt(item(mw, "Show selected objects table")::doClick);
		JTable sel = find(window(DataModelObjectSelectionFrame.class), JTable.class).get(0);
		assertEquals(2, sel.getRowCount());
		assertEquals(Set.of(2, 3), Set.of(sel.getValueAt(0, 1), sel.getValueAt(1, 1)));
	}

	@Test
	void colourFileOfTheStartAndLegendReorder() throws Exception {
		// Class B is named in lower case, then comes an unknown name and a line separated by a
		// semicolon.
		Path colours = Files.writeString(dir.resolve("colours.txt"), "b,1,2,3\nunknown,4,5,6\nc;7\n");
		MainWindow mw = Windows.open("0", Windows.sample().getPath(), colours.toString());
		Controller c = mw.getController();
		int b = c.getDataStorage().getDataIndices().get("Class").get("B");
		assertEquals(new Color(1, 2, 3), c.getColorFactory().getColor(b, 3));

		CaptionDialog legend = mw.getCaption();
		Path saved = dir.resolve("saved.txt");
		onEdt(() -> legend.saveColors(saved.toString()));
		// The legend saves B with its file colour under the class's own spelling, on the file's
		// second line.
		assertEquals("B,1,2,3", Files.readAllLines(saved).get(1));

		// legend rows C, B, A: B moved up swaps B and C, and their weights
		c.getVo().setWeight(5f, 3, 3, 1, 1);
		JTable jt = find(legend.getContentPane(), JTable.class).get(0);
		onEdt(() -> {
			// Row 1 of the legend is B.
			jt.setRowSelectionInterval(1, 1);
			find(legend.getRootPane(), JButton.class).stream().filter(x -> x.getText().equals("UP")).findFirst().get().doClick();
		});
		// The type order becomes A, C, B while the legend lists it reversed, as B, C, A; the
		// weight set before the move ends at [0][0].
		assertEquals(List.of("A", "C", "B"), c.getDataStorage().getTypeNames("Class"));
		assertEquals(List.of("B", "C", "A"), List.of(jt.getValueAt(0, 0), jt.getValueAt(1, 0), jt.getValueAt(2, 0)));
		assertEquals(5.0, c.getVo().getWeights()[0][0]);
	}

	@Test
	void selectionByObjectIdsAndByTransitionSequence() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		// The non-numeric x is skipped and the remaining ids keep their given order, 4 then 1.
		chooseAndAnswer(item(mw, "Select by object ids"), "4,x,1");
		assertEquals(List.of(4, 1), c.getCanvasEmphasizeObjectIDs());

		// sequences of the class Class: o1 A,B,C; o2 A,B,A; o3 B,C; o4 C,A. Choice 2 is "B,C: 1".
		chooseAndAnswer(item(mw, "Select by transitions sequence"), 2);
		// Only object 3 has B then C, and the B and C steps of its sequence select time moments 2
		// and 3.
		assertEquals(List.of(3), c.getCanvasEmphasizeObjectIDs());
		assertEquals(List.of(2, 3), c.getSelectedTimeMoments());
	}

	@Test
	void objectIdsMayBeSeparatedByCommaAndSpace() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		// A space after the comma is accepted.
		chooseAndAnswer(item(mw, "Select by object ids"), "4, 1");
		assertEquals(List.of(4, 1), mw.getController().getCanvasEmphasizeObjectIDs());
	}

	@Test
	void selectedObjectsTableSkipsAnUnknownObjectId() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		// Object 9 is not in the sample, so the table lists only object 4, one row per object.
		chooseAndAnswer(item(mw, "Select by object ids"), "4,9");
		onEdt(item(mw, "Show selected objects table")::doClick);
		assertEquals(1, find(window(DataModelObjectSelectionFrame.class), JTable.class).get(0).getRowCount());
	}

	@Test
	void highlightMenuMarksATypeOfAnotherClassUntilReset() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		JMenu highlight = find(mw.getJMenuBar(), JMenu.class).stream().filter(m -> m.getText().equals("Highlight"))
				.findFirst().get();
		// y is a type of Kind, so the highlighted element is classification 2, type 1.
		onEdt(find(highlight, JMenuItem.class).stream().filter(m -> m.getText().equals("y")).findFirst().get()::doClick);
		assertArrayEquals(new int[] { 2, 1 }, c.getVo().getHighlightedElement());
		onEdt(item(mw, "Reset Highlight")::doClick);
		assertNull(c.getVo().getHighlightedElement());
	}

	@Test
	void timePointsMenuRemovesAndAddsTimeIds() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		// Answers are time labels or ids; removing 2 and 3 here drops indices 1 and 2, and adding
		// 6 appends index 5.
		chooseAndAnswer(item(mw, "Remove time points (labels or ids)"), "2,3");
		assertEquals(List.of(0, 3, 4), c.getSelectedTimeMoments());
		chooseAndAnswer(item(mw, "Add time points (labels or ids)"), "6");
		assertEquals(List.of(0, 3, 4, 5), c.getSelectedTimeMoments());
	}

	@Test
	void settingsSliderAndWeightMatrixWriteTheSettings() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		// The edge-to-box slider is the only one picked out by a maximum of 99; the value 50 gives
		// a ratio of 0.25.
		JSlider edgeToBox = find(mw.getJMenuBar(), JSlider.class).stream().filter(j -> j.getMaximum() == 99)
				.findFirst().get();
		onEdt(() -> edgeToBox.setValue(50));
		assertEquals(0.25f, c.getEdgeBoxRatio());

		// the weight matrix starts as all 1.0, one weight per pair of types
		assertNull(c.getVo().getWeights());
		onEdt(item(mw, "Show weight-matrix")::doClick);
		// Weights stay null until the matrix is shown, and are then 3 by 3 for the three types of
		// Class.
		assertArrayEquals(new double[][] { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } }, c.getVo().getWeights());
	}

	@Test
	void fileMenuSavesTheDataAndOpensWeightsByTheirExtension() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		Path saved = dir.resolve("saved.fv2");
		// Saving without changes writes back the sample line for line.
		chooseAndAnswer(item(mw, "Save File"), saved.toFile());
		assertEquals(Files.readAllLines(Windows.sample().toPath()), Files.readAllLines(saved));

		// The .wgt extension makes Open File read weights; A to B at 2.5 lands in weights[2][1]
		// and the data keeps its six time ids.
		Path wgt = Files.writeString(dir.resolve("w.wgt"), "from\tto\tvalue\nA\tB\t2.5\n");
		chooseAndAnswer(item(mw, "Open File"), wgt.toFile());
		assertEquals(2.5, c.getVo().getWeights()[2][1]);
		assertEquals(6, c.getDataStorage().getSizeTimeIDs());
	}

	@Test
	void navigationStripSelectsTimePoints() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		BarsContainer bars = find(mw.getContentPane(), BarsContainer.class).get(0);
		onEdt(() -> {
			// Painting fills getStackRects, which press reads.
			bars.paint(new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			press(bars, 3, 0);
		});
		assertEquals(List.of(3), c.getSelectedTimeMoments());
		// A ctrl press on bar 5 adds it and a second ctrl press on the selected bar 3 removes it,
		// leaving only 5.
		c.controlPressed(true);
		onEdt(() -> press(bars, 5, InputEvent.CTRL_DOWN_MASK));
		onEdt(() -> press(bars, 3, InputEvent.CTRL_DOWN_MASK));
		c.controlPressed(false);
		assertEquals(List.of(5), c.getSelectedTimeMoments());
	}

	@Test
	void shiftClickWithNoTimePointSelectedSelectsTheBar() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		BarsContainer bars = find(mw.getContentPane(), BarsContainer.class).get(0);
		onEdt(() -> {
			bars.paint(new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			// Empties the selection first, so the shift press starts with no time point selected.
			c.selectTimeMoments(new ArrayList<>(), false);
		});
		c.shiftpressed(true);
		onEdt(() -> press(bars, 2, InputEvent.SHIFT_DOWN_MASK));
		c.shiftpressed(false);
		assertEquals(List.of(2), c.getSelectedTimeMoments());
	}

	private static void press(BarsContainer bars, int bar, int modifiers) {
		// Presses at the centre of the bar's rectangle, truncated to whole pixels.
		Rectangle2D r = bars.getStackRects().get(bar);
		bars.dispatchEvent(new MouseEvent(bars, MouseEvent.MOUSE_PRESSED, 0, modifiers, (int) r.getCenterX(), (int) r.getCenterY(), 1,
				false, MouseEvent.BUTTON1));
	}

	@Test
	void rangeWithNegativeSpanValidatesToAscendingOrder() {
		// An end of -3 is a negative span; validate gives start 10 - 3 = 7, end 10 and span 3.
		IntRange r = new IntRange(10, -3);
		r.validate();
		assertEquals("start:7/end:10/span:3", r.toString());
		assertEquals(List.of(7, 10), List.of(r.getStart(), r.getEnd()));
	}
}
