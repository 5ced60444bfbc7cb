/*
 * Decides, per object, whether an object of one entity set stays active. Subclasses say whether
 * any filtering is in force and test objects by id. The index and record overloads reduce to that
 * id test through the object container. Listeners registered here get a "Filter" event each time a
 * subclass calls notifyFilterChange.
 */
package spade.vis.database;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* Filters the objects of an entity set (identified by setId). Objects are
* identified by their ids; an index refers to the object container, if set.
* Changes are sent to listeners as the property "Filter".
*/
public abstract class ObjectFilter {
  protected String setId=null;
  protected AttributeDataPortion container=null;
  /**
   * Created on the first listener registration, so no event is fired before anyone listens.
   */
  protected PropertyChangeSupport pcs=null;

  public String getEntitySetIdentifier() { return setId; }

  public void setEntitySetIdentifier(String setId) { this.setId=setId; }

  public AttributeDataPortion getObjectContainer() { return container; }

  public void setObjectContainer(AttributeDataPortion container) { this.container=container; }

  /** Whether some objects are filtered out. */
  public abstract boolean areObjectsFiltered();

  public abstract boolean isActive(String id);

  /**
   * An index reaches the id test only when filtering is on and the container holds that index.
   * With no container, or a negative or too large index, the object counts as active.
   */
  public boolean isActive(int idx) {
    if (!areObjectsFiltered()) return true;
    if (container==null || idx<0 || idx>=container.getDataItemCount()) return true;
    return isActive(container.getDataItemId(idx));
  }

  public boolean isActive(ThematicDataItem item) {
    return item==null || isActive(item.getId());
  }

  /** Removes all the filtering. */
  public void clearFilter() {}

  public String describeFilter() { return null; }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    if (pcs==null) pcs=new PropertyChangeSupport(this);
    pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    if (pcs!=null) pcs.removePropertyChangeListener(l);
  }

  public void notifyFilterChange() {
    // Old and new values are both null, so PropertyChangeSupport always delivers the event; equal
    // non-null values would be dropped.
    if (pcs!=null) pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this,"Filter",null,null));
  }

  public void destroy() {}
}
