package gui.transitionmatrix.color;

/**
 * Picks the branch in ColorScheme.getColor. A null type matches none of the branches there and
 * gives black.
 */
public enum ColorType
{
	/**
	 * Colors with intensity values between the global maximum and minimum of
	 * the complete transition matrix define saturation level of the color
	 */
	Saturation,
	/**
	 * Colors with intensity values between the global maximum and minimum of
	 * the complete transition matrix define the saturation and darkenss level
	 * of the color. The color hue is always the same.
	 */
	SaturationAndDarkness,
	/**
	 * Colors with intensity values between the global maximum and minimum of
	 * the complete transition matrix define the full HSV color scheme
	 */
	Rainbow,
	/**
	 * Colors with intensity values between the global maximum and minimum of
	 * the complete transition matrix define saturation level of the color in
	 * two different color scales
	 */
	TwoColor,
	/**
	 * Colors with intensity values between the global maximum and minimum of
	 * the complete transition matrix define a scale from black to white.
	 */
	GrayScale;
}
