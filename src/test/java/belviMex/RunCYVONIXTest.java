/*
 * Drives the embeddable SOM launcher end to end. It opens the window on a generated data file and
 * trains through the window's buttons. The owner listener must then receive one SOM_result event
 * whose cell grid matches the shown panels, and a SOM_closed event once the window closes. The
 * second test shows that without the native SOM library in the given path, startSOM reports
 * failure and opens no window. The window test needs a display and is skipped when headless.
 */
package belviMex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cyvoNix.SomTestFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RunCYVONIXTest {

	/**
	 * Depth-first search of the component tree for the first button whose label equals the text.
	 * It returns null when none matches, so a missing label surfaces as a NullPointerException at
	 * doClick.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	void hostGetsTheSomResultAndHearsTheWindowClose() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "window test, run under xvfb-run");
		Path dir = SomTestFiles.workDir();
		// The native library name depends on the platform and on the JVM's 32 or 64 bit data
		// model, for example libJSomPak64.so on Linux. It is copied from the working directory
		// into the directory later given as the library path.
		String lib = System.mapLibraryName("JSomPak" + System.getProperty("sun.arch.data.model"));
		Files.copy(Paths.get(lib), dir.resolve(lib));
		String fv2 = SomTestFiles.fv2(dir, "clusters");
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// A one-element array lets the lambda running on the event thread hand the created
		// launcher back to the test thread.
		RunCYVONIX[] run = new RunCYVONIX[1];
		// Construction and start run on the event dispatch thread as Swing requires. invokeAndWait
		// returns only after startSOM has finished.
		SwingUtilities.invokeAndWait(() -> {
			run[0] = new RunCYVONIX();
			run[0].setSOMLibraryPath(dir.toString());
			run[0].setOwner(events::add);
			assertTrue(run[0].startSOM("embedded", fv2, null));
		});
		JFrame f = run[0].mf.frame;
		SwingUtilities.invokeAndWait(() -> {
			// doClick fires the button's listeners synchronously, so the result is requested right
			// after the training action has returned.
			button(f.getContentPane(), "start Training").doClick();
			button(f.getContentPane(), "Get result").doClick();
		});
		assertEquals(1, events.size());
		assertEquals("SOM_result", events.get(0).getPropertyName());
		SOMResult sr = (SOMResult) events.get(0).getNewValue();
		// There is one cell info per shown SOM panel, so xdim times ydim must equal the panel
		// count.
		assertEquals(run[0].mf.getSomCalcPanel().getSomPanels().length, sr.xdim * sr.ydim);
		int n = 0;
		for (int x = 0; x < sr.xdim; x++)
			for (int y = 0; y < sr.ydim; y++) {
				SOMCellInfo ci = sr.cellInfos[x][y];
				n += ci.nObj;
				// A cell holds objects exactly when it has an id list that contains its prototype
				// id. An empty cell may have no list at all.
				assertEquals(ci.nObj > 0, ci.oIds != null && ci.oIds.contains(ci.protoId));
				assertEquals(8, ci.distances.length);
				assertTrue(ci.cellColor != null);
			}
		// Every object lands in exactly one cell, so the counts over all cells add up to the 30
		// objects of the generated file.
		assertEquals(30, n);
		assertTrue(sr.maxDistBetweenNeighbours > 0);

		// Sending WINDOW_CLOSING, rather than calling dispose, goes through the frame's close
		// handling. That handling must both notify the owner and dispose the frame.
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		assertEquals("SOM_closed", events.get(1).getPropertyName());
		assertFalse(f.isDisplayable());
	}

	@Test
	void withoutTheSomLibraryNothingStarts() throws Exception {
		Path dir = SomTestFiles.workDir();
		// Frames are counted before and after, which shows startSOM created no window when the
		// library is missing.
		int frames = Frame.getFrames().length;
		RunCYVONIX run = new RunCYVONIX();
		run.setSOMLibraryPath(dir.toString());
		assertFalse(run.startSOM("embedded", SomTestFiles.fv2(dir, "clusters"), null));
		assertEquals(frames, Frame.getFrames().length);
	}
}
