/*
 * Paints one criterion's bar from the arrays held by an EPHSlicer. It draws the extent between the
 * criterion's bottom and top bounds and fills the chosen min..max range gray, with the two values
 * printed at its ends. It adds a red mark at the current value while pointVisible is set. It keeps
 * no copy and reads the slicer's arrays on each paint.
 */
package valralio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Bar of one criterion: the whole extent between its bounds, the chosen range (min..max) filled,
 * and optionally a mark at the current value.
 */
public class CriterionRanges extends Component {

  EPHSlicer ephs;
  public int crit;
  boolean pointVisible = true;
  SimpleDecimalFormat strF = new SimpleDecimalFormat("0.00");

  public CriterionRanges(EPHSlicer ephs, int crit) {
    this.ephs = ephs;
    this.crit = crit;
  }

  public void setPointVisible(boolean visible) {
    pointVisible = visible;
    repaint();
  }

  int pixel(double v, int width) {
    double lo = ephs.critBottomBound[crit], hi = ephs.critTopBound[crit];
    // Maps a value linearly onto 0..width-1: with bounds 0 and 10 and width 101, the value 2.5
    // lands at pixel 25. Equal bounds put every value at 0.
    return hi == lo ? 0 : (int) ((width - 1) * (v - lo) / (hi - lo));
  }

  public Dimension getPreferredSize() {
    return new Dimension(100, 15);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    // Only the size is read until the slicer has ranges.
    if (ephs.critMin == null) return;
    g.setColor(Color.white);
    g.fillRect(0, 0, d.width - 1, d.height - 1);
    int a = pixel(ephs.critMin[crit], d.width), b = pixel(ephs.critMax[crit], d.width);
    g.setColor(Color.gray);
    g.fillRect(a, 0, b - a, d.height - 1);
    g.setColor(Color.black);
    g.drawRect(0, 0, d.width - 1, d.height - 1);
    g.drawString(strF.format(ephs.critMin[crit]), a + 2, d.height - 3);
    String max = strF.format(ephs.critMax[crit]);
    // Right-aligns the max label inside the right end of the range.
    g.drawString(max, b - 2 - g.getFontMetrics().stringWidth(max), d.height - 3);
    if (pointVisible) {
      int p = pixel(ephs.critVal[crit], d.width);
      g.setColor(Color.red);
      g.fillRect(p - 1, 0, 3, d.height - 1);
    }
  }
}
