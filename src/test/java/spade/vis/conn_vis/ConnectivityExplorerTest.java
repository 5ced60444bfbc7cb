/*
 * End-to-end test of the connectivity view: it starts the whole program once for the class, opens
 * the view from the main window's menu, and checks link selection both through the view's
 * selection manager and by counting link-coloured pixels read back from OpenGL after every draw.
 * All tests share one program, view and options frame through static fields, so each test leaves
 * the view with no area selected, the band off and all links active. redraw, click and press all
 * run on the event thread and return only when the frame has been drawn, which makes linkPixels
 * current when they return.
 */
package spade.vis.conn_vis;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.quadevo.vatk.main.VASADemonstrator;
import spade.vis.conn_vis.vis.ConnectivityVis;
import spade.vis.dmap.MapCanvas;
import spade.vis.map.MapContext;
import ui.DescartesUI;
import ui.MainWin;
import ui.SimpleMapView;

/**
 * Starts the analysis program (VASADemonstrator) with the test project (3x3 areas A0..A8 row by
 * row from the south, flows L0..L9) and opens the connectivity view from its tool menu. Needs a
 * display with GL (xvfb-run) and the JOGL natives.
 */
class ConnectivityExplorerTest {
	/**
	 * Equals the number of flows L0..L9 in the test project.
	 */
	static final int ALL_LINKS = 10;
	static DescartesUI ui;
	static ConnectivityVis cv;
	static Frame frame;
	/** pixels in link colours (between green and red) in the last frame */
	static volatile int linkPixels;

