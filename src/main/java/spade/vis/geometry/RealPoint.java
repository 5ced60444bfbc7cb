/*
 * A point's coordinates start as NaN until set; it answers the Geometry tests for one position and
 * builds convex hulls of point lists.
 */
package spade.vis.geometry;

import java.util.Vector;

/**
* A point with float coordinates.
*/
public class RealPoint extends Geometry {
  public float x=Float.NaN, y=Float.NaN;

  public RealPoint() {}

  public RealPoint(float x, float y) { this.x=x; this.y=y; }

  public RealPoint(double x, double y) { this.x=(float)x; this.y=(float)y; }

  public float getX() { return x; }

  public float getY() { return y; }

  public void setX(float x) { this.x=x; }

  public void setY(float y) { this.y=y; }

  public char getType() { return 'P'; }

  public RealRectangle getBounds() { return new RealRectangle(x,y,x,y); }

  public boolean contains(float px, float py, float tolerance) {
    // The tolerance forms a square box around the point, not a circle.
    return Math.abs(px-x)<=tolerance && Math.abs(py-y)<=tolerance;
  }

  /**
  * The convex hull of the points (Andrew's monotone chain), counter-clockwise;
  * if closed, the first point is repeated at the end.
  */
  public static RealPoint[] getConvexHull(Vector points, boolean closed, boolean unused) {
    if (points==null || points.isEmpty()) return null;
    RealPoint p[]=new RealPoint[points.size()];
    for (int i=0; i<p.length; i++) p[i]=(RealPoint)points.elementAt(i);
    // The monotone chain scans below need this x-then-y order.
    java.util.Arrays.sort(p,(a,b)->(a.x!=b.x)?Float.compare(a.x,b.x):Float.compare(a.y,b.y));
    // Fewer than three points are returned sorted and never closed.
    if (p.length<3) return p;
    RealPoint h[]=new RealPoint[2*p.length];
    int k=0;
    for (int i=0; i<p.length; i++) {
      while (k>=2 && cross(h[k-2],h[k-1],p[i])<=0) k--;
      h[k++]=p[i];
    }
    // t marks where the upper scan starts, so it cannot pop lower-hull points; this scan ends back
    // at p[0].
    for (int i=p.length-2, t=k+1; i>=0; i--) {
      while (k>=t && cross(h[k-2],h[k-1],p[i])<=0) k--;
      h[k++]=p[i];
    }
    // The last entry repeats the first point, so k keeps it for a closed ring and k-1 drops it.
    return java.util.Arrays.copyOf(h,(closed)?k:k-1);
  }

  protected static double cross(RealPoint o, RealPoint a, RealPoint b) {
    return (double)(a.x-o.x)*(b.y-o.y)-(double)(a.y-o.y)*(b.x-o.x);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof RealPoint)) return false;
    RealPoint p=(RealPoint)obj;
    // Because == is used, a point holding NaN coordinates equals no point, not even itself.
    return p.x==x && p.y==y;
  }

  public int hashCode() { return Float.hashCode(x)*31+Float.hashCode(y); }

  public String toString() { return "("+x+","+y+")"; }
}
