// Stand-in for the outside Delaunay triangulation code external.paul_chew (not served by any registry):
// incremental (Bowyer-Watson) Delaunay triangulation inside an enclosing triangle, written from the
// callers in this project.
package external.paul_chew;

import java.util.ArrayList;
import java.util.Iterator;

public class DelaunayTriangulation implements Iterable<Simplex> {
  protected ArrayList<Simplex> triangles=new ArrayList<Simplex>();

  /**
  * @param initialTriangle - a triangle containing all points to be placed
  */
  public DelaunayTriangulation(Simplex initialTriangle) {
    triangles.add(initialTriangle);
  }

  /**
  * Inserts the point: the triangles whose circumcircles contain it are replaced
  * by triangles joining the point with the border of the cavity
  */
  public void delaunayPlace(Pnt p) {
    ArrayList<Simplex> bad=new ArrayList<Simplex>();
    for (Simplex t:triangles)
      if (t.circumcircleContains(p))
        bad.add(t);
    ArrayList<Pnt[]> border=new ArrayList<Pnt[]>();
    for (Simplex t:bad)
      for (int i=0; i<3; i++) {
        Pnt a=t.get(i), b=t.get((i+1)%3);
        boolean shared=false;
        for (Simplex o:bad)
          if (o!=t && o.contains(a) && o.contains(b)) {
            shared=true;
            break;
          }
        if (!shared)
          border.add(new Pnt[]{a,b});
      }
    triangles.removeAll(bad);
    for (Pnt e[]:border)
      triangles.add(new Simplex(e[0],e[1],p));
  }

  public int size() {
    return triangles.size();
  }

  @Override
  public Iterator<Simplex> iterator() {
    return triangles.iterator();
  }
}
