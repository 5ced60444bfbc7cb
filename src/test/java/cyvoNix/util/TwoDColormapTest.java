/*
 * Checks each named 2D colour map on a 4 by 3 grid: all 12 cells get a colour, opposite corners
 * differ, and the flat list matches the matrix.
 */
package cyvoNix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TwoDColormapTest {

	@ParameterizedTest
	@ValueSource(strings = { "HE", "CIELab", "XYZ" })
	void eachColorMapColoursTheGridFromCornerToCorner(String map) {
		Color[] c = new TwoDColormap(false, 0.5f, 1, ColoringScheme.GB, map).getColorList(4, 3);
		// Counting only non-null entries means that every one of the 12 cells must receive a
		// colour.
		assertEquals(12, Arrays.stream(c).filter(k -> k != null).count());
		assertNotEquals(c[0], c[11]);
		// cell (x, y) is at y*xdim + x
		assertEquals(new TwoDColormap(false, 0.5f, 1, ColoringScheme.GB, map).getColorMatrix(4, 3)[3][1], c[1 * 4 + 3]);
		assertNotEquals(Color.yellow, c[0]);
	}
}
