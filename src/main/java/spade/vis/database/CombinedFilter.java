/*
 * Answers every query by merging its own filter list with the filters the manager holds for setId,
 * rebuilt afresh on each call. An object is active only if every filter that currently filters
 * lets it pass; filters that filter nothing are skipped.
 */
package spade.vis.database;

import java.util.Vector;

import spade.analysis.system.FilterManager;

/**
* Combines several filters: an object is active if all filters let it pass.
* It takes its own filters plus those that the filter manager holds for the
* entity set.
*/
public class CombinedFilter extends ObjectFilter {
  protected Vector<ObjectFilter> filters=new Vector<>(5,5);
  protected FilterManager manager=null;

  public void setFilterManager(FilterManager manager) { this.manager=manager; }

  public void addFilter(ObjectFilter f) {
    if (f!=null && !filters.contains(f)) filters.addElement(f);
  }

  public void removeFilter(ObjectFilter f) { filters.removeElement(f); }

  protected Vector<ObjectFilter> getAllFilters() {
    // Because the merged list is rebuilt on every call, filters registered with the manager later
    // take effect without being added here; own filters come first.
    Vector<ObjectFilter> all=new Vector<>(filters);
    if (manager!=null && setId!=null) {
      Vector<ObjectFilter> mf=manager.getFilters(setId);
      // A filter held both here and by the manager is checked only once.
      if (mf!=null)
        for (ObjectFilter f:mf) if (!all.contains(f)) all.addElement(f);
    }
    return all;
  }

  public boolean areObjectsFiltered() {
    for (ObjectFilter f:getAllFilters()) if (f.areObjectsFiltered()) return true;
    return false;
  }

  public boolean isActive(String id) {
    // An idle filter cannot exclude anything, so with no filtering filters every object passes.
    for (ObjectFilter f:getAllFilters()) if (f.areObjectsFiltered() && !f.isActive(id)) return false;
    return true;
  }

  public boolean isActive(ThematicDataItem item) {
    for (ObjectFilter f:getAllFilters()) if (f.areObjectsFiltered() && !f.isActive(item)) return false;
    return true;
  }

  public boolean isActive(int idx) {
    // A missing container or an index out of range counts as active.
    if (container==null || idx<0 || idx>=container.getDataItemCount()) return true;
    DataRecord rec=container.getDataItem(idx);
    // Records are checked as data items, so filters that test attribute values can see them; only
    // when no record exists is the id used.
    return (rec!=null)?isActive(rec):isActive(container.getDataItemId(idx));
  }

  public void clearFilter() {
    // Clears the manager's filters for the set as well as the filter's own.
    for (ObjectFilter f:getAllFilters()) f.clearFilter();
  }

  public String describeFilter() {
    StringBuilder sb=new StringBuilder();
    for (ObjectFilter f:getAllFilters())
      if (f.areObjectsFiltered()) {
        String d=f.describeFilter();
        // Filters that filter but give no description are left out; the rest are joined with "; ",
        // and null is returned when none remain.
        if (d==null) continue;
        if (sb.length()>0) sb.append("; ");
        sb.append(d);
      }
    return (sb.length()==0)?null:sb.toString();
  }
}
