/*
 * Keeps a scale in world units per pixel and the world origin at the viewport's lower-left corner;
 * scrX/scrY and absX/absY are inverse mappings built on these.
 */
package spade.vis.map;

import java.awt.Point;
import java.awt.Rectangle;

import spade.vis.geometry.RealRectangle;

/**
* Transforms between the world coordinates of the visible territory and the
* screen coordinates of the viewport (the y axis points up in the world and
* down on the screen); the scale is the same for both axes.
*/
public class MapContext {
  protected RealRectangle visTerr=null;
  protected Rectangle viewport=new Rectangle(0,0,100,100);
  protected float scale=1, x0=0, y0=0;

  public RealRectangle getVisibleTerritory() { return visTerr; }

  public Rectangle getViewportBounds() { return viewport; }

  public float getPixelValue() { return scale; }

  /** Fits the territory into the viewport, keeping the aspect, and centres it. */
  public void setVisibleTerritory(RealRectangle terr, Rectangle viewport) {
    // A null viewport keeps the old one; a null territory only updates the viewport.
    if (viewport!=null) this.viewport=viewport;
    if (terr==null) return;
    float w=Math.max(terr.rx2-terr.rx1,1e-6f), h=Math.max(terr.ry2-terr.ry1,1e-6f);
    int vw=Math.max(this.viewport.width,1), vh=Math.max(this.viewport.height,1);
    // The larger ratio makes the whole territory fit; e.g. 100x50 units in 200x200 pixels gives
    // 0.5, showing 0..100 by -25..75 around the centre (50,25).
    scale=Math.max(w/vw,h/vh);
    float cx=(terr.rx1+terr.rx2)/2, cy=(terr.ry1+terr.ry2)/2;
    x0=cx-scale*vw/2; y0=cy-scale*vh/2;
    visTerr=new RealRectangle(x0,y0,x0+scale*vw,y0+scale*vh);
  }

  public int scrX(float x) { return this.viewport.x+Math.round((x-x0)/scale); }

  /**
   * The rounded world offset is taken from the bottom edge, so a larger y goes up the screen.
   */
  public int scrY(float y) { return this.viewport.y+this.viewport.height-Math.round((y-y0)/scale); }

  public Point getScreenPoint(float x, float y) { return new Point(scrX(x),scrY(y)); }

  public float absX(int sx) { return x0+(sx-viewport.x)*scale; }

  public float absY(int sy) { return y0+(viewport.y+viewport.height-sy)*scale; }
}
