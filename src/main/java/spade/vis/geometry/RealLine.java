/*
 * End points are set directly or via setup; bounds are normalised, and a point within the
 * tolerance of the segment is contained.
 */
package spade.vis.geometry;

/**
* A straight line segment.
*/
public class RealLine extends Geometry {
  public float x1, y1, x2, y2;

  public void setup(float x1, float y1, float x2, float y2) {
    this.x1=x1; this.y1=y1; this.x2=x2; this.y2=y2;
  }

  public char getType() { return 'L'; }

  public RealRectangle getBounds() { return new RealRectangle(x1,y1,x2,y2); }

  public boolean contains(float x, float y, float tolerance) {
    return Computing.distance(x1,y1,x2,y2,x,y,false)<=tolerance;
  }
}
