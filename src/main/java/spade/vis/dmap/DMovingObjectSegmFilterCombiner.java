/*
 * Decides per position index whether a moving object's segment passes the filters, from a boolean
 * array held by reference; a null array or an index outside it counts as active.
 */
package spade.vis.dmap;

/**
* Tells which segments (positions) of a moving object pass the segment
* filters.
*/
public class DMovingObjectSegmFilterCombiner {
  protected boolean active[]=null;

  public DMovingObjectSegmFilterCombiner(boolean active[]) { this.active=active; }

  public void setActive(boolean active[]) { this.active=active; }

  public boolean areAllSegmentsActive() {
    if (active==null) return true;
    for (boolean a:active) if (!a) return false;
    return true;
  }

  public boolean isSegmentActive(int idx) {
    return active==null || idx<0 || idx>=active.length || active[idx];
  }
}
