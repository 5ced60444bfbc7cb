/*
 * Builds a java command for a fresh JVM from the test's class path, puts -D arguments before the
 * main class and all others after it, runs it in dir, and returns its combined output after
 * checking the exit code is 0.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a program's main in its own JVM with the given working directory (for the programs' fixed relative paths).
 * Arguments starting with -D are given to the JVM.
 */
public class RunMain {

	public static String run(Path dir, String mainClass, String... args) throws Exception {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		// Appends the URLs of every URLClassLoader up the context loader chain, so classes loaded
		// that way are found by the child JVM too.
		for (ClassLoader l = Thread.currentThread().getContextClassLoader(); l != null; l = l.getParent())
			if (l instanceof URLClassLoader)
				for (URL u : ((URLClassLoader) l).getURLs())
					cp.append(File.pathSeparator).append(new File(u.toURI()));
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp.toString()));
		for (String a : args)
			if (a.startsWith("-D"))
				cmd.add(a);
		cmd.add(mainClass);
		for (String a : args)
			if (!a.startsWith("-D"))
				cmd.add(a);
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading all output before waiting keeps the child from blocking on a full pipe; stderr
		// is merged in, so failures show in the assertion message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// exitValue throws IllegalThreadStateException if the process has not ended within the 60
		// seconds.
		p.waitFor(60, TimeUnit.SECONDS);
		assertEquals(0, p.exitValue(), out);
		return out;
	}
}
