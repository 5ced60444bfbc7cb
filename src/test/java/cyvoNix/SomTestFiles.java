package cyvoNix;

import cyvoNix.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

/**
 * Test input for the SOM tool: a working folder with the icons, and .fv2 files with three well
 * separated clusters (A near 0, B near 10 in the first feature, C near 10 in the third).
 */
public class SomTestFiles {

	/** cluster of an object id made by fv2: ids 1..10 A, 21..30 B, 41..50 C */
	public static int cluster(int id) {
		return (id - 1) / 20;
	}

	/**
	 * Settings as the tool sets them, the SOM library loaded from the working directory (where the
	 * build puts it), then Config.ownPath and Config.path pointing at a fresh folder with the icons.
	 */
	public static Path workDir() throws Exception {
		new Config();
		Config.imagePath = null;
		Class.forName("melanie.som.jsompak.JSomPak");
		Path dir = Files.createTempDirectory("som");
		Path icons = Files.createDirectories(dir.resolve("applicationData/icons"));
		for (File f : new File("applicationData/icons").listFiles())
			Files.copy(f.toPath(), icons.resolve(f.getName()));
		Config.ownPath = dir.toString();
		Config.path = dir.toString();
		return dir;
	}

	public static String fv2(Path dir, String name) throws IOException {
		File f = dir.resolve(name + ".fv2").toFile();
		Random r = new Random(7);
		try (PrintWriter out = new PrintWriter(f)) {
			out.println("TimeID\tName\tClass\tObjectID\tF0\tF1\tF2");
			for (int c = 0; c < 3; c++)
				for (int i = 1; i <= 10; i++) {
					int id = c * 20 + i;
					double[] v = { c == 1 ? 10 : 0, 0, c == 2 ? 10 : 0 };
					out.println("1\tobj" + id + "\t" + "ABC".charAt(c) + "\t" + id + "\t" + (v[0] + r.nextDouble()) + "\t" + (v[1] + r.nextDouble())
							+ "\t" + (v[2] + r.nextDouble()));
				}
		}
		return f.getAbsolutePath();
	}
}
