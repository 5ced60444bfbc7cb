/*
 * Keeps, for each entity set, a list of filters and a list of listeners. Adding or removing a
 * filter, and any property change a registered filter fires, all end in notifyFilterChange for the
 * filter's set. getObjectFilter builds a new CombinedFilter each time, giving it the set
 * identifier and this manager.
 */
package spade.analysis.system;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import spade.vis.database.CombinedFilter;
import spade.vis.database.ObjectFilter;

/**
* Keeps the filters of each entity set (by set identifier) and tells the
* listeners of a set when its filtering changes: they get the property
* "ObjectFilter" with this manager as the source and the set id as the new
* value.
*/
public class FilterManager implements PropertyChangeListener {
  protected Hashtable<String,Vector<ObjectFilter>> filters=new Hashtable<>();
  protected Hashtable<String,Vector<PropertyChangeListener>> listeners=new Hashtable<>();

  public void addFilter(String setId, ObjectFilter f) {
    if (setId==null || f==null) return;
    Vector<ObjectFilter> v=filters.computeIfAbsent(setId,k->new Vector<>());
    // A filter already in the list is ignored, so it never gets this manager as a listener twice.
    if (v.contains(f)) return;
    v.addElement(f);
    // A filter with no set identifier adopts this one; a filter that already has another
    // identifier keeps it, and propertyChange then reports its later changes under that other
    // identifier.
    if (f.getEntitySetIdentifier()==null) f.setEntitySetIdentifier(setId);
    f.addPropertyChangeListener(this);
    notifyFilterChange(setId);
  }

  public void removeFilter(String setId, ObjectFilter f) {
    Vector<ObjectFilter> v=(setId==null)?null:filters.get(setId);
    // An unknown set, or a filter not in its list, leaves everything unchanged and notifies no
    // one.
    if (v==null || !v.removeElement(f)) return;
    f.removePropertyChangeListener(this);
    notifyFilterChange(setId);
  }

  public Vector<ObjectFilter> getFilters(String setId) {
    // Returns the stored vector itself, or null if no filter was ever added for the set.
    return (setId==null)?null:filters.get(setId);
  }

  /** A combined filter over all filters of the set. */
  public ObjectFilter getObjectFilter(String setId) {
    CombinedFilter cf=new CombinedFilter();
    cf.setEntitySetIdentifier(setId);
    cf.setFilterManager(this);
    return cf;
  }

  public String getFilterDescription(String setId) {
    return getObjectFilter(setId).describeFilter();
  }

  public void addFilterListener(PropertyChangeListener l, String setId) {
    if (l==null || setId==null) return;
    Vector<PropertyChangeListener> v=listeners.computeIfAbsent(setId,k->new Vector<>());
    if (!v.contains(l)) v.addElement(l);
  }

  public void removeFilterListener(PropertyChangeListener l, String setId) {
    Vector<PropertyChangeListener> v=(setId==null)?null:listeners.get(setId);
    if (v!=null) v.removeElement(l);
  }

  public void notifyFilterChange(String setId) {
    Vector<PropertyChangeListener> v=listeners.get(setId);
    if (v==null) return;
    // The old value is always null and the event goes straight to each listener, so every call
    // reaches every listener of the set.
    PropertyChangeEvent e=new PropertyChangeEvent(this,"ObjectFilter",null,setId);
    // Iterates over a copy, so a listener may add or remove listeners while it is being notified.
    for (PropertyChangeListener l:new Vector<>(v)) l.propertyChange(e);
  }

  /** A filter of some set has changed. */
  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource() instanceof ObjectFilter)
      notifyFilterChange(((ObjectFilter)e.getSource()).getEntitySetIdentifier());
  }
}
