/*
 * Draws a criterion's scale with ticks and labels and a knob at value, and lets the user drag the
 * knob to change that criterion in an EPHPoint. setCritData supplies the point, the criterion
 * index and the Scale. Before that call only the background is painted and dragging does nothing.
 * As an Observer, the bar refreshes value from the point when a change touches its criterion.
 * Drags write back through point.setValue, clamped to the point's range for the criterion.
 */
package valralio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Observable;
import java.util.Observer;

/**
 * Scale of one criterion with a knob at its current value. The type is the knob image index:
 * 0 horizontal with the knob above the scale, 1 horizontal with the knob below, 2 vertical with
 * the knob on the left, 3 vertical with the knob on the right. Positions run along the scale from
 * scaleBegin pixels (counted from the left, or from the bottom for vertical bars). With colors,
 * the ticks are marked in the colors of the slices. A movable bar sets the value by dragging.
 */
public class CriterionScrollBar extends Component implements Observer {

  int type;
  Color[] colors;
  boolean movable;
  EPHPoint point;
  /**
   * -1 until setCritData is called; update ignores notifications while it is negative.
   */
  int crit = -1;
  Scale scale;
  /**
   * Where the knob is drawn. It is set by setCritData, setValue or update; moveTo does not change
   * it directly.
   */
  double value;
  Image[] knob;
  boolean knobVisible = true;
  /**
   * Pixels before the scale's zero position, counted from the left or, for vertical bars, from the
   * bottom.
   */
  int scaleBegin = 0;
  SimpleDecimalFormat strF = new SimpleDecimalFormat("0.00");

  public CriterionScrollBar(int type, Color[] colors, boolean movable) {
    this.type = type;
    this.colors = colors;
    this.movable = movable;
    MouseAdapter ma = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        moveTo(e.getX(), e.getY());
      }
    };
    addMouseListener(ma);
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        moveTo(e.getX(), e.getY());
      }
    });
  }

  boolean vertical() {
    return type >= 2;
  }

  /** Pixel position on the bar for a value. */
  int pixel(double v) {
    int pos = scale.positionOf(v);
    // Vertical bars count upward from the bottom edge: with height 100, scaleBegin 10 and position
    // 20, the pixel is 99 - 10 - 20 = 69.
    return vertical() ? getSize().height - 1 - scaleBegin - pos : scaleBegin + pos;
  }

  void moveTo(int x, int y) {
    // Ignored on fixed bars, while the knob is hidden, and before setCritData has given a point
    // and a scale.
    if (!movable || !knobVisible || point == null || scale == null) return;
    // Inverse of pixel: the mouse coordinate is turned back into a scale position before valueOf.
    double v = scale.valueOf(vertical() ? getSize().height - 1 - scaleBegin - y : x - scaleBegin);
    // Clamps to the point's current min and max for the criterion, so dragging past either end
    // pins the value there.
    v = Math.max(point.getMin(crit), Math.min(point.getMax(crit), v));
    point.setValue(crit, v);
  }

  public void setCritData(EPHPoint point, int crit, Scale scale, double value) {
    this.point = point;
    this.crit = crit;
    this.scale = scale;
    this.value = value;
    repaint();
  }

  public void setKnob(Image[] knob) {
    this.knob = knob;
  }

  public void setKnobVisible(boolean visible) {
    knobVisible = visible;
    repaint();
  }

  public void setScaleBegin(int px) {
    scaleBegin = px;
  }

  public void setValue(double value) {
    this.value = value;
    repaint();
  }

  public void update(Observable obs, Object arg) {
    if (point == null || crit < 0) return;
    // A ValueChange names two criteria and a RangeChange names one; changes to other criteria are
    // skipped, and any other argument refreshes the value.
    if (arg instanceof EPHPoint.ValueChange) {
      EPHPoint.ValueChange vc = (EPHPoint.ValueChange) arg;
      if (vc.crit1 != crit && vc.crit2 != crit) return;
    } else if (arg instanceof EPHPoint.RangeChange && ((EPHPoint.RangeChange) arg).crit != crit)
      return;
    setValue(point.getValue(crit));
  }

  public Dimension getPreferredSize() {
    return vertical() ? new Dimension(40, 100) : new Dimension(100, 36);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, d.width, d.height);
    if (scale == null) return;
    g.setColor(getForeground());
    FontMetrics fm = g.getFontMetrics();
    int a = pixel(scale.getMinVal()), b = pixel(scale.getMaxVal());
    // the scale line sits in the middle, the knob on the side named by the type
    int mid = vertical() ? d.width / 2 : d.height / 2;
    if (vertical())
      g.drawLine(mid, a, mid, b);
    else
      g.drawLine(a, mid, b, mid);
    for (int i = 0; i < scale.tickCount(); i++) {
      int p = pixel(scale.tick(i));
      String s = strF.format(scale.tick(i));
      if (colors != null) {
        // Tick i takes color i, wrapping round when there are more ticks than colors.
        g.setColor(colors[i % colors.length]);
        g.fillRect(vertical() ? mid - 3 : p - 3, vertical() ? p - 3 : mid - 3, 7, 7);
        g.setColor(getForeground());
      }
      if (vertical()) {
        g.drawLine(mid - 2, p, mid + 2, p);
        // Labels go on the side away from the knob: right of the line for type 2, left for type 3,
        // centred on the tick by half the ascent.
        g.drawString(s, type == 2 ? mid + 4 : mid - 4 - fm.stringWidth(s), p + fm.getAscent() / 2);
      } else {
        g.drawLine(p, mid - 2, p, mid + 2);
        // Type 0 puts the labels at the bottom edge and type 1 at the top, again away from the
        // knob.
        g.drawString(s, p - fm.stringWidth(s) / 2, type == 0 ? d.height - 1 : fm.getAscent());
      }
    }
    if (knobVisible && point != null) {
      int p = pixel(value);
      Image k = knob == null ? null : knob[type];
      // Without images the knob is an 8 by 8 filled square. Image sizes below 1, such as -1 while
      // an image is still loading, are raised to 1.
      int kw = k == null ? 8 : Math.max(k.getWidth(this), 1), kh = k == null ? 8 : Math.max(k.getHeight(this), 1);
      // The knob sits beside the line on its type's side and is centred on the value along the
      // scale.
      int x = vertical() ? (type == 2 ? mid - kw : mid) : p - kw / 2;
      int y = vertical() ? p - kh / 2 : (type == 0 ? mid - kh : mid);
      if (k != null)
        g.drawImage(k, x, y, this);
      else
        g.fillRect(x, y, kw, kh);
    }
  }
}
