/*
 * Narrows an entity set down to an explicit set of object ids. Ids are stored by their toString
 * forms in a hash set, and a null set means no filtering, so every id passes.
 */
package spade.vis.database;

import java.util.Collection;
import java.util.HashSet;

/**
* Keeps active only the chosen objects (e.g. the selected ones).
*/
public class ObjectFilterBySelection extends ObjectFilter {
  protected HashSet<String> activeIds=null;

  /** Sets the active objects; null or empty removes the filter. */
  public void setActiveObjects(Collection ids) {
    if (ids==null || ids.isEmpty()) activeIds=null;
    else {
      activeIds=new HashSet<>();
      // Null entries are skipped. If every entry was null, the set stays empty but non-null, so
      // filtering stays on and no object is active.
      for (Object o:ids) if (o!=null) activeIds.add(o.toString());
    }
    notifyFilterChange();
  }

  public boolean areObjectsFiltered() { return activeIds!=null; }

  public boolean isActive(String id) { return activeIds==null || activeIds.contains(id); }

  public void clearFilter() { setActiveObjects(null); }

  public String describeFilter() {
    return (activeIds==null)?null:activeIds.size()+" selected objects";
  }
}
