// Stand-in for the outside Delaunay triangulation code external.paul_chew (not served by any registry):
// a triangle, i.e. a set of three vertices, written from the callers in this project.
package external.paul_chew;

import java.util.ArrayList;
import java.util.Arrays;

public class Simplex extends ArrayList<Pnt> {
  public Simplex(Pnt... vertices) {
    super(Arrays.asList(vertices));
  }

  /**
  * Whether the point lies strictly inside the circle through the three vertices
  */
  public boolean circumcircleContains(Pnt p) {
    double ax=get(0).coord(0)-p.coord(0), ay=get(0).coord(1)-p.coord(1),
           bx=get(1).coord(0)-p.coord(0), by=get(1).coord(1)-p.coord(1),
           cx=get(2).coord(0)-p.coord(0), cy=get(2).coord(1)-p.coord(1);
    double det=(ax*ax+ay*ay)*(bx*cy-cx*by)-(bx*bx+by*by)*(ax*cy-cx*ay)+(cx*cx+cy*cy)*(ax*by-bx*ay);
    double orient=(get(1).coord(0)-get(0).coord(0))*(get(2).coord(1)-get(0).coord(1))-
                  (get(1).coord(1)-get(0).coord(1))*(get(2).coord(0)-get(0).coord(0));
    return (orient>0)?det>0:det<0;
  }
}
