/*
 * Maps a value to a colour with the given alpha; 0.25 gives red 1, green 0.5.
 */
package cyvoNix.util;

import java.awt.Color;

/**
 * Fixed colour map from red (0) over yellow (0.5) to green (1). Values outside 0..1 are clamped.
 */
public class StaticGreenYellowRedColormap {

	public static Color getColor(float v, float alpha) {
		v = Math.max(0f, Math.min(1f, v));
		if (v < 0.5f)
			return new Color(1f, 2 * v, 0f, alpha);
		return new Color(2 * (1 - v), 1f, 0f, alpha);
	}
}
