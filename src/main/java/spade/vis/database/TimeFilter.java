/*
 * Filters objects by time: an object stays active when its time reference overlaps the period from
 * start to end, and either bound may be open. Id tests go through the container to reach the
 * object's record. Record tests use the record's DataRecord time reference.
 */
package spade.vis.database;

import spade.time.TimeMoment;
import spade.time.TimeReference;

/**
* Keeps active the objects whose time references intersect the filter
* period.
*/
public class TimeFilter extends ObjectFilter {
  protected TimeMoment start=null, end=null;

  public void setFilterPeriod(TimeMoment t1, TimeMoment t2) {
    start=t1; end=t2;
    notifyFilterChange();
  }

  public TimeMoment getFilterPeriodStart() { return start; }

  public TimeMoment getFilterPeriodEnd() { return end; }

  /**
   * Setting either bound turns filtering on; clearFilter sets both to null and notifies listeners.
   */
  public boolean areObjectsFiltered() { return start!=null || end!=null; }

  public boolean isActive(TimeReference tr) {
    // Objects with no time reference, or with no start time, are never filtered out.
    if (!areObjectsFiltered() || tr==null || tr.getValidFrom()==null) return true;
    return TimeReference.doIntersect(tr.getValidFrom(),tr.getValidUntil(),start,end);
  }

  public boolean isActive(ThematicDataItem item) {
    if (item instanceof DataRecord) return isActive(((DataRecord)item).getTimeReference());
    return true;
  }

  public boolean isActive(String id) {
    if (!areObjectsFiltered() || container==null || id==null) return true;
    int idx=container.indexOf(id);
    // Ids the container does not know stay active, as do records that are not DataRecord.
    return idx<0 || isActive(container.getDataItem(idx));
  }

  public void clearFilter() { setFilterPeriod(null,null); }

  public String describeFilter() {
    if (!areObjectsFiltered()) return null;
    return "time from "+((start==null)?"start":start.toString())+" to "+((end==null)?"end":end.toString());
  }
}
