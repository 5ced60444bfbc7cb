package de.torbevio.utils.opengl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.torbevio.utils.opengl.geom.WavefrontObjFile;

class ShaderSourceTest {

	@Test
	void sourceComesFromAFileOrTheClasspath(@TempDir Path dir) throws Exception {
		assertEquals("void main() {\n}\n", GLSLShaderObject.loadShaderSource("de/torbevio/empty.glsl"));

		Path file = dir.resolve("f.glsl");
		Files.write(file, "// file\n".getBytes());
		assertEquals("// file\n", GLSLShaderObject.loadShaderSource(file.toString()));

		assertNull(GLSLShaderObject.loadShaderSource("de/torbevio/missing.glsl"));
	}

	@Test
	void objFacesWithoutNormalIndicesLoad() throws Exception {
		String v = "v 0 0 0\nv 1 0 0\nv 0 1 0\n";
		// positions only: every vertex in the buffer, indices 0-based
		WavefrontObjFile obj = WavefrontObjFile.load(new ByteArrayInputStream((v + "f 3// 1// 2//\n").getBytes()));
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }, floats(obj.getVertexBuffer()));
		assertArrayEquals(new int[] { 2, 0, 1 }, ints(obj.getIndexBuffer()));
		obj = WavefrontObjFile.load(new ByteArrayInputStream((v + "f 3 1 2\n").getBytes()));
		assertArrayEquals(new int[] { 2, 0, 1 }, ints(obj.getIndexBuffer()));
		// positions and texture coordinates
		obj = WavefrontObjFile.load(new ByteArrayInputStream((v + "vt 0 0\nvt 1 0\nvt 0 1\nf 3/3 1/1/ 2/2/\n").getBytes()));
		assertFalse(obj.hasNormals());
		assertArrayEquals(new float[] { 0, 1, 0, 0, 0, 0, 1, 0, 0 }, floats(obj.getVertexBuffer()));
		assertArrayEquals(new float[] { 0, 1, 0, 0, 1, 0 }, floats(obj.getTexCoordBuffer()));
		assertArrayEquals(new int[] { 0, 1, 2 }, ints(obj.getIndexBuffer()));
	}

	private static float[] floats(FloatBuffer b) {
		float[] a = new float[b.remaining()];
		b.get(a);
		return a;
	}

	private static int[] ints(IntBuffer b) {
		int[] a = new int[b.remaining()];
		b.get(a);
		return a;
	}
}
