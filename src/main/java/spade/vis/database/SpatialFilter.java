/*
 * Filters objects by place: an object passes when its geometry bounds intersect the filter
 * rectangle. The test works on geometries through doesSatisfyConstraints, not on ids. The id test
 * lets every object through, so callers that hold geometries must use the geometry test.
 */
package spade.vis.database;

import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealRectangle;

/**
* Keeps active the objects whose geometries are within the filter area.
*/
public class SpatialFilter extends ObjectFilter {
  protected RealRectangle area=null;
  protected boolean enabled=true;

  public void setFilterArea(RealRectangle area) {
    this.area=area;
    notifyFilterChange();
  }

  public boolean isEnabled() { return enabled; }

  /**
   * Disabling keeps the area but stops filtering; listeners are told in both directions.
   */
  public void setEnabled(boolean value) { enabled=value; notifyFilterChange(); }

  public boolean areObjectsFiltered() { return enabled && area!=null; }

  public boolean doesSatisfyConstraints(Geometry g) {
    // A null geometry passes, but a geometry with null bounds fails.
    if (!areObjectsFiltered() || g==null) return true;
    RealRectangle b=g.getBounds();
    return b!=null && area.intersects(b);
  }

  public boolean isActive(String id) { return true; }

  public void clearFilter() { setFilterArea(null); }

  public String describeFilter() {
    return (!areObjectsFiltered())?null:"within "+area;
  }
}
