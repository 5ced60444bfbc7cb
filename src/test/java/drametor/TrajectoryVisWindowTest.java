/*
 * Runs the app in a child JVM whose working directory is the temp dir, so the screenshot and
 * drametor.sav land there and output goes to out.log. It drives the app with java.awt.Robot keys
 * and reads screen pixels. The screenshot passes when enough of its pixels lie near the class
 * colours, and loading the saved state passes when the log shows no InvalidClassException. The
 * child is always killed at the end.
 */
package drametor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ctvt.color.ColorBrewer;
import ctvt.color.ColorMapper;

/**
 * Starts TrajectoryVis in its own JVM on the X display (Xvfb with Mesa), saves a screenshot with
 * Ctrl+S and looks for the trajectories' class colours in it, then saves and loads the view state
 * (F5, F8). The JOGL natives come from this
 * JVM's java.library.path; tile requests go to a closed port on this machine.
 */
class TrajectoryVisWindowTest {

	@TempDir
	Path dir;

	@Test
	void startsDrawsTrajectoriesSavesAScreenshotAndTheViewState() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X display");
		// Without -Djava.library.path the child would not find the JOGL natives that this JVM
		// uses.
		List<String> cmd = new ArrayList<>(List.of(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Djogamp.gluegen.UseTempJarCache=false",
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9",
				TrajectoryVis.class.getName()));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
		try {
			Robot robot = new Robot();
			Color background = Color.DARK_GRAY;
			long end = System.currentTimeMillis() + 60_000;
			// Polls up to 60 s until the screen pixel at (512, 500) shows the dark grey
			// background.
			while (!robot.getPixelColor(512, 500).equals(background) && System.currentTimeMillis() < end)
				Thread.sleep(250);
			Thread.sleep(4000);	// the camera flies in
			robot.mouseMove(100, 600);
			Thread.sleep(500);
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_S);
			robot.keyRelease(KeyEvent.VK_S);
			robot.keyRelease(KeyEvent.VK_CONTROL);
			File shot = null;
			end = System.currentTimeMillis() + 20_000;
			while (shot == null && System.currentTimeMillis() < end) {
				Thread.sleep(250);
				File[] pngs = dir.toFile().listFiles((d, n) -> n.endsWith(".png"));
				if (pngs != null && pngs.length > 0) shot = pngs[0];
			}
			assertTrue(shot != null, "no screenshot written");
			Thread.sleep(1000);

			BufferedImage img = ImageIO.read(shot);
			// 14 colours taken evenly from the RdYlGn mapper at i/13, from 0 to 1.
			ColorMapper cm = ColorBrewer.getColorMapper("RdYlGn", 10, false, true);
			Color[] classColors = new Color[14];
			for (int i = 0; i < classColors.length; i++)
				classColors[i] = cm.getColor(i / 13f);
			int hits = 0;
			Set<Color> seen = new HashSet<>();
			// left of the legend and below the time slider
			for (int y = 40; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth() * 4 / 5; x++) {
					Color c = new Color(img.getRGB(x, y));
					for (Color k : classColors)
						if (Math.abs(c.getRed() - k.getRed()) + Math.abs(c.getGreen() - k.getGreen()) + Math.abs(c.getBlue() - k.getBlue()) < 20) {
							hits++;
							seen.add(k);
						}
				}
			// At least 300 hits and three distinct class colours must appear.
			assertTrue(hits > 300, "trajectory pixels: " + hits);
			assertTrue(seen.size() >= 3, "class colours: " + seen.size());

			// F5 saves the view state, F8 loads it back
			tap(robot, KeyEvent.VK_F5);
			File saved = dir.resolve("drametor.sav").toFile();
			end = System.currentTimeMillis() + 10_000;
			// length() is 0 while the file is missing, so this waits up to 10 s for a non-empty
			// save.
			while (saved.length() == 0 && System.currentTimeMillis() < end)
				Thread.sleep(250);
			assertTrue(saved.length() > 0, "no saved state");
			tap(robot, KeyEvent.VK_F8);
			Thread.sleep(2000);
			String log = new String(Files.readAllBytes(dir.resolve("out.log")));
			assertFalse(log.contains("InvalidClassException"), log);
		} finally {
			// In finally, so the child JVM never outlives the test.
			p.destroyForcibly().waitFor();
		}
	}

	private static void tap(Robot robot, int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	/**
	 * Adds the URLs of TrajectoryVis's class loader, when it is a URLClassLoader, to
	 * java.class.path, so the child finds the same classes; file URLs become paths through toURI.
	 */
	private static String classPath() throws Exception {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		if (TrajectoryVis.class.getClassLoader() instanceof URLClassLoader)
			for (URL u : ((URLClassLoader) TrajectoryVis.class.getClassLoader()).getURLs())
				cp.append(File.pathSeparator).append(Paths.get(u.toURI()));
		return cp.toString();
	}
}
