// Stand-in for the CIELab class of the org.sydevel processing colour utilities (outside code that no
// registry serves). Own code: converts CIE L*a*b* (D65) to an sRGB colour.
package org.sydevel.processing.utils.colour;

import java.awt.Color;

public class CIELab {

	/**
	 * Returns the sRGB colour of L*, a*, b*, or null when it lies outside the sRGB gamut. With clamp
	 * set, out-of-gamut channels are clamped instead.
	 */
	public Color getColour(float L, float a, float b, boolean clamp) {
		double fy = (L + 16) / 116.0;
		double fx = fy + a / 500.0;
		double fz = fy - b / 200.0;
		double x = 0.95047 * finv(fx);
		double y = 1.0 * finv(fy);
		double z = 1.08883 * finv(fz);
		double[] lin = { 3.2406 * x - 1.5372 * y - 0.4986 * z, -0.9689 * x + 1.8758 * y + 0.0415 * z, 0.0557 * x - 0.2040 * y + 1.0570 * z };
		float[] rgb = new float[3];
		for (int i = 0; i < 3; i++) {
			double c = lin[i] <= 0.0031308 ? 12.92 * lin[i] : 1.055 * Math.pow(lin[i], 1 / 2.4) - 0.055;
			if (!clamp && (c < -0.001 || c > 1.001))
				return null;
			rgb[i] = (float) Math.max(0, Math.min(1, c));
		}
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	private static double finv(double t) {
		return (t > 6.0 / 29) ? t * t * t : 3 * (6.0 / 29) * (6.0 / 29) * (t - 4.0 / 29);
	}
}
