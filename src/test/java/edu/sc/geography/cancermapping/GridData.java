/*
 * Builds test input for the cancer-mapping programs from a rows × cols grid of unit squares: a CSV
 * table, a rook contiguity list and a polygon shapefile with its index. It also runs a program's
 * main in a separate JVM inside a given directory. All outputs use the unit ids U0..U(n-1) in the
 * same order, so the files line up with each other.
 */
package edu.sc.geography.cancermapping;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test input: a grid of unit squares, rows x cols, unit i at row i / cols, column i % cols, with the
 * ID "U" + i. Writes the CSV, the rook contiguity (.ctg) and the shapefile (.shp/.shx) the programs
 * read, and runs a program's main in a working directory of its own.
 */
public class GridData {
	/**
	 * n = rows × cols, the number of units.
	 */
	public final int rows, cols, n;

	public GridData(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		this.n = rows * cols;
	}

	/** table[i] = the values of unit i after its ID; the header is ID, V1, V2, ... */
	public void csv(Path file, double[][] table) throws IOException {
		List<String> lines = new ArrayList<String>();
		StringBuilder head = new StringBuilder("ID");
		for (int j = 1; j <= table[0].length; j++) head.append(",V").append(j);
		lines.add(head.toString());
		for (int i = 0; i < n; i++) {
			StringBuilder b = new StringBuilder("U" + i);
			for (double v : table[i]) b.append(',').append(v);
			lines.add(b.toString());
		}
		write(file, lines);
	}

	/** rook neighbours as "ID,ID" pairs, under a header */
	public void ctg(Path file) throws IOException {
		List<String> lines = new ArrayList<String>();
		lines.add("from,to");
		for (int i = 0; i < n; i++) {
			if (i % cols + 1 < cols) lines.add("U" + i + ",U" + (i + 1));
			if (i + cols < n) lines.add("U" + i + ",U" + (i + cols));
		}
		write(file, lines);
	}

	/** the squares as polygon shapefile file.shp with its index file.shx */
	public void shapefile(Path shp) throws IOException {
		int rec = 136;
		ByteBuffer s = header(100 + n * rec), x = header(100 + n * 8);
		for (int i = 0; i < n; i++) {
			double x0 = i % cols, y0 = i / cols;
			// The record number (from 1) and the content length are big-endian; the rest of the
			// record is little-endian.
			s.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(64);
			// Shape type 5, the bounding box, then one part and five points, with the part
			// starting at point 0.
			s.order(ByteOrder.LITTLE_ENDIAN).putInt(5).putDouble(x0).putDouble(y0).putDouble(x0 + 1).putDouble(y0 + 1)
					.putInt(1).putInt(5).putInt(0);
			// A closed ring whose last point repeats the first.
			double[][] ring = { { x0, y0 }, { x0, y0 + 1 }, { x0 + 1, y0 + 1 }, { x0 + 1, y0 }, { x0, y0 } };
			for (double[] p : ring) s.putDouble(p[0]).putDouble(p[1]);
			// The .shx entry holds the record's offset in 16-bit words: unit i starts at byte 100
			// + 136 i.
			x.order(ByteOrder.BIG_ENDIAN).putInt((100 + i * rec) / 2).putInt(64);
		}
		Files.createDirectories(shp.getParent());
		Files.write(shp, s.array());
		// The index file gets the same name with .shx.
		Files.write(shp.resolveSibling(shp.getFileName().toString().replace(".shp", ".shx")), x.array());
	}

	/**
	 * Writes a 100-byte header into a zero-filled buffer of the full file length. It puts the file
	 * code first and the length in 16-bit words at byte 24. The version, the shape type and the
	 * grid's bounding box (0, 0) to (cols, rows) follow from byte 28, and the buffer is left at
	 * byte 100 for the records.
	 */
	private ByteBuffer header(int length) {
		ByteBuffer b = ByteBuffer.allocate(length);
		b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
		b.putInt(length / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5).putDouble(0).putDouble(0).putDouble(cols).putDouble(rows);
		b.position(100);
		return b;
	}

	private static void write(Path file, List<String> lines) throws IOException {
		// Uses the absolute path, so that a bare file name still has a parent directory to create.
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.write(file, lines);
	}

	/** the JVM class path and, under a launcher with a class loader of its own, that loader's entries */
	private static String classPath() throws Exception {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		if (l instanceof URLClassLoader)
			for (URL u : ((URLClassLoader) l).getURLs()) cp.append(File.pathSeparator).append(new File(u.toURI()));
		return cp.toString();
	}

	/** runs main of the class in dir (the program's relative paths resolve there); returns its output */
	public static String runMain(Class<?> main, Path dir) throws Exception {
		Path log = dir.resolve("run.log");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				classPath(), main.getName()).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(log.toFile()).start();
		if (!p.waitFor(5, TimeUnit.MINUTES)) {
			// The process is killed before failing, so that it does not outlive the test.
			p.destroyForcibly();
			throw new AssertionError("timed out");
		}
		String out = new String(Files.readAllBytes(log));
		if (p.exitValue() != 0) throw new AssertionError("exit " + p.exitValue() + ":\n" + out);
		return out;
	}
}
