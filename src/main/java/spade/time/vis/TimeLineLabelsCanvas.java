/*
 * Paints one line of text: the interval start left-aligned and the end right-aligned, each with a
 * 2-pixel margin. When the focus has time limits, the focus interval is also shown in brackets,
 * centred, in blue.
 */
package spade.time.vis;

import java.awt.*;

import spade.time.FocusInterval;
import spade.time.TimeMoment;

/**
* Shows the start and end of the time interval of a time display and, if
* narrower, the focus interval of the time filter.
*/
public class TimeLineLabelsCanvas extends Canvas {
  protected TimeMoment start=null, end=null;
  protected FocusInterval focus=null;

  /**
   * Does not repaint; call redraw afterwards.
   */
  public void setTimeInterval(TimeMoment start, TimeMoment end) { this.start=start; this.end=end; }

  public void setTimeFilterFocusInterval(FocusInterval fi) { focus=fi; }

  public void redraw() { repaint(); }

  public Dimension getPreferredSize() { return new Dimension(100,18); }

  public void paint(Graphics g) {
    // Nothing is drawn until both ends are set.
    if (start==null || end==null) return;
    FontMetrics fm=g.getFontMetrics();
    // The baseline is one font ascent plus 2 pixels below the top.
    int y=fm.getAscent()+2;
    g.setColor(Color.black);
    g.drawString(start.toString(),2,y);
    String s=end.toString();
    g.drawString(s,getWidth()-fm.stringWidth(s)-2,y);
    if (focus!=null && focus.hasTimeLimits()) {
      String f="["+focus.getCurrIntervalStart()+" - "+focus.getCurrIntervalEnd()+"]";
      g.setColor(Color.blue);
      g.drawString(f,(getWidth()-fm.stringWidth(f))/2,y);
    }
  }
}
