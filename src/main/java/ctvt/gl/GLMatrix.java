/*
 * Builds projection, view and rotation matrices into Matrix4f objects supplied by the caller,
 * turns them into float arrays for OpenGL, and multiplies such arrays directly.
 */
package ctvt.gl;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;

import de.torbevio.utils.opengl.MatrixUtils;

/**
 * Matrix helpers for shader uniforms. The {@link Matrix4f}s built here are in row-vector layout
 * (the transpose of the usual column-vector form), so that {@code a.mul(a, b)} applies a first and
 * then b, and {@link #toArray(Matrix4f, float[])} writes them row by row, which is the
 * column-major array OpenGL reads.
 */
public class GLMatrix {

	public static void orthoProjection(float left, float right, float bottom, float top, float near, float far, Matrix4f out) {
		// The MatrixUtils result is transposed into the row-vector layout described above; the
		// perspective and look-at builders do the same.
		out.transpose(MatrixUtils.glOrtho(left, right, bottom, top, near, far));
	}

	/**
	 * @param fovy vertical field of view in degrees
	 */
	public static void perspectiveProjection(float fovy, float aspect, float near, float far, Matrix4f out) {
		out.transpose(MatrixUtils.gluPerspective(fovy, aspect, near, far));
	}

	public static void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ, Matrix4f out) {
		out.transpose(MatrixUtils.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ));
	}

	/**
	 * A rotation about the axis (x, y, z); applied to row vectors it turns them by angle (radians)
	 * clockwise, seen from the tip of the axis.
	 */
	public static void rotationMatrix(float x, float y, float z, float angle, Matrix4f out) {
		out.set(new AxisAngle4f(x, y, z, angle));
	}

	/**
	 * Writes m into out (16 floats) row by row.
	 */
	public static void toArray(Matrix4f m, float[] out) {
		MatrixUtils.toGLArray(m, out, 0, true);
	}

	/**
	 * out = a * b, all column-major 4x4 arrays; out may be a or b.
	 */
	public static void mult(float[] a, float[] b, float[] out) {
		// A temporary array holds the product, so out may be the same array as a or b without
		// overwriting inputs that are still needed.
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++) {
				float s = 0;
				for (int k = 0; k < 4; k++)
					s += a[k*4 + row] * b[col*4 + k];
				r[col*4 + row] = s;
			}
		System.arraycopy(r, 0, out, 0, 16);
	}
}
