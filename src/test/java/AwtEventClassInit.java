/*
 * A JUnit launcher session listener that creates one MouseEvent when a display is present. This
 * forces the class's static initialization on the launcher thread before any test code runs.
 */
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Loads MouseEvent before any test shows a window. Its static initializer takes the X toolkit's
 * lock; run first on a test thread while the toolkit thread, holding that lock, waits for the same
 * class to handle a pointer crossing into a new window, both wait for ever (seen under Xvfb).
 * Surefire also loads it in the Maven JVM to find the tests; there it only loads the class.
 */
public class AwtEventClassInit implements LauncherSessionListener {
  @Override
  public void launcherSessionOpened(LauncherSession session) {
    if (!GraphicsEnvironment.isHeadless()) new MouseEvent(new java.awt.Label(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
  }
}
