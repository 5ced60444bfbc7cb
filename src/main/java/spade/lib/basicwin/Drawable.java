/*
 * Contract for content painted into a canvas: it is given its canvas, reports a preferred size,
 * draws itself and can be destroyed.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* Content drawn in a PlotCanvas.
*/
public interface Drawable {
  public void setCanvas(Canvas c);

  public Dimension getPreferredSize();

  public void draw(Graphics g);

  public void destroy();

  public boolean isDestroyed();
}
