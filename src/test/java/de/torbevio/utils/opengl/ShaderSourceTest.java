/*
 * Checks that shader source can be loaded from a classpath resource or from a file path, and that
 * a name found in neither place gives null.
 */
package de.torbevio.utils.opengl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShaderSourceTest {

	@Test
	void sourceComesFromAFileOrTheClasspath(@TempDir Path dir) throws Exception {
		// The resource is read in full, with its line breaks kept.
		assertEquals("void main() {\n}\n", GLSLShaderObject.loadShaderSource("de/torbevio/empty.glsl"));

		Path file = dir.resolve("f.glsl");
		Files.write(file, "// file\n".getBytes());
		// An absolute file path works as well, and the text comes back as written.
		assertEquals("// file\n", GLSLShaderObject.loadShaderSource(file.toString()));

		// Nothing is found and no exception is thrown.
		assertNull(GLSLShaderObject.loadShaderSource("de/torbevio/missing.glsl"));
	}
}
