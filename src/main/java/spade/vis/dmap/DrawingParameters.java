/*
 * Holds mutable per-layer drawing settings with their defaults; makeCopy yields a separate object
 * with equal field values, so changing the copy's fields leaves the original unaffected.
 */
package spade.vis.dmap;

import java.awt.Color;

/**
* How the objects of a layer are drawn.
*/
public class DrawingParameters {
  public Color lineColor=Color.darkGray, fillColor=new Color(200,200,200);
  public int lineWidth=1, transparency=0, linkLineStyle=0;
  public boolean drawBorders=true, fillContours=true, drawLayer=true;

  public DrawingParameters makeCopy() {
    DrawingParameters dp=new DrawingParameters();
    dp.lineColor=lineColor; dp.fillColor=fillColor; dp.lineWidth=lineWidth;
    dp.transparency=transparency; dp.linkLineStyle=linkLineStyle; dp.drawBorders=drawBorders;
    dp.fillContours=fillContours; dp.drawLayer=drawLayer;
    return dp;
  }
}
