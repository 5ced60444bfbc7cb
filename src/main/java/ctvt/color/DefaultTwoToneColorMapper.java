/*
 * Clamps t, then picks a bin by t times the number of colours.
 */
package ctvt.color;

import java.awt.Color;

/**
 * Maps [0, 1] onto equal bins, one per given color.
 */
public class DefaultTwoToneColorMapper implements TwoToneColorMapper {

	private final Color[] colors;

	public DefaultTwoToneColorMapper(Color[] colors) {
		this.colors = colors;
	}

	public Color getColor(float t) {
		if (t < 0) t = 0;
		if (t > 1) t = 1;
		// With three colours, t = 0.5 gives index 1; t = 1 gives 3, which is capped to the last
		// index, 2.
		return colors[Math.min(colors.length - 1, (int)(t * colors.length))];
	}
}
