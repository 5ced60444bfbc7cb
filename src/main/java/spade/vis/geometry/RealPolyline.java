/*
 * Derives bounds, hit tests and the centroid from the vertex array p on every call, and isClosed
 * decides whether it counts as an area.
 */
package spade.vis.geometry;

/**
* A polyline or, if closed, a polygon. It may have a given centroid (else
* the centroid is computed) and z values of its vertices.
*/
public class RealPolyline extends Geometry {
  public RealPoint p[]=null;
  public boolean isClosed=false;
  protected float centroid[]=null, z[]=null;

  public char getType() { return (isClosed)?'A':'L'; }

  public RealRectangle getBounds() {
    // An empty or null vertex array has no bounds.
    if (p==null || p.length<1) return null;
    float x1=p[0].x, x2=x1, y1=p[0].y, y2=y1;
    for (RealPoint q:p) {
      x1=Math.min(x1,q.x); x2=Math.max(x2,q.x); y1=Math.min(y1,q.y); y2=Math.max(y2,q.y);
    }
    return new RealRectangle(x1,y1,x2,y2);
  }

  public boolean contains(float x, float y, float tolerance) {
    if (p==null || p.length<1) return false;
    // Lying near any edge counts as a hit for open and closed shapes alike.
    for (int i=0; i+1<p.length; i++)
      if (Computing.distance(p[i].x,p[i].y,p[i+1].x,p[i+1].y,x,y,false)<=tolerance) return true;
    if (p.length==1) return p[0].contains(x,y,tolerance);
    if (!isClosed) return false;
    boolean in=false;
    for (int i=0, j=p.length-1; i<p.length; j=i++)
      if ((p[i].y>y)!=(p[j].y>y) && x<(p[j].x-p[i].x)*(y-p[i].y)/(p[j].y-p[i].y)+p[i].x) in=!in;
    return in;
  }

  public void setCentroid(float x, float y) { centroid=new float[]{x,y}; }

  /** The centroid {x,y}: the given one or, for a polygon, the area centroid, else the mean of the vertices. */
  public float[] getCentroid() {
    // A set centroid wins and is returned as the stored array itself.
    if (centroid!=null) return centroid;
    if (p==null || p.length<1) return null;
    double a=0, cx=0, cy=0;
    int n=p.length;
    if (isClosed && n>2)
      for (int i=0; i<n; i++) {
        RealPoint p1=p[i], p2=p[(i+1)%n];
        double c=(double)p1.x*p2.y-(double)p2.x*p1.y;
        a+=c; cx+=(p1.x+p2.x)*c; cy+=(p1.y+p2.y)*c;
      }
    // E.g. square (0,0),(2,0),(2,2),(0,2) gives a=8 and cx=cy=24, hence (1,1). A near-zero a
    // (open, collinear or under three vertices) falls back to the vertex mean.
    if (Math.abs(a)>1e-12) return new float[]{(float)(cx/(3*a)),(float)(cy/(3*a))};
    cx=0; cy=0;
    for (RealPoint q:p) { cx+=q.x; cy+=q.y; }
    return new float[]{(float)(cx/n),(float)(cy/n)};
  }

  public void setZ(int idx, float value) {
    if (p==null || idx<0 || idx>=p.length) return;
    // Allocated lazily; if p has changed length, values set earlier are lost.
    if (z==null || z.length!=p.length) z=new float[p.length];
    z[idx]=value;
  }

  /**
   * Missing values read as 0.
   */
  public float getZ(int idx) { return (z==null || idx<0 || idx>=z.length)?0:z[idx]; }
}
