/*
 * Converts the screen resolution into pixels per millimetre, using 96 dpi when the toolkit cannot
 * report it.
 */
package spade.lib.basicwin;

import java.awt.Toolkit;

/**
* Screen measures.
*/
public class Metrics {
  /** The number of pixels in one millimetre of the screen. */
  public static int mm() {
    int dpi=96;
    try {
      dpi=Toolkit.getDefaultToolkit().getScreenResolution();
    } catch (Throwable e) {}
    // At 96 dpi, 96/25.4 ≈ 3.78, which rounds to 4; the result is never below 1.
    return Math.max(1,Math.round(dpi/25.4f));
  }
}
