/*
 * Measures the gap between two geometries by reducing each to a vertex list and taking the
 * smallest point-to-edge distance in both directions. The result is zero when an area contains the
 * other geometry's first vertex. Every distance is finally computed by GeoComp.distance.
 */
package spade.vis.geometry;

/**
* Geometric computations.
*/
public class Computing {
  /**
  * The distance from the point (px,py) to the segment (x1,y1)-(x2,y2); in
  * metres if geographic (x longitude, y latitude).
  */
  public static double distance(float x1, float y1, float x2, float y2, float px, float py, boolean geo) {
    double dx=x2-x1, dy=y2-y1, len2=dx*dx+dy*dy, t=0;
    // t is the clamped projection, computed in raw coordinates; e.g. segment (0,0)-(10,0) and
    // point (15,3) give t=1, so the distance is to (10,0). A zero-length segment keeps t=0.
    if (len2>0) t=Math.max(0,Math.min(1,((px-x1)*dx+(py-y1)*dy)/len2));
    return GeoComp.distance(px,py,x1+t*dx,y1+t*dy,geo);
  }

  /** The smallest distance between the vertices and edges of two geometries. */
  public static double distance(Geometry g1, Geometry g2, boolean geo) {
    if (g1==null || g2==null) return Double.NaN;
    RealPoint a[]=vertices(g1), b[]=vertices(g2);
    if (g1.getType()=='A' && b.length>0 && g1.contains(b[0].x,b[0].y,0)) return 0;
    if (g2.getType()=='A' && a.length>0 && g2.contains(a[0].x,a[0].y,0)) return 0;
    // Stays MAX_VALUE when either geometry yields no vertices.
    double d=Double.MAX_VALUE;
    for (RealPoint p:a) d=Math.min(d,pointToVertices(p,b,geo));
    for (RealPoint p:b) d=Math.min(d,pointToVertices(p,a,geo));
    return d;
  }

  protected static double pointToVertices(RealPoint p, RealPoint v[], boolean geo) {
    if (v.length==1) return GeoComp.distance(p.x,p.y,v[0].x,v[0].y,geo);
    double d=Double.MAX_VALUE;
    for (int i=0; i+1<v.length; i++) d=Math.min(d,distance(v[i].x,v[i].y,v[i+1].x,v[i+1].y,p.x,p.y,geo));
    return d;
  }

  protected static RealPoint[] vertices(Geometry g) {
    if (g instanceof RealPoint) return new RealPoint[]{(RealPoint)g};
    if (g instanceof RealPolyline && ((RealPolyline)g).p!=null) return ((RealPolyline)g).p;
    if (g instanceof RealLine) {
      RealLine l=(RealLine)g;
      return new RealPoint[]{new RealPoint(l.x1,l.y1),new RealPoint(l.x2,l.y2)};
    }
    RealRectangle r=g.getBounds();
    if (r==null) return new RealPoint[0];
    // The first corner is repeated because pointToVertices measures only edges between consecutive
    // entries.
    return new RealPoint[]{new RealPoint(r.rx1,r.ry1),new RealPoint(r.rx2,r.ry1),
        new RealPoint(r.rx2,r.ry2),new RealPoint(r.rx1,r.ry2),new RealPoint(r.rx1,r.ry1)};
  }

  /** The area of the polygon, with the coordinates scaled by the factors. */
  public static double polygonArea(RealPoint p[], double xFactor, double yFactor) {
    if (p==null || p.length<3) return 0;
    double a=0;
    for (int i=0; i<p.length; i++) {
      RealPoint p1=p[i], p2=p[(i+1)%p.length];
      a+=(double)p1.x*p2.y-(double)p2.x*p1.y;
    }
    // A shoelace sum, with abs so orientation doesn't matter; e.g. the unit square sums to 2,
    // giving area 1 before the factors.
    return Math.abs(a)/2*xFactor*yFactor;
  }
}
