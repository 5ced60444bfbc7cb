package spade.vis.util;

import java.awt.Color;

/**
 * The class having static methods for some specific common tasks in order not to
 * repeat the code. 
 */
public final class ColorUtils {
  /**
  * Constructs a transparent color from a color by setting transparency
  * @param baseColor - color 
  * @param transparency - transparency level in percent: values below 0 set
  * 		no transparency, values above 100 set full transparency
  */
  public static Color getTransparentColor(Color baseColor, int transparency) {
	  // Percent is mapped to alpha. For example, 30 gives (100-30)*2.55 = 178.5, truncated to 178.
	  // 0 gives 255 (opaque), and 100 gives 0.
	  int red = (int) ((100 - transparency) * 2.55f);
	  red = (red < 0) ? 0 : (red > 255) ? 255 : red;
	  // Alpha goes in bits 24-31, and the base color's own alpha is discarded. Passing true to
	  // Color keeps the alpha bits.
	  int color = (red & 0xFF) << 24 | (baseColor.getRGB() & 0x00FFFFFF);
	  return new Color(color, true);
  }

  /**
  * Constructs a transparent color from a color by setting transparency
  * @param baseColor - color 
  * @param transparency - transparency level in percent: values below 0 set
  * 		no transparency, values above 100 set full transparency
  */
  public static Color getTransparentColor(Color baseColor, float transparency) {
	  int red = (int) ((100 - transparency) * 2.55f);
	  red = (red < 0) ? 0 : (red > 255) ? 255 : red;
	  int color = (red & 0xFF) << 24 | (baseColor.getRGB() & 0x00FFFFFF);
	  return new Color(color, true);
  }
}
