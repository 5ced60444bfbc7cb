/*
 * t is ignored, so every value gets the colour given to the constructor, null included.
 */
package ctvt.color;

import java.awt.Color;

/**
 * Maps every value to one color.
 */
public class ConstantColorColorMapper implements ColorMapper {

	private final Color color;

	public ConstantColorColorMapper(Color color) {
		this.color = color;
	}

	public Color getColor(float t) {
		return color;
	}
}
