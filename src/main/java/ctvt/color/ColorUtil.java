/*
 * Blends two colours channel by channel, alpha included.
 */
package ctvt.color;

import java.awt.Color;

public class ColorUtil {

	/**
	 * Linear interpolation in RGB (and alpha): p = 0 gives a, p = 1 gives b.
	 */
	public static Color interpolateRGB(Color a, Color b, float p) {
		// Example: black to white at p = 0.5 gives 127.5, which rounds to 128; a p outside [0, 1]
		// can give channels outside 0..255, which Color rejects.
		float q = 1 - p;
		return new Color(
				Math.round(q * a.getRed() + p * b.getRed()),
				Math.round(q * a.getGreen() + p * b.getGreen()),
				Math.round(q * a.getBlue() + p * b.getBlue()),
				Math.round(q * a.getAlpha() + p * b.getAlpha()));
	}
}
