/*
 * The implementations here either clamp the value or ignore it.
 */
package ctvt.color;

import java.awt.Color;

/**
 * Maps a value in [0, 1] to a color.
 */
public interface ColorMapper {
	Color getColor(float t);
}
