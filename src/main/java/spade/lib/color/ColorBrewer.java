/*
 * Colour scales; CB_Diverging blends linearly from the mid colour toward the low or the high
 * colour, depending on which side of the middle the value lies.
 */
package spade.lib.color;

import java.awt.Color;

/**
* Colour scales after the ColorBrewer schemes.
*/
public class ColorBrewer {
  /**
  * A diverging scale: blue below the middle value, white at the middle,
  * red above it.
  */
  public static class CB_Diverging {
    protected Color low=new Color(33,102,172), mid=new Color(247,247,247), high=new Color(178,24,43);

    public Color encodeValue(double v, double min, double max, double middle, float opacity) {
      int alpha=Math.round(Math.max(0,Math.min(1,opacity))*255);
      // NaN becomes grey at the same opacity.
      if (Double.isNaN(v)) return new Color(128,128,128,alpha);
      double t;
      Color c1, c2;
      if (v<middle) {
        // If min equals middle, any value below middle gets the full low colour.
        t=(middle>min)?(middle-v)/(middle-min):1;
        c1=mid; c2=low;
      } else {
        // If max does not exceed middle, a value at middle gets mid and any higher value the full
        // high colour.
        t=(max>middle)?(v-middle)/(max-middle):(v>middle?1:0);
        c1=mid; c2=high;
      }
      // With min 0, middle 50 and max 100, v = 75 gives t = 0.5, halfway from mid to high; values
      // outside the range are clamped.
      t=Math.max(0,Math.min(1,t));
      return new Color((int)Math.round(c1.getRed()+t*(c2.getRed()-c1.getRed())),
          (int)Math.round(c1.getGreen()+t*(c2.getGreen()-c1.getGreen())),
          (int)Math.round(c1.getBlue()+t*(c2.getBlue()-c1.getBlue())),alpha);
    }
  }
}
