/*
 * Starts the viewer through its main method, then finds the resulting MainWindow on the event
 * thread. find walks a component tree, including menu items that a menu does not hold as children,
 * and closeAll disposes every frame. The tests use these in order: open, drive the window through
 * onEdt, assert, then closeAll.
 */
package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import main.TimeParallelSets;

/** Test helper for the window tests: opens the viewer as the program starts it, finds components, closes all windows. */
public class Windows {

	/** @return the sample data of the window tests (4 objects, 6 times, classes Name, Class, Kind) */
	public static File sample() throws Exception {
		return new File(Windows.class.getResource("/gui/sets.fv2").toURI());
	}

	public static MainWindow open(String... args) throws Exception {
		TimeParallelSets.main(args);
		MainWindow[] mw = new MainWindow[1];
		// Keeps the last displayable MainWindow, which skips frames disposed by earlier tests;
		// searching on the event thread lets any window creation that main queued there run first.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof MainWindow && f.isDisplayable())
					mw[0] = (MainWindow) f;
		});
		return mw[0];
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> List<T> find(Component c, Class<T> type) {
		List<T> res = new ArrayList<T>();
		if (type.isInstance(c))
			res.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				res.addAll(find(k, type));
		// A JMenu's items sit in its popup and not among its children, so getMenuComponents is
		// searched as well.
		if (c instanceof javax.swing.JMenu)
			for (Component k : ((javax.swing.JMenu) c).getMenuComponents())
				res.addAll(find(k, type));
		return res;
	}

	public static void closeAll() throws Exception {
		onEdt(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
	}
}