	@BeforeAll
	static void open() throws Exception {
		// Skips rather than fails all tests when there is no display.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// settings without a reachable broker, so that the program runs alone
		int closedPort;
		// Binding to port 0 gets a free port from the system; closing it right away leaves a port
		// number that most likely has no listener when the program tries to connect.
		try (ServerSocket sock = new ServerSocket(0)) {
			closedPort = sock.getLocalPort();
		}
		Path cnf = Files.createTempFile("connvis", ".cnf");
		cnf.toFile().deleteOnExit();
		Files.writeString(cnf, "EXIT_ON_CLOSE=false\nMQ_HOST=127.0.0.1\nMQ_PORT=" + closedPort + "\n");
		// The settings file comes first, then the project file found next to this class on the
		// classpath.
		VASADemonstrator.main(new String[] { cnf.toString(), ConnectivityExplorerTest.class.getResource("flows.app").getPath() });
		// If no main window is showing, main stays null and the next line throws.
		Frame main = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof MainWin && f.isShowing())
				main = f;
		ui = (DescartesUI) main.getComponent(0);
		MenuBar mb = main.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++)
			for (int j = 0; j < mb.getMenu(i).getItemCount(); j++) {
				MenuItem mi = mb.getMenu(i).getItem(j);
				// Every item with this label, in any menu, has its first action listener called on
				// the event thread, as a menu click would do.
				if (mi.getLabel().equals("Connectivity explorer"))
					SwingUtilities.invokeAndWait(() -> mi.getActionListeners()[0]
							.actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand())));
			}
		// The view's frame is found by its title; it must be showing by the time the menu action
		// returns.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().equals("Flowcube"))
				frame = f;
		cv = (ConnectivityVis) frame.getComponent(0);
		// After every draw, reads the whole framebuffer back and counts the pixels whose colour
		// lies between green and red. A pixel counts if blue is below 30, red and green differ by
		// more than 40, and their sum is between 151 and 259. For example (0,255,0) counts
		// (difference 255, sum 255), but yellow (255,255,0) fails the difference test and white
		// fails the blue test.
		cv.addGLEventListener(new GLEventListener() {
			public void display(GLAutoDrawable d) {
				int w = d.getSurfaceWidth(), h = d.getSurfaceHeight();
				// Four bytes per pixel, for RGBA.
				ByteBuffer px = ByteBuffer.allocateDirect(4 * w * h);
				d.getGL().glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, px);
				int n = 0;
				for (int i = 0; i < w * h; i++) {
					// Masking with 0xff turns the signed bytes into 0..255.
					int r = px.get(4 * i) & 0xff, g = px.get(4 * i + 1) & 0xff, b = px.get(4 * i + 2) & 0xff;
					if (b < 30 && Math.abs(r - g) > 40 && r + g > 150 && r + g < 260)
						n++;
				}
				// The field is volatile because it is written on the GL drawing thread and read on
				// the test thread.
				linkPixels = n;
			}
			public void init(GLAutoDrawable d) {}
			public void dispose(GLAutoDrawable d) {}
			public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {}
		});
		// A first draw so that linkPixels is set before any test runs.
		redraw();
	}

	@AfterAll
	static void close() throws Exception {
		// frame is null when open was skipped or failed, and then there is nothing to close.
		if (frame == null)
			return;
		// closing the view also closes its options frame
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// The WINDOW_CLOSING event is enough to dispose the frame; the options frame must then be
		// hidden as well.
		assertFalse(frame.isDisplayable());
		assertFalse(cv.dg.getGUIFrame().isShowing());
	}

	static void redraw() throws Exception {
		// display is called through invokeAndWait, so the GL listener above has updated linkPixels
		// when this returns.
		SwingUtilities.invokeAndWait(cv::display);
	}

	static void click(int x, int y, int modifiers) throws Exception {
		// Dispatches a single synthetic left click at view coordinates (x, y), with modifiers such
		// as CTRL_DOWN_MASK, straight to the view.
		SwingUtilities.invokeAndWait(() -> cv.dispatchEvent(new MouseEvent(cv, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
		redraw();
		redraw();
	}

	static void press(String buttonText) throws Exception {
		// If no button in the options frame has this text, find returns null and the click throws.
		SwingUtilities.invokeAndWait(() -> find(cv.dg.getGUIFrame(), buttonText).doClick());
		redraw();
	}

	/**
	 * Searches depth-first and returns the first button whose text equals text, or null if there
	 * is none.
	 */
	static AbstractButton find(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container && find((Container) k, text) != null)
				return find((Container) k, text);
		}
		return null;
	}

	static int[] activeLinks() {
		// Indexes of the active links in ascending order, the link index being its number in
		// L0..L9.
		return cv.dg.getSelectionManager().getActiveLinks().setBitsAsArray();
	}

	@Test
	void toolOpensViewAndOptionsAndDrawsAllLinks() throws Exception {
		assertTrue(frame.isShowing());
		assertTrue(cv.dg.getGUIFrame().isShowing());
		redraw();
		assertEquals(ALL_LINKS, activeLinks().length);
		// 500 is a lower bound that the drawn links must exceed, so the test fails if the links
		// are missing from the picture.
		assertTrue(linkPixels > 500, "link pixels: " + linkPixels);
	}

	@Test
	void cancellingTheOpacityAttributeLeavesTheBandOff() throws Exception {
		// closes the attribute dialog as a cancel would
		Timer t = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
		});
		t.start();
		press("MAP attribute");
		// Stopped so that it can't close dialogs opened by later tests.
		t.stop();
		assertFalse(cv.dg.isDQBandFilterActive());
		assertEquals(ALL_LINKS, activeLinks().length);
	}

	@Test
	void clickingAnAreaKeepsOnlyItsLinks() throws Exception {
		redraw();
		// Pixel count with all links drawn, for comparison after the click.
		int all = linkPixels;
		// the middle of the view shows the middle area A4
		click(cv.getWidth() / 2, cv.getHeight() / 2, 0);
		assertEquals(Collections.singletonList("A4"), cv.dg.getSelectedAreas());
		// These are the links with an end in A4: L2 (A3-A4), L3 (A4-A5), L6 (A1-A4) and L7
		// (A4-A7).
		assertArrayEquals(new int[] { 2, 3, 6, 7 }, activeLinks());
		assertTrue(linkPixels < all && linkPixels > 0, all + " -> " + linkPixels);
		// Ctrl-click toggles A4 off again, a click beside all areas clears the selection
		click(cv.getWidth() / 2, cv.getHeight() / 2, InputEvent.CTRL_DOWN_MASK);
		assertTrue(cv.dg.getSelectedAreas().isEmpty());
		// A4 is selected again so that the click beside the areas has a selection to clear.
		click(cv.getWidth() / 2, cv.getHeight() / 2, 0);
		// Five pixels above the bottom edge, where the middle column of the view shows no area.
		click(cv.getWidth() / 2, cv.getHeight() - 5, 0);
		assertTrue(cv.dg.getSelectedAreas().isEmpty(), "a click beside the areas clears the selection");
		assertEquals(ALL_LINKS, activeLinks().length);
	}

	@Test
	void areasSelectedOnTheMapAreTakenOver() throws Exception {
		// a click on A3 in the program's map selects it in the highlighter of the areas
		MapCanvas mc = ((SimpleMapView) ui.getCurrentMapViewer()).getMapCanvas();
		MapContext ctx = mc.getMapContext();
		// The map point is turned into screen pixels with the map's own context, so the click hits
		// the same spot whatever the window size.
		SwingUtilities.invokeAndWait(() -> mc.dispatchEvent(new MouseEvent(mc, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, ctx.scrX(7.15f), ctx.scrY(50.45f), 1, false, MouseEvent.BUTTON1)));
		redraw();
		// L2 (A3-A4) and L4 (A5-A3) are the two links touching A3.
		assertArrayEquals(new int[] { 2, 4 }, activeLinks());
		// A click at another map point restores all links.
		SwingUtilities.invokeAndWait(() -> mc.dispatchEvent(new MouseEvent(mc, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, ctx.scrX(6.5f), ctx.scrY(50.45f), 1, false, MouseEvent.BUTTON1)));
		redraw();
		assertEquals(ALL_LINKS, activeLinks().length);
	}

	@Test
	void dqBandKeepsLinksInsideTheBand() throws Exception {
		press("DQ-Band");
		assertTrue(cv.dg.isDQBandFilterActive());
		// the band runs through the middle of the view, i.e. through the middle row A3 A4 A5
		assertEquals(Arrays.toString(new int[] { 2, 3, 4 }), Arrays.toString(activeLinks()));
		// Moves the band 1000 pixels away from the middle of the view, beside every area.
		cv.setFocusAreaPosition(cv.getHeight() / 2f + 1000);
		redraw();
		assertEquals(0, activeLinks().length, "a band beside all areas keeps no link");
		cv.setFocusAreaPosition(-1);
		// The "SET value" button switches the band filter off again.
		press("SET value");
		assertFalse(cv.dg.isDQBandFilterActive());
		assertEquals(ALL_LINKS, activeLinks().length);
	}

	@Test
	void dqBandDrawsLinksOpaqueAfterALowSetOpacity() throws Exception {
		press("DQ-Band");
		// Pixel count with the band on and full opacity.
		int opaque = linkPixels;
		press("SET value");
		// Sets a low opacity for the set-value mode directly, without the options frame.
		cv.dg.setLinkOpacitySetValue(0.2f);
		redraw();
		// the band sets the opacity back to 1
		press("DQ-Band");
		redraw();
		int n = linkPixels;
		// Switches the band off again so that later tests start from the usual state.
		press("SET value");
		// After the low opacity was set, the band must draw at least as many link-coloured pixels
		// as it did at the start.
		assertTrue(n >= opaque && opaque > 0, opaque + " -> " + n);
	}
}
