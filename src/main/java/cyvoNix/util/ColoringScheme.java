/*
 * First letter names the row-driven RGB channel, second the column-driven.
 */
package cyvoNix.util;

public enum ColoringScheme {
	RG, RB, BR, BG, GR, GB
}
