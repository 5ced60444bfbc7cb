/*
 * Turns XYZ values into 8-bit sRGB triples after rescaling them from the chosen white point to
 * D65.
 */
package cyvoNix.util;

/**
 * Converts CIE XYZ (0..100) to sRGB (0..255, clamped). The white point ("D65" or "D50") says which
 * illuminant the XYZ values are relative to; D50 values are adapted to D65 (von Kries scaling).
 */
public class ColorSpaceConverter {

	private static final double[] D65 = { 95.047, 100.0, 108.883 };
	private static final double[] D50 = { 96.422, 100.0, 82.521 };

	private final double[] white;

	public ColorSpaceConverter(String whitePoint) {
		// Only "D50", in any case, picks D50; any other text, null included, uses D65.
		white = "D50".equalsIgnoreCase(whitePoint) ? D50 : D65;
	}

	public int[] XYZtoRGB(double X, double Y, double Z) {
		// Dividing by the white point maps it to 0..1; D65 white (95.047, 100, 108.883) gives
		// linear values of about 1, and so RGB 255, 255, 255.
		double x = X * D65[0] / white[0] / 100.0;
		double y = Y * D65[1] / white[1] / 100.0;
		double z = Z * D65[2] / white[2] / 100.0;
		double[] lin = { 3.2406 * x - 1.5372 * y - 0.4986 * z, -0.9689 * x + 1.8758 * y + 0.0415 * z, 0.0557 * x - 0.2040 * y + 1.0570 * z };
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			// Linear below 0.0031308 and power 1/2.4 above; out-of-gamut values are clamped before
			// scaling to 255.
			double c = lin[i] <= 0.0031308 ? 12.92 * lin[i] : 1.055 * Math.pow(lin[i], 1 / 2.4) - 0.055;
			rgb[i] = (int) Math.round(Math.max(0, Math.min(1, c)) * 255);
		}
		return rgb;
	}
}
