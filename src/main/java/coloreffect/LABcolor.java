/*
 * Turns stored CIELAB values into an AWT colour in three steps: the inverse Lab transform gives
 * XYZ scaled by the white point, a 3x3 matrix gives linear sRGB, and gamma encodes each channel
 * and clips it to 0..255.
 */
package coloreffect;

import java.awt.Color;

/**
 * A CIELAB colour (D65 white) with its conversion to an sRGB AWT colour. Colours outside the
 * sRGB gamut are clipped.
 */
public class LABcolor {

    public final double L, a, b;

    public LABcolor(double L, double a, double b) {
        this.L = L;
        this.a = a;
        this.b = b;
    }

    public Color getColor() {
        // Example: L=100 with a=b=0 gives fx=fy=fz=1, so XYZ equals the white and each channel is
        // about 1, giving #FFFFFF; L=0 gives black.
        double fy = (L + 16) / 116, fx = fy + a / 500, fz = fy - b / 200;
        double x = 0.95047 * finv(fx), y = finv(fy), z = 1.08883 * finv(fz);
        return new Color(gamma(3.2404542 * x - 1.5371385 * y - 0.4985314 * z),
                gamma(-0.9692660 * x + 1.8760108 * y + 0.0415560 * z),
                gamma(0.0556434 * x - 0.2040259 * y + 1.0572252 * z));
    }

    private static double finv(double t) {
        return t > 6.0 / 29 ? t * t * t : 3 * (6.0 / 29) * (6.0 / 29) * (t - 4.0 / 29);
    }

    private static int gamma(double c) {
        c = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        // Clipping keeps the value inside the 0..255 range that Color accepts.
        return (int) Math.round(255 * Math.max(0, Math.min(1, c)));
    }

    @Override
    public String toString() {
        Color c = getColor();
        return String.format(java.util.Locale.ROOT, "Lab(%.1f, %.1f, %.1f) #%02X%02X%02X", L, a, b, c.getRed(),
                c.getGreen(), c.getBlue());
    }
}
