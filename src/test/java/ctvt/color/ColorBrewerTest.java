/*
 * Checks the ColorBrewer table lookup by scheme name and class count. The discrete mapper bins
 * values in 0..1, clamps values outside and can invert. The continuous mapper blends neighbouring
 * colours. A colour chooser for a count the table lacks has no selection.
 */
package ctvt.color;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorBrewerTest {

	private static final Color RED = new Color(252, 141, 89), YELLOW = new Color(255, 255, 191), GREEN = new Color(145, 207, 96);

	@Test
	void tableGivesTheSchemeColorsForAClassCount() {
		assertArrayEquals(new Color[] { RED, YELLOW, GREEN }, ColorBrewer.getColors("RdYlGn", 3, false));
		// each class count has its own colour sequence out of the scheme's colours
		assertEquals(new Color(0, 104, 55), ColorBrewer.getColors("RdYlGn", 10, false)[9]);
		assertEquals(new Color(26, 152, 80), ColorBrewer.getColors("RdYlGn", 9, false)[8]);
	}

	@Test
	void discreteMapperBinsClampsAndInverts() {
		ColorMapper m = ColorBrewer.getColorMapper("RdYlGn", 3, false, false);
		// -1 lies below the range and clamps to the first class.
		assertEquals(RED, m.getColor(-1f));
		assertEquals(YELLOW, m.getColor(0.5f));
		assertEquals(GREEN, m.getColor(1f));
		// Inverted, the top value maps to the first colour instead of the last.
		assertEquals(RED, ColorBrewer.getColorMapper("RdYlGn", 3, true, false).getColor(1f));
	}

	@Test
	void chooserForAnUnlistedClassCountStartsWithoutSelection() {
		// RdYlGn has no entry for 20 classes, so the combo box has nothing to select.
		assertNull(ColorBrewer.createColorBrewerColorChooser("RdYlGn", 20, false, false).comboColor.getSelectedItem());
	}

	@Test
	void continuousMapperInterpolatesNeighbours() {
		ColorMapper m = ColorBrewer.getColorMapper("RdYlGn", 3, false, true);
		// 0.25 sits halfway between RED at 0 and YELLOW at 0.5: (252 + 255) / 2 = 253.5 rounds to
		// 254, (141 + 255) / 2 = 198 and (89 + 191) / 2 = 140.
		assertEquals(new Color(254, 198, 140), m.getColor(0.25f));
		assertEquals(GREEN, m.getColor(1f));
	}
}
