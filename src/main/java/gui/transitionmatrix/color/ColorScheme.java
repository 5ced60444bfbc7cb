package gui.transitionmatrix.color;

import java.awt.Color;

public class ColorScheme
{
	
	/**
	 * Cap on saturation. In SaturationAndDarkness, values from here up no longer raise saturation
	 * but lower brightness instead; Rainbow always uses it as its fixed saturation.
	 */
	private static final float maxSaturation = 0.8f;

	private ColorScheme() {}

	/** Determines the color to use according to the colortype. For the rainbow
	 * scheme the value of color (as a HSV value) is ignored; for the gray scale
	 * scheme it scales the darkness. For two color scheme color defines the
	 * saturated color, the unsaturated is the opposite of that. The sign of
	 * saturation selects which of the two colors is used, its absolute value
	 * defines the amount of saturation.
	 * */
	public static Color getColor(ColorType type, float saturation, float color, boolean squared, float alfa)
	{
		if (type==ColorType.GrayScale)
		{
			// Gray level is 1 - (sqrt if squared)(saturation) * color, e.g. saturation 0.25,
			// squared, color 0.6 gives 1 - 0.5 * 0.6 = 0.7. Results outside 0..1 make the float
			// Color constructor throw.
			float val = saturation;
			if (squared) val = (float) Math.sqrt(val);
			val *= color;
			val = 1f - val;
			return new Color(val, val, val, alfa);
		}
		else if (type==ColorType.Saturation)
		{
			if (squared)
			{
				Color color1 = Color.getHSBColor(color, (float)Math.sqrt(saturation), 1f);
				return ColorScheme.getAlphaColor(color1, alfa);
			}
			else return getAlphaColor(Color.getHSBColor(color, saturation, 1f), alfa);
				
		}
		else if(type == ColorType.SaturationAndDarkness)
		{
			if (squared)
			{
				// The cap is tested on the raw saturation even when squared, so the square root is
				// applied only below 0.8.
				if (saturation < maxSaturation)
				{
					return getAlphaColor(Color.getHSBColor(color, (float) Math.sqrt(saturation), 1f), alfa);
				}
				else
				{
					// Brightness falls as 1 - sin(saturation - 0.8); saturation 1 gives 1 -
					// sin(0.2), about 0.80.
					return getAlphaColor(Color.getHSBColor(color, maxSaturation, (float) (-Math.sin(saturation- maxSaturation) + 1.0)), alfa);
				}
			}
			else
			{
				if (saturation < maxSaturation)
				{
					return getAlphaColor(Color.getHSBColor(color, saturation, 1f), alfa);
				}
				else
				{
					return getAlphaColor(Color.getHSBColor(color, maxSaturation, (float) (-Math.sin(saturation- maxSaturation) + 1.0)), alfa);
				}
			}
		}
		else if (type == ColorType.Rainbow)
		{
			if (squared)
			{
				// Rainbow uses the saturation value as the hue, and the color argument is ignored.
				return getAlphaColor(Color.getHSBColor((float) Math.sqrt(saturation), maxSaturation, 1f), alfa);
			}
			else return getAlphaColor(Color.getHSBColor(saturation, maxSaturation, 1f), alfa); 
		}
		else if (type == ColorType.TwoColor)
		{
			// The sign picks the hue: zero and positive use color, negative uses the opposite hue
			// with the absolute value as saturation.
			if (saturation >= 0)
			{
				if (squared)
				{
					return getAlphaColor(Color.getHSBColor(color, (float) Math.sqrt(saturation), 1f), alfa);
				}
				else return getAlphaColor(Color.getHSBColor(color, saturation, 1f), alfa); 
					
			}
			else
			{
				if (squared)
				{
					return getAlphaColor(Color.getHSBColor(HSVColor.getOpposite(color), (float) Math.sqrt(Math.abs(saturation)), 1f), alfa);
				}
				else return getAlphaColor(Color.getHSBColor(HSVColor.getOpposite(color), Math.abs(saturation), 1f), alfa);
			
			}
		}
		else return Color.black;
	}
	
	public static Color getAlphaColor(Color color1, float alfa)
	{
		// Channels are turned into fractions by dividing by 256, so the float constructor can also
		// take the alpha as a fraction.
		float r = color1.getRed() / 256f;
		float g = color1.getGreen() / 256f;
		float b = color1.getBlue() / 256f;
		
		Color returnColor = new Color(r, g, b, alfa);
		
		return returnColor;
	}
	
	/**
	 * Same as the full overload with alpha 1, that is, fully opaque.
	 */
	public static Color getColor(ColorType type, float saturation, float color, boolean squared)
	{
		return getColor(type, saturation, color, squared, 1f);
	}
}
