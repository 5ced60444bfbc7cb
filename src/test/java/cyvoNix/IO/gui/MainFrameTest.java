/*
 * Drives the whole SOM application through its Swing windows. It starts the main entry point with
 * command line arguments, then clicks buttons, presses cell panels and works the file dialog to
 * train, render, inspect, save, open and compare SOMs. UI steps run through invokeAndWait on the
 * event thread, so each step has finished before the test reads the components. Helpers find
 * components by type or button label anywhere in a container tree. Each test needs a display and
 * disposes every frame afterwards, since the windows would otherwise be found by later tests.
 */
package cyvoNix.IO.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cyvoNix.SomTestFiles;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.IO.gui.projectOverview.ProjectsOverviewPanel;
import cyvoNix.IO.gui.projectOverview.SomInfoPanel;
import cyvoNix.IO.gui.somComparison.RenderMarkedObjectsSomPanel;
import cyvoNix.IO.gui.somCreation.SomCalcPanel;
import cyvoNix.IO.gui.somRenderer.SOMCellInfoPanel;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.util.StaticGreenYellowRedColormap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainFrameTest {

	@BeforeEach
	void display() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "window test, run under xvfb-run");
	}

	@AfterEach
	void close() throws Exception {
		// Disposing on the event thread closes every frame the test opened, detail windows
		// included. Disposed frames are no longer displayable, so frame() in the next test finds
		// only new ones.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
	}

	/**
	 * Depth-first list of all components of the given type, each parent before its children, in
	 * container order. The tests rely on this order to take the first two text fields as the map's
	 * x and y size.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				l.add(type.cast(k));
			if (k instanceof Container)
				l.addAll(find((Container) k, type));
		}
		return l;
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		// Failing with an assertion names the missing label instead of surfacing later as a
		// NullPointerException.
		throw new AssertionError("no button " + text);
	}

	/**
	 * Titles are matched by prefix and disposed frames are skipped; the first match in
	 * Frame.getFrames order wins.
	 */
	static JFrame frame(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && f.getTitle().startsWith(title))
				return (JFrame) f;
		return null;
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void startWithoutArgumentsShowsTheProjectOverview() throws Exception {
		start();
		JFrame f = frame("cyvoNix SOM");
		assertNotNull(f);
		// The main frame takes the configured horizontal resolution as its width.
		assertEquals(Config.xresolution, f.getWidth());
		assertTrue(find(f.getContentPane(), SomCalcPanel.class).isEmpty());
		assertEquals(1, find(f.getContentPane(), ProjectsOverviewPanel.class).size());
	}

	@Test
	void trainRenderOpenCellsAndCompareSoms() throws Exception {
		Path dir = SomTestFiles.workDir();
		String fv2 = SomTestFiles.fv2(dir, "clusters");
		Path img = Files.createDirectories(dir.resolve("img"));
		// One blank 20x20 image per object id from 1 to 50, named id.png, for the image renderer.
		for (int id = 1; id <= 50; id++)
			ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", img.resolve(id + ".png").toFile());
		// nanoTime makes the project name unique, so a run doesn't find a project of the same name
		// saved earlier.
		start("project=gui" + System.nanoTime(), "file=" + fv2, "imagepath=" + img);
		JFrame f = frame("cyvoNix SOM");
		Container c = f.getContentPane();
		SomCalcPanel scp = find(c, SomCalcPanel.class).get(0);

		// train a 4x3 SOM with the SOM_PAK engine: the coloring + distances view shows all objects
		edt(() -> {
			List<JTextField> fields = find(scp, JTextField.class);
			// The first two text fields set the x and y size, giving 4 x 3 = 12 cells.
			fields.get(0).setText("4");
			fields.get(1).setText("3");
			button(scp, "start Training").doClick();
		});
		JPanel[] cells = scp.getSomPanels();
		assertEquals(12, cells.length);
		int n = 0, full = 0, empty = -1;
		for (int i = 0; i < cells.length; i++) {
			SOMCellInfoPanel cp = (SOMCellInfoPanel) cells[i];
			n += cp.nObj;
			// full ends at the first cell with the most objects; empty ends at the last empty
			// cell, or stays -1 if every cell holds objects.
			if (cp.nObj > ((SOMCellInfoPanel) cells[full]).nObj)
				full = i;
			if (cp.nObj == 0)
				empty = i;
			assertTrue(cp.maxDistance > 0);
		}
		assertEquals(30, n);

		// dense renderer: the fullest cell is red
		edt(() -> button(scp, "Dense Renderer").doClick());
		assertEquals(StaticGreenYellowRedColormap.getColor(0f, 1f), scp.getSomPanels()[full].getBackground());
		// A second click turns the dense renderer off again before the next view is tried.
		edt(() -> button(scp, "Dense Renderer").doClick());

		// 2D coloring: every cell its own colour
		edt(() -> button(scp, "Linear 2D coloring").doClick());
		HashSet<Color> colors = new HashSet<Color>();
		for (JPanel p : scp.getSomPanels())
			colors.add(p.getBackground());
		assertEquals(12, colors.size());
		edt(() -> button(scp, "Nonlinear 2D coloring").doClick());
		// The 2D coloring buttons exclude each other, so choosing nonlinear deselects linear.
		assertTrue(!button(scp, "Linear 2D coloring").isSelected());

		// cell detail lists the names of the cell's objects; an empty cell opens nothing
		final int fullCell = full, emptyCell = empty;
		edt(() -> press(scp.getSomPanels()[fullCell]));
		// The detail window's title ends with the cell index, which frame() matches as a prefix.
		JFrame detail = frame("Som Field " + fullCell);
		assertNotNull(detail);
		List<String> names = new ArrayList<String>();
		for (JTextPane t : find(detail.getContentPane(), JTextPane.class))
			names.add(t.getText());
		assertEquals(((SOMCellInfoPanel) scp.getSomPanels()[fullCell]).nObj, names.size());
		assertTrue(names.get(0).startsWith("obj"));
		// 30 objects on 12 cells may leave no cell empty, so this check runs only when an empty
		// cell was found.
		if (emptyCell >= 0) {
			int frames = Frame.getFrames().length;
			edt(() -> press(scp.getSomPanels()[emptyCell]));
			assertEquals(frames, Frame.getFrames().length);
		}

		// image and custom renderers: images of the best matching objects, names as tool tips
		edt(() -> button(scp, "Image Renderer").doClick());
		assertTrue(find(scp.getSomPanels()[fullCell], JLabel.class).get(0).getIcon() instanceof ImageIcon);
		edt(() -> button(scp, "Custom Renderer").doClick());
		assertTrue(scp.getSomPanels()[fullCell].getToolTipText().contains("obj"));

		// a second, 2x2 SOM, trained again in its place; then the first one made active is compared
		// with the other
		edt(() -> {
			List<JTextField> fields = find(scp, JTextField.class);
			fields.get(0).setText("2");
			fields.get(1).setText("2");
			// start & add trains the 2x2 SOM as another SOM of the project. start & override then
			// retrains it in place, so it keeps id 1 and stays active but is a new object.
			button(scp, "start & add").doClick();
		});
		assertEquals(4, scp.getSomPanels().length);
		Project p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		SomData second = p.soms.get(1);
		edt(() -> button(scp, "start & override").doClick());
		assertEquals(2, p.soms.size());
		assertTrue(p.soms.get(1) != second && p.soms.get(1).id == 1 && p.getActiveSom() == 1);
		edt(() -> button(c, "Projects").doClick());
		edt(() -> press(find(c, SomInfoPanel.class).get(0)));
		edt(() -> button(c, "Compare SOMs").doClick());
		List<RenderMarkedObjectsSomPanel> others = find(c, RenderMarkedObjectsSomPanel.class);
		assertEquals(1, others.size());
		assertEquals(10, others.get(0).wid);

		// image export of the shown view
		Config.path = dir.toString();
		edt(() -> button(f.getJMenuBar().getMenu(0).getPopupMenu(), "Export image").doClick());
		assertEquals(1, dir.toFile().list((d, name) -> name.startsWith("compare_") && name.endsWith(".jpg")).length);
	}

	@Test
	void savedSomOpenedIntoTheProjectIsMappedAndComparedAndAFailedOpenAddsNothing() throws Exception {
		Path dir = SomTestFiles.workDir();
		String fv2 = SomTestFiles.fv2(dir, "clusters");
		start("project=open" + System.nanoTime(), "file=" + fv2);
		// Save writes under Config.ownPath, so applicationData ends up in the work directory.
		Config.ownPath = dir.toString();
		JFrame f = frame("cyvoNix SOM");
		Container c = f.getContentPane();
		SomCalcPanel scp = find(c, SomCalcPanel.class).get(0);
		edt(() -> button(scp, "start Training").doClick());
		edt(() -> button(f.getJMenuBar().getMenu(0).getPopupMenu(), "Save").doClick());
		Project p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		SomData trained = p.soms.get(0);

		// File > Open SOM on the saved codebook: the active data is mapped onto it as after training
		openSom(f, dir.resolve("applicationData/" + trained.hashCode + ".som").toFile());
		assertEquals(2, p.soms.size());
		SomData opened = p.soms.get(1);
		// The same codebook and the same data give identical winners, cell fill and best matching
		// units.
		assertEquals(trained.winnerNeuronsOfObjects, opened.winnerNeuronsOfObjects);
		assertEquals(trained.maxObjectsPerCell, opened.maxObjectsPerCell);
		assertArrayEquals(trained.bestMatchingUnit, opened.bestMatchingUnit);
		// Pressing the second info panel makes the opened SOM active.
		edt(() -> press(find(c, SomInfoPanel.class).get(1)));
		assertEquals(1, p.getActiveSom());
		edt(() -> button(c, "Calculate SOM").doClick());
		int n = 0;
		for (JPanel cell : scp.getSomPanels())
			n += ((SOMCellInfoPanel) cell).nObj;
		assertEquals(30, n);
		edt(() -> button(c, "Compare SOMs").doClick());
		assertEquals(1, find(c, RenderMarkedObjectsSomPanel.class).size());

		// a file that is no SOM leaves the project as it was, and it can still be saved
		openSom(f, new File(fv2));
		assertEquals(2, p.soms.size());
		edt(() -> button(f.getJMenuBar().getMenu(0).getPopupMenu(), "Save").doClick());
		// The project file has one line starting with som and a tab per SOM, so two such lines
		// show that the failed open added nothing.
		assertEquals(2, Files.readAllLines(dir.resolve("applicationData/" + p.name + ".prj")).stream().filter(l -> l.startsWith("som\t")).count());
	}

	/** File > Open SOM, choosing file in the dialog */
	static void openSom(JFrame f, File file) throws Exception {
		// The Open SOM action waits inside the modal file dialog, so it is posted with
		// invokeLater. The latch counts down only after the dialog has returned and the action has
		// ended.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			button(f.getJMenuBar().getMenu(0).getPopupMenu(), "Open SOM").doClick();
			done.countDown();
		});
		JFileChooser fc = null;
		// Polls every 100 ms until a showing dialog that holds a file chooser appears.
		while (fc == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find(w, JFileChooser.class).isEmpty())
					fc = find(w, JFileChooser.class).get(0);
		}
		JFileChooser chooser = fc;
		// The modal dialog runs a nested event loop, so this task runs while the Open SOM action
		// is still waiting. approveSelection closes the dialog with the chosen file.
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Allows up to 60 seconds for the action, including loading the chosen file, to finish.
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	/** cyvoNix_2.main (in the default package, so called by name) */
	static void start(String... args) throws Exception {
		edt(() -> {
			try {
				// A class in the default package can't be imported, so main is looked up and
				// invoked by reflection. The cast to Object passes args as the single String[]
				// argument instead of spreading it as varargs.
				Class.forName("cyvoNix_2").getMethod("main", String[].class).invoke(null, (Object) args);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	static void press(Component k) {
		// Only a MOUSE_PRESSED event at (1,1) is dispatched, straight to the component, with no
		// matching release or click.
		k.dispatchEvent(new MouseEvent(k, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}
}
