/*
 * Checks three helpers: loading GLSL source from a file or the classpath, detaching a shader from
 * a linked program, and reading Wavefront OBJ faces in several index forms. Only the shader test
 * needs OpenGL; it makes a 1×1 offscreen JOGL context and is skipped when no GL2GL3 profile can be
 * had.
 */
package de.torbevio.utils.opengl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

import de.torbevio.utils.opengl.geom.WavefrontObjFile;

class ShaderSourceTest {

	@Test
	void sourceComesFromAFileOrTheClasspath(@TempDir Path dir) throws Exception {
		// A path found on the classpath is read as a resource.
		assertEquals("void main() {\n}\n", GLSLShaderObject.loadShaderSource("de/torbevio/empty.glsl"));

		Path file = dir.resolve("f.glsl");
		Files.write(file, "// file\n".getBytes());
		// A file-system path works as well.
		assertEquals("// file\n", GLSLShaderObject.loadShaderSource(file.toString()));

		// A missing source yields null rather than an exception.
		assertNull(GLSLShaderObject.loadShaderSource("de/torbevio/missing.glsl"));
	}

	/** Needs a display with OpenGL (xvfb-run with Mesa) and the JOGL natives. */
	@Test
	void detachedShaderLeavesTheProgramAtTheNextLink() {
		// JOGL 2.3.2 can't use the core-profile contexts of current Mesa drivers; the compatibility contexts work.
		if (System.getProperty("jogl.disable.openglcore") == null)
			System.setProperty("jogl.disable.openglcore", "true");
		GLProfile profile;
		try {
			// Missing natives or display can fail with an Error as well as an exception, so
			// Throwable is caught.
			profile = GLProfile.get(GLProfile.GL2GL3);
		} catch (Throwable e) {
			profile = null; // no display or no JOGL natives
		}
		Assumptions.assumeTrue(profile != null, "no OpenGL");
		// display() initialises the drawable; making its context current lets the gl calls below
		// run on this thread.
		GLAutoDrawable d = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 1, 1);
		d.display();
		d.getContext().makeCurrent();
		try {
			GL2GL3 gl = d.getGL().getGL2GL3();
			GLSLShaderObject vs = GLSLShaderObject.createVertexShader(gl, "void main() { gl_Position = vec4(0.0); }\n");
			GLSLShaderObject fs = GLSLShaderObject.createFragmentShader(gl, "void main() { gl_FragColor = vec4(1.0); }\n");
			GLSLShaderProgram prog = new GLSLShaderProgram(gl);
			prog.attachShader(vs);
			prog.attachShader(fs);
			assertTrue(prog.link(gl));
			assertTrue(prog.detachShader(fs));
			// Relinking after the detach must succeed with the vertex shader alone, which
			// GL_ATTACHED_SHADERS confirms.
			assertTrue(prog.link(gl));
			int[] attached = new int[1];
			gl.glGetProgramiv(prog.getGLName(), GL2GL3.GL_ATTACHED_SHADERS, attached, 0);
			assertEquals(1, attached[0]);
			// a shader that is no longer attached is reported as such
			assertFalse(prog.detachShader(fs));
		} finally {
			// Released and destroyed in finally, so the context is freed even if an assertion
			// fails.
			d.getContext().release();
			d.destroy();
		}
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

	@Test
	void objRelativeIndicesCountBackFromTheLastElementSoFar() throws Exception {
		String v = "v 0 0 0\nv 1 0 0\nv 0 1 0\n";
		// -1 is the last vertex read so far, the third, giving 2; -3 gives 0 and -2 gives 1. The
		// vertex after the face doesn't shift them.
		WavefrontObjFile obj = WavefrontObjFile.load(new ByteArrayInputStream((v + "f -1 -3 -2\nv 5 5 5\n").getBytes()));
		assertArrayEquals(new int[] { 2, 0, 1 }, ints(obj.getIndexBuffer()));
		// The single normal, referenced three times as -1, is repeated for each corner.
		obj = WavefrontObjFile.load(new ByteArrayInputStream((v + "vt 0 0\nvt 1 0\nvt 0 1\nvn 0 0 1\nf -1/-1/-1 -3/-3/-1 -2/-2/-1\n").getBytes()));
		assertArrayEquals(new float[] { 0, 1, 0, 0, 0, 0, 1, 0, 0 }, floats(obj.getVertexBuffer()));
		assertArrayEquals(new float[] { 0, 1, 0, 0, 1, 0 }, floats(obj.getTexCoordBuffer()));
		assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1 }, floats(obj.getNormalBuffer()));
		assertArrayEquals(new int[] { 0, 1, 2 }, ints(obj.getIndexBuffer()));
	}

	/**
	 * Copies from the buffer's position to its limit, advancing the position.
	 */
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
