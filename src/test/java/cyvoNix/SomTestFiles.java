/*
 * Sets up a throwaway working folder and a sample feature file for the SOM tests. workDir must run
 * first: it sets the static Config paths to a new temp folder holding copies of the icons. fv2
 * then copies the bundled clusters file into that folder. cluster maps an object id back to the
 * index of its group, so a test can check which objects were grouped together.
 */
package cyvoNix;

import cyvoNix.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test input for the SOM tool: a working folder with the icons, and clusters.fv2, 30 objects in three
 * well separated clusters (A near 0, B near 10 in the first feature, C near 10 in the third).
 */
public class SomTestFiles {

	/** cluster of an object id of clusters.fv2: ids 1..10 A, 21..30 B, 41..50 C */
	public static int cluster(int id) {
		// Integer division puts each block of 20 ids in one index: id 10 gives 9/20 = 0, id 30
		// gives 29/20 = 1, and id 41 gives 40/20 = 2.
		return (id - 1) / 20;
	}

	/**
	 * Settings as the tool sets them, the SOM library loaded from the working directory (where the
	 * build puts it), then Config.ownPath and Config.path pointing at a fresh folder with the icons.
	 */
	public static Path workDir() throws Exception {
		// Config is constructed before the fields below are set, so the values set afterwards
		// replace whatever the constructor put there.
		new Config();
		Config.imagePath = null;
		Class.forName("melanie.som.jsompak.JSomPak");
		Path dir = Files.createTempDirectory("som");
		Path icons = Files.createDirectories(dir.resolve("applicationData/icons"));
		// The process working directory must contain applicationData/icons; otherwise listFiles
		// returns null and the loop throws a NullPointerException.
		for (File f : new File("applicationData/icons").listFiles())
			Files.copy(f.toPath(), icons.resolve(f.getName()));
		Config.ownPath = dir.toString();
		Config.path = dir.toString();
		return dir;
	}

	/** copies src/test/resources/cyvoNix/clusters.fv2 into dir as name.fv2 and gives its path */
	public static String fv2(Path dir, String name) throws IOException {
		Path f = dir.resolve(name + ".fv2");
		// The resource name is relative to this class's package, so it resolves to
		// cyvoNix/clusters.fv2 on the test classpath.
		try (InputStream in = SomTestFiles.class.getResourceAsStream("clusters.fv2")) {
			// Files.copy fails if the target already exists, so each name can be used only once
			// per folder.
			Files.copy(in, f);
		}
		return f.toAbsolutePath().toString();
	}
}
