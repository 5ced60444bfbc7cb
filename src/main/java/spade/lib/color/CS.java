/*
 * Static colour helpers: fixed colours for the eight compass directions, a cyclic set of twelve
 * distinct colours with an extension to further hues, luminance, and pastel variants.
 */
package spade.lib.color;

import java.awt.Color;

/**
* Colour helpers: distinct "nice" colours, luminance, pastel variants.
*/
public class CS {
  public static final String cardinal_directions[]={"N","NE","E","SE","S","SW","W","NW"};
  /**
   * Matches cardinal_directions by index.
   */
  public static final Color cardinal_direction_colors[]={
      new Color(31,120,180),new Color(106,61,154),new Color(227,26,28),new Color(255,127,0),
      new Color(255,215,0),new Color(51,160,44),new Color(0,170,170),new Color(120,120,120)};
  protected static final Color niceColors[]={
      new Color(228,26,28),new Color(55,126,184),new Color(77,175,74),new Color(152,78,163),
      new Color(255,127,0),new Color(200,200,50),new Color(166,86,40),new Color(247,129,191),
      new Color(102,194,165),new Color(141,160,203),new Color(231,138,195),new Color(166,216,84)};

  public static Color getNiceColor(int idx) {
    // Cycles through the palette: indexes 13 and -13 both give colour 1.
    return niceColors[Math.abs(idx)%niceColors.length];
  }

  /** Like getNiceColor, but beyond the basic colours makes further distinct hues. */
  public static Color getNiceColorExt(int idx) {
    idx=Math.abs(idx);
    if (idx<niceColors.length) return niceColors[idx];
    // Beyond the palette, the hue steps by the golden-ratio fraction so that successive indexes
    // differ: 12 gives 12×0.618034 mod 1 ≈ 0.416.
    float hue=(idx*0.618034f)%1f;
    return Color.getHSBColor(hue,0.7f,0.85f);
  }

  /** Relative luminance from 0 (black) to 1 (white). */
  public static float getLuminance(Color c) {
    if (c==null) return 0;
    // Weighted sum 0.299R + 0.587G + 0.114B, scaled to 0..1; null counts as black.
    return (0.299f*c.getRed()+0.587f*c.getGreen()+0.114f*c.getBlue())/255f;
  }

  public static Color makePastel(Color c) {
    if (c==null) return null;
    // Each channel is one third colour and two thirds white: 255,0,0 becomes 255,170,170.
    return new Color((c.getRed()+2*255)/3,(c.getGreen()+2*255)/3,(c.getBlue()+2*255)/3);
  }
}
