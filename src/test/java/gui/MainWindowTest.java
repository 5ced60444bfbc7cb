/*
 * Opens the viewer through Windows, on the sample or on small fv2 files written to the temp
 * directory, and checks controller and data storage state after menu clicks, synthetic mouse
 * presses and painting. Bars and edge panels place their class groups only when painted, so tests
 * paint into off-screen images before reading y positions or pressing. Interaction runs on the
 * event thread through onEdt, and every window is closed after each test.
 */
package gui;

import static gui.Windows.find;
import static gui.Windows.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gui.canvas.BarEdgePanel;
import gui.canvas.CanvasPanel;
import gui.canvas.DataBar;
import gui.canvas.EdgesPanel;
import gui.canvas.components.EdgeModeAdded;
import main.Controller;

class MainWindowTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() throws Exception {
		// No viewer window outlives its test.
		Windows.closeAll();
	}

	/**
	 * Time indices of the bars currently shown in the first BarEdgePanel, in panel order.
	 */
	private static List<Integer> barIndices(MainWindow mw) {
		List<Integer> res = new ArrayList<>();
		for (DataBar b : find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars())
			res.add(b.getTimeIndex());
		return res;
	}

	@Test
	void viewerOpensOnTheSampleThenClassAndTimePointsAreSelected() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		// The sample has six time ids, but only the first five bars (0 to 4) are selected when it
		// opens.
		assertEquals("TIPS 1: ", mw.getTitle());
		assertEquals(6, c.getDataStorage().getSizeTimeIDs());
		assertEquals(1, c.getSelectedClassId());
		assertEquals(List.of(0, 1, 2, 3, 4), barIndices(mw));
		DataBar first = find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars().get(0);
		assertEquals(2, first.getData().getTypeCount("Class", "A"));
		assertEquals(List.of("A", "B", "C"), c.getDataStorage().getTypeNames("Class"));

		// Choosing the Kind menu item makes classification index 2 the selected class.
		JMenuItem kind = find(mw.getJMenuBar(), JMenuItem.class).stream().filter(m -> m.getText().equals("Kind")).findFirst().get();
		onEdt(kind::doClick);
		assertEquals(2, c.getSelectedClassId());
		assertEquals(List.of("x", "y"), c.getDataStorage().getTypeNames("Kind"));

		onEdt(() -> {
			// Time moments are given unsorted (3, 1); the bars come back in ascending order.
			c.selectTimeMoments(new ArrayList<>(List.of(3, 1)), false);
			c.updateData();
		});
		assertEquals(List.of(1, 3), barIndices(mw));
	}

	/** Paints the bar (which lays out its groups) and presses the mouse in the middle of group typeID. */
	private static void press(DataBar bar, int typeID, int modifiers) throws Exception {
		onEdt(() -> {
			bar.paint(new BufferedImage(bar.getWidth(), bar.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			// The group's top plus half its height hits its centre; getYPos and getHPos hold
			// values only after the paint above.
			int y = Math.round(bar.getYPos().get(typeID) + bar.getHPos().get(typeID) / 2);
			bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, modifiers, bar.getWidth() / 2, y, 1, false,
					MouseEvent.BUTTON1));
		});
	}

	@Test
	void clickOnAGroupEmphasizesItsObjectsAndCtrlClickAddsMore() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		onEdt(mw::validate);
		List<DataBar> bars = find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars();
		// Pressing group 2 of the first bar emphasises that type and its only object, 4.
		press(bars.get(0), 2, 0);
		assertEquals(2, c.getCanvasEmphasizeTypeID());
		assertEquals(List.of(4), c.getCanvasEmphasizeObjectIDs());

		// The controller's control flag is set around the press, as well as CTRL_DOWN_MASK in the
		// event.
		c.controlPressed(true);
		press(bars.get(4), 0, InputEvent.CTRL_DOWN_MASK);
		c.controlPressed(false);
		assertEquals(0, c.getCanvasEmphasizeTypeID());
		assertEquals(Set.of(2, 4), new HashSet<>(c.getCanvasEmphasizeObjectIDs()));

		// A third press, without ctrl, on group 0 of the last bar gives type -1 while objects 2
		// and 4 stay emphasised.
		press(bars.get(4), 0, 0);
		assertEquals(-1, c.getCanvasEmphasizeTypeID());
		assertEquals(List.of(2, 4), c.getCanvasEmphasizeObjectIDs());
	}

	@Test
	void openingAnotherFileReplacesTimesAndBars() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		// Time ids 7, 8 and 9 and no feature columns; the window's old data must be fully
		// replaced.
		File other = Files.writeString(dir.resolve("other.fv2"),
				"TimeID\tName\tClass\tObjectID\n7\ta\tA\t1\n8\ta\tB\t1\n9\ta\tB\t1\n").toFile();
		onEdt(() -> mw.loadFile(other.getPath()));
		Controller c = mw.getController();
		assertEquals(3, c.getDataStorage().getSizeTimeIDs());
		// The old time id 1 no longer maps to a step, and the new first id 7 maps to step 0.
		assertNull(c.getDataStorage().getTimeStep(1L));
		assertEquals(0, c.getDataStorage().getTimeStep(7L));
		assertEquals(List.of(0, 1, 2), barIndices(mw));
		assertEquals(3, c.getDataStorage().getFilteredDataStorage().getSizeTimeIDs());
	}

	@Test
	void filterMenuHidesATypeInCanvasAndNavigation() throws Exception {
		MainWindow mw = Windows.open("0", Windows.sample().getPath());
		Controller c = mw.getController();
		// The B check box is picked by its parent submenu, the one titled Class inside Filters.
		JMenuItem b = find(mw.getJMenuBar(), javax.swing.JMenu.class).stream().filter(m -> m.getText().equals("Filters"))
				.flatMap(m -> find(m, JCheckBoxMenuItem.class).stream()).filter(m -> m.getText().equals("B")
						&& ((javax.swing.JPopupMenu) m.getParent()).getInvoker() instanceof javax.swing.JMenu
						&& ((javax.swing.JMenu) ((javax.swing.JPopupMenu) m.getParent()).getInvoker()).getText().equals("Class"))
				.findFirst().get();
		onEdt(b::doClick);
		// Filter cell [1][1] is classification 1 (Class), type 1 (B); the sample's 24 entries drop
		// to 15 once B is hidden.
		assertEquals(false, c.getVo().getFilters()[1][1]);
		DataBar first = find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars().get(0);
		assertEquals(0, first.getData().getTypeCount("Class", "B"));
		assertEquals(2, first.getData().getTypeCount("Class", "A"));
		assertEquals(15, c.getDataStorage().getFilteredDataStorage().getDataModel().getElementCount());

		// Clicking again clears the filter and all 24 entries return.
		onEdt(b::doClick);
		assertEquals(24, c.getDataStorage().getFilteredDataStorage().getDataModel().getElementCount());
	}

	/** Opens the lines (header TimeID, Name, Class, ObjectID). */
	private MainWindow open(String lines) throws Exception {
		// Only the data rows vary; the header, with no feature columns, is fixed here.
		File f = Files.writeString(dir.resolve("edges.fv2"), "TimeID\tName\tClass\tObjectID\n" + lines).toFile();
		return Windows.open("0", f.getPath());
	}

	/** Lays the window out and paints its bars, which places their classes. */
	private static void paintBars(MainWindow mw) throws Exception {
		onEdt(mw::validate);
		for (DataBar b : find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars())
			paint(b);
	}

	private static BufferedImage paint(Component c) throws Exception {
		// ARGB starts fully transparent, so any pixel with a non-zero value was painted.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		onEdt(() -> c.paint(img.getGraphics()));
		return img;
	}

	/** Object 3 is of class B at time 1, missing at time 2 and of class A at time 3. */
	@Test
	void anObjectOnOneSideOnlyGivesAnOmittedOrAddedEdge() throws Exception {
		MainWindow mw = open("1\ta\tA\t1\n1\tb\tA\t2\n1\tc\tB\t3\n2\ta\tA\t1\n2\tb\tB\t2\n"
				+ "3\ta\tB\t1\n3\tb\tB\t2\n3\tc\tA\t3\n");
		paintBars(mw);
		List<EdgesPanel> edges = find(mw.getContentPane(), EdgesPanel.class);
		// edges.get(1) lies between times 2 and 3, where object 3 comes back.
		paint(edges.get(1));
		paint(edges.get(1));
		// one added edge per class, of the last paint only
		assertEquals(2, edges.get(1).getComponentCount());
		assertEquals(List.of(3), find(edges.get(1), EdgeModeAdded.class).get(0).getObjectIds());

		// object 3 fills class B at time 1, so the middle of B's band hits its omitted edge
		DataBar first = find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars().get(0);
		paint(edges.get(0));
		// Centre of class B's band (type 1) in the first bar, which object 3 fills at time 1.
		int y = Math.round(first.getYPos().get(1) + first.getHPos().get(1) / 2);
		// x 1 is at the panel's left edge, next to the first bar.
		onEdt(() -> edges.get(0).dispatchEvent(new MouseEvent(edges.get(0), MouseEvent.MOUSE_PRESSED, 0, 0, 1, y, 1, false,
				MouseEvent.BUTTON1)));
		assertEquals(List.of(3), mw.getController().getCanvasEmphasizeObjectIDs());
	}

	@Test
	void hidingSameClassEdgesStillPaintsTheEdgeBetweenClasses() throws Exception {
		// only object 2 changes class (A to B)
		MainWindow mw = open("1\ta\tA\t1\n1\tb\tA\t2\n1\tc\tB\t3\n2\ta\tA\t1\n2\tb\tB\t2\n2\tc\tB\t3\n");
		Controller c = mw.getController();
		c.getVo().setShowIdenticalEdges(true);
		c.setEdgeColor(CanvasPanel.DESTINATION);
		paintBars(mw);
		BufferedImage img = paint(find(mw.getContentPane(), EdgesPanel.class).get(0));
		// Counts every non-transparent pixel; one or more means the A to B edge of object 2 was
		// drawn.
		int painted = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) != 0)
					painted++;
		assertTrue(painted > 0);
	}

	/** Object 2 moves from class A to B and object 3 is added in B; the box alpha 0.5 shows an edge painted twice. */
	@Test
	void destinationColoursPaintTheAddedEdgeAndEachEdgeOnce() throws Exception {
		MainWindow mw = open("1\ta\tA\t1\n1\tb\tA\t2\n2\ta\tA\t1\n2\tb\tB\t2\n2\tc\tB\t3\n");
		mw.getController().setEdgeColor(CanvasPanel.DESTINATION);
		paintBars(mw);
		DataBar second = find(mw.getContentPane(), BarEdgePanel.class).get(0).getSelectedDataBars().get(1);
		EdgesPanel edges = find(mw.getContentPane(), EdgesPanel.class).get(0);
		BufferedImage img = paint(edges);
		// Two pixels in from the right edge, next to the second bar.
		int x = img.getWidth() - 2;
		// the added edge fills the upper half of B's band, the A to A edge's box all of A's band
		int added = Math.round(second.getYPos().get(1) + second.getHPos().get(1) / 4);
		int kept = Math.round(second.getYPos().get(0) + second.getHPos().get(0) / 2);
		// Alpha 128 is 0.5 of 255; a box or edge drawn twice at 0.5 would give a higher alpha.
		assertEquals(128, img.getRGB(x, added) >>> 24);
		assertEquals(128, img.getRGB(x, kept) >>> 24);
	}
}
