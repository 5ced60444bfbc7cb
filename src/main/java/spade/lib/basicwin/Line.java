/*
 * Canvas that paints a gray line through its middle, vertical or horizontal, with a preferred
 * thickness of 5 pixels.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* A horizontal or vertical separator line.
*/
public class Line extends Canvas {
  protected boolean vertical=false;

  public Line(boolean vertical) { this.vertical=vertical; }

  public Dimension getPreferredSize() {
    return (vertical)?new Dimension(5,10):new Dimension(10,5);
  }

  public void paint(Graphics g) {
    Dimension d=getSize();
    g.setColor(Color.gray);
    // The line is centred across the short side and spans the whole long side, so it follows
    // whatever size the layout gives.
    if (vertical) g.drawLine(d.width/2,0,d.width/2,d.height);
    else g.drawLine(0,d.height/2,d.width,d.height/2);
  }
}
