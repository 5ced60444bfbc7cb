package eltator.tools;

import java.awt.Color;

public class ColorUtils
{
	/**
	 * Scales value by 5 and takes the lower of a rising and a falling ramp for each channel. For
	 * example, value 0.1 gives fourValue 0.5, so blue = min(1.0, 4.0) = 1.0 and red = min(-2.5,
	 * 5.5) = -2.5, which is clamped to 0.
	 */
	public static float[] getJetColor (float value)
	{
		float fourValue = 5 * value;
		float red = Math.min (fourValue-3, -fourValue+6);
		float green = Math.min (fourValue-2.5f, -fourValue+4.5f);
		float blue = Math.min (fourValue+.5f, -fourValue+4.5f);
		
		float[] j = new float[3];
		
		
		if (red < 0)
			red = 0;
		else if (red > 1)
			red = 1;
		
		if (green < 0)
			green = 0;
		else if (green > 1)
			green = 1;
		
		if (blue < 0)
			blue = 0;
		else if (blue > 1)
			blue = 1;
		
		j[0] = red;
		j[1] = green;
		j[2] = blue;
		
		return j;
	}
	
	/**
	 * Method to linearly interpolate between to colours. 
	 * 
	 * @param a - Color to use as a starting colour
	 * @param b - Colour to use as the ending colour. 
	 * @param p - percent decimal to interpolate between a and b, p=.5 mid point  
	 * @return float array of new colour
	 * 
	 */
	
	public static float[] interpolateRGB (Color a, Color b, float p) {
		
		// The int cast truncates toward zero. For example, a red 100, b red 200 and p 0.25 give dR
		// 25 and R 125.
		int dR = (int)(p*(b.getRed()-a.getRed()));
		int dG = (int)(p*(b.getGreen()-a.getGreen()));
		int dB = (int)(p*(b.getBlue()-a.getBlue()));
		
		int R = dR+a.getRed();
		int G = dG+a.getGreen();
		int B = dB+a.getBlue();
		
		// A p outside [0,1] can push a channel past 0..255, so each channel is clamped. The result
		// stays in 0..255 and is not scaled to [0,1].
		R = Math.max(0, Math.min(255, R));
		G = Math.max(0, Math.min(255, G));
		B = Math.max(0, Math.min(255, B));

		float[] j = new float[3];
		
		j[0] = R;
		j[1] = G;
		j[2] = B;
		
		return(j);
	}
	
	/**
	 * Returns a color modified with a new alpha value. Parameter alpha is expected to be a normalized float in range [0,1]. Values
	 * outside this range are clamped. If premultiply is true, the alpha value is premultiplied into the
	 * returned color. For example, a RGB color of <red, green, blue> = (100, 200, 150), normalized alpha value of 0.5, and a
	 * premultiply value of true returns a color of <50, 100, 75>, alpha value of 0.5. The returned Color
	 * may contain an alpha value to be considered with rendering. See Color
	 * 
	 * @param baseColor
	 *            The color whose alpha is to be modified
	 * @param alpha
	 *            A floating-point normalized alpha value in the range [0,1]
	 * @param premultiply
	 *            Whether or not to premultiply the alpha into the color components
	 * 
	 * @return The modified color
	 * 
	 */
	public static Color modifyAlpha(Color baseColor, float alpha, boolean premultiply) {
		// Clamping first keeps a in 0..255, which the Color constructor requires. It also means
		// premultiplied channels never exceed the originals. With alpha 0.5, truncation gives a =
		// 127.
		alpha = clampToNormalizedRange(alpha);
		
		int r = premultiply ? (int) (baseColor.getRed() * alpha) : baseColor.getRed();
		int g = premultiply ? (int) (baseColor.getGreen() * alpha) : baseColor.getGreen();
		int b = premultiply ? (int) (baseColor.getBlue() * alpha) : baseColor.getBlue();
		int a = (int) (alpha * 255);

		return new Color(r, g, b, a);
	}
	
	/**
	 * Returns a color interpolated between two given colours. <BR/>
	 * value parameter should be normalized to range [0,1]. <BR/>
	 * 
	 * @param sCol
	 *            Colour for interpolation factor 1
	 * @param eCol
	 *            Colour for interpolation factor 0
	 * @param value
	 *            Interpolation value between 0 (eCol) and 1 (sCol).
	 *
	 */
	public static Color interpolateRGBA(Color sCol, Color eCol, float value) {
		// Unlike interpolateRGB, value 1 yields sCol and 0 yields eCol. value is not clamped here.
		// Outside [0,1] a component can leave 0..255, and the Color constructor then throws
		// IllegalArgumentException.
		Color c = new Color((int)(sCol.getRed()*value + eCol.getRed()*(1-value)),
				(int)(sCol.getGreen()*value + eCol.getGreen()*(1-value)),
				(int)(sCol.getBlue()*value + eCol.getBlue()*(1-value)),
				(int)(sCol.getAlpha()*value + eCol.getAlpha()*(1-value))
				);
		return(c);
	}
	
	/**
	 * Clamps a float value to the normalized range [0,1].
	 * 
	 * @param val
	 *            The value to clamp
	 * 
	 * @return The clamped value
	 * 
	 */
	public static float clampToNormalizedRange(float val) {
		// NaN fails both comparisons and is returned unchanged.
		return (val > 1f) ? 1f : (val < 0F) ? 0f : val;
	}
	
	/**
	 * Clamps a float value within a give range.
	 * 
	 * @param val
	 *            The value to clamp
	 * @param min
	 *            minimum value of the clamping range.
	 * @param max
	 *            maximum value of the clamping range.
	 * 
	 * @return The clamped value
	 * 
	 */
	public static float clampToRange(float val, float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException("range specification: min value greater than max value");
		}
		
		// min == max is allowed and returns min. NaN passes through unchanged.
		return (val > max) ? max : (val < min) ? min : val;
	}
	
	/**
	 * Normalizes a float value to a give range.
	 * 
	 * @param val
	 *            The value to be normalized
	 * @param min
	 *            minimum value of the normal range.
	 * @param max
	 *            maximum value of the normal range.
	 * 
	 * @return The normalized value
	 * 
	 */
	public static float normalizeToRange(float val, float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException("range specification: min value greater than max value");
		}
		
		// Values outside the range map below 0 or above 1. For example, val 15, min 10, max 20
		// gives 0.5. If min == max, float division gives NaN or an infinity instead of throwing.
		return (val - min) / (max - min);
	}

	/**
	 * Normalizes and clamps the value to the range given. If the normalized value is outside of the
	 * normalized range it is clamped to either 0 or 1, depending on the side.
	 * 
	 * @param val
	 *            The value to be normalized and clamped
	 * @param min
	 *            minimum value of the normal range.
	 * @param max
	 *            maximum value of the normal range.
	 * 
	 * @return The normalized value
	 * 
	 */
	public static float normalizeToRangeClamped(float val, float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException("range specification: min value greater than max value");
		}
		
		// When min == max, val == min gives 0/0 = NaN, which the clamp passes through. Any other
		// val gives an infinity, clamped to 0 or 1.
		return clampToNormalizedRange((val - min) / (max - min));
	}
}
