/*
 * Corners start as NaN, which union treats as empty; all tests include the boundary, so touching
 * rectangles intersect.
 */
package spade.vis.geometry;

/**
* A rectangle with float coordinates: rx1,ry1 is the lower left (minimum)
* corner and rx2,ry2 the upper right (maximum) corner.
*/
public class RealRectangle extends Geometry {
  public float rx1=Float.NaN, ry1=Float.NaN, rx2=Float.NaN, ry2=Float.NaN;

  public RealRectangle() {}

  public RealRectangle(float x1, float y1, float x2, float y2) {
    // Normalises the corners, so the arguments may come in any order.
    rx1=Math.min(x1,x2); rx2=Math.max(x1,x2); ry1=Math.min(y1,y2); ry2=Math.max(y1,y2);
  }

  public float getWidth() { return rx2-rx1; }

  public float getHeight() { return ry2-ry1; }

  public char getType() { return 'A'; }

  /**
   * Returns this object itself, so changing the result changes the rectangle.
   */
  public RealRectangle getBounds() { return this; }

  public boolean contains(float x, float y, float tolerance) {
    // The tolerance widens every side equally.
    return x>=rx1-tolerance && x<=rx2+tolerance && y>=ry1-tolerance && y<=ry2+tolerance;
  }

  public boolean intersects(RealRectangle r) {
    return r!=null && r.rx1<=rx2 && r.rx2>=rx1 && r.ry1<=ry2 && r.ry2>=ry1;
  }

  /** The smallest rectangle containing this and the other one. */
  public RealRectangle union(RealRectangle r) {
    // When the other rectangle is empty, one operand itself is returned, not a copy.
    if (r==null || Float.isNaN(r.rx1)) return this;
    if (Float.isNaN(rx1)) return r;
    return new RealRectangle(Math.min(rx1,r.rx1),Math.min(ry1,r.ry1),Math.max(rx2,r.rx2),Math.max(ry2,r.ry2));
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof RealRectangle)) return false;
    RealRectangle r=(RealRectangle)obj;
    return r.rx1==rx1 && r.rx2==rx2 && r.ry1==ry1 && r.ry2==ry2;
  }

  public int hashCode() { return Float.hashCode(rx1)+31*Float.hashCode(ry1)+961*Float.hashCode(rx2); }

  public String toString() { return "["+rx1+","+ry1+" - "+rx2+","+ry2+"]"; }
}
