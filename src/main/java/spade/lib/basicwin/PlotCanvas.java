/*
 * Canvas that hands sizing and painting to a Drawable and links the Drawable back to itself
 * through setCanvas.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* A canvas that draws a Drawable content.
*/
public class PlotCanvas extends Canvas {
  protected Drawable content=null;

  public void setContent(Drawable d) {
    content=d;
    if (d!=null) d.setCanvas(this);
  }

  public Drawable getContent() { return content; }

  public Dimension getPreferredSize() {
    if (content!=null) {
      Dimension d=content.getPreferredSize();
      if (d!=null) return d;
    }
    // Without content, or when the content gives no size, 300×300 pixels is used.
    return new Dimension(300,300);
  }

  public void paint(Graphics g) {
    if (content!=null) content.draw(g);
  }
}
