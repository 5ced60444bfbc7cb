package gui.transitionmatrix.color;

import java.awt.Color;

/**
 * Hue constants on the 0..1 scale that Color.getHSBColor expects.
 */
public class HSVColor
{
	public static final float Orange = 0.09f;
	public static final float Blue = 0.67f;
	public static final float Red = 0f;
	public static final float Green = 0.45f;
	
	/**
	 * Returns the subjectively opposite color to a given color.
	 *
	 * @param color Value of a color in the color scheme that can only be of the
	 *            following values: Orange, Blue, Red or Green
	 * @return Hue of the opposite color
	 */
	public static float getOpposite(float color)
	{
		// Exact float equality, so this matches only these constants. Any other hue, Blue and
		// Green included, maps to Red.
		if (color == Orange)
		{
			return Blue;
		}
		else if (color == Red)
		{
			return Green;
		}
		else
		{
			return Red;
		}
	
	}
	
	public static Color getOpposite(Color color)
	{
		// Per-channel RGB complement. The result is always opaque, whatever the input alpha.
		return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
	}
}
