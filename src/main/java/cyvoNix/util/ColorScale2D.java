/*
 * Gives each grid cell a colour by bilinear mixing of four fixed corner colours.
 */
package cyvoNix.util;

import java.awt.Color;

/**
 * Smooth 2D colour scale over a grid: the four corners are blue (top left), green (top right),
 * red (bottom left) and yellow (bottom right); cells in between mix them bilinearly.
 */
public class ColorScale2D {

	private static final float[][] CORNERS = { { 0.2f, 0.4f, 0.9f }, { 0.2f, 0.8f, 0.3f }, { 0.9f, 0.3f, 0.3f }, { 0.95f, 0.9f, 0.3f } };

	public static Color getColor(int row, int col, int nrows, int ncols) {
		// v runs down the rows and u across the columns, both 0..1; a single row or column gives
		// 0. The centre of a 3 by 3 grid averages the corners to (0.5625, 0.6, 0.45). Cells
		// outside the grid give components that Color rejects.
		float v = (nrows > 1) ? row / (float) (nrows - 1) : 0f;
		float u = (ncols > 1) ? col / (float) (ncols - 1) : 0f;
		float[] c = new float[3];
		for (int k = 0; k < 3; k++) {
			float top = CORNERS[0][k] * (1 - u) + CORNERS[1][k] * u;
			float bottom = CORNERS[2][k] * (1 - u) + CORNERS[3][k] * u;
			c[k] = top * (1 - v) + bottom * v;
		}
		return new Color(c[0], c[1], c[2]);
	}
}
