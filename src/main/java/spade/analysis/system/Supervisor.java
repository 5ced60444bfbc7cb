/*
 * Acts as the hub that links the displays. Highlighters are created on demand and cached per
 * entity set, so every display of a set shares one. Tools are kept in registration order without
 * duplicates, and the saveable ones among them are counted and indexed separately. Global changes
 * go through PropertyChangeSupport, while object events use a separate listener list that is
 * notified after any highlighting.
 */
package spade.analysis.system;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Vector;

import spade.analysis.classification.ObjectColorer;
import spade.lib.util.Parameters;
import spade.time.TimeMask;
import spade.vis.action.Highlighter;
import spade.vis.action.ObjectEvent;
import spade.vis.mapvis.AttrColorHandler;
import spade.vis.spec.SaveableTool;

/**
* Links the displays of the system: keeps one highlighter per entity set,
* the registered tools, the current object colourer and the time mask, and
* passes object events and global property changes to the listeners.
*/
public class Supervisor {
  protected Hashtable<String,Highlighter> highlighters=new Hashtable<>();
  /**
   * Holds objects of any type; only those implementing SaveableTool are seen by
   * getSaveableToolCount and getSaveableTool.
   */
  protected Vector<Object> tools=new Vector<>();
  protected ObjectColorer objColorer=null;
  protected AttrColorHandler attrColorHandler=new AttrColorHandler();
  protected TimeMask timeMask=null;
  protected Parameters settings=null;
  protected SystemUI ui=null;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);
  protected Vector<PropertyChangeListener> objEventListeners=new Vector<>();

  public Parameters getSystemSettings() { return settings; }

  public void setSystemSettings(Parameters settings) { this.settings=settings; }

  public SystemUI getUI() { return ui; }

  public void setUI(SystemUI ui) { this.ui=ui; }

  public Highlighter getHighlighter(String setId) {
    if (setId==null) return null;
    // Returns the cached highlighter, or creates and caches one, so later calls for the same set
    // id return the same object; a null id gives null.
    Highlighter h=highlighters.get(setId);
    if (h==null) {
      h=new Highlighter();
      h.setEntitySetIdentifier(setId);
      highlighters.put(setId,h);
    }
    return h;
  }

  public void registerTool(Object tool) {
    if (tool!=null && !tools.contains(tool)) tools.addElement(tool);
  }

  public void removeTool(Object tool) { tools.removeElement(tool); }

  public int getSaveableToolCount() {
    int n=0;
    for (Object t:tools) if (t instanceof SaveableTool) n++;
    return n;
  }

  public SaveableTool getSaveableTool(int idx) {
    for (Object t:tools)
      if (t instanceof SaveableTool && idx--==0) return (SaveableTool)t;
    return null;
  }

  public ObjectColorer getObjectColorer() { return objColorer; }

  public void setObjectColorer(ObjectColorer colorer) {
    objColorer=colorer;
    // Listeners receive "object_colors" with the new colourer's set identifier, or null when the
    // colourer is removed.
    notifyGlobalPropertyChange("object_colors",(colorer==null)?null:colorer.getEntitySetIdentifier());
  }

  public void removeObjectColorer(ObjectColorer colorer) {
    // Clears the colourer only if the given one equals the current one; any other colourer is
    // ignored.
    if (objColorer!=null && objColorer.equals(colorer)) setObjectColorer(null);
  }

  public AttrColorHandler getAttrColorHandler() { return attrColorHandler; }

  public TimeMask getTimeMask() { return timeMask; }

  public void setTimeMask(TimeMask mask) { timeMask=mask; }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

  /** Tells all listeners about a change concerning, e.g., the entity set given as the value. */
  public void notifyGlobalPropertyChange(String propName, Object value) {
    // Because the old value is null, PropertyChangeSupport always fires the event, even when the
    // same value is sent again.
    pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this,propName,null,value));
  }

  public void addObjectEventListener(PropertyChangeListener l) {
    if (!objEventListeners.contains(l)) objEventListeners.addElement(l);
  }

  public void removeObjectEventListener(PropertyChangeListener l) { objEventListeners.removeElement(l); }

  /**
  * Processes an event concerning objects (e.g. the mouse over an object):
  * a "point" event highlights the object, and listeners get the event.
  */
  public void processObjectEvent(ObjectEvent e) {
    if (e==null) return;
    Highlighter h=getHighlighter(e.getSetIdentifier());
    // Only "point" events change highlighting; the set's highlighter receives a vector with the
    // event's single object, or an empty vector when the event has no object id.
    if (h!=null && ObjectEvent.point.equals(e.getType())) {
      Vector<String> v=new Vector<>();
      if (e.getObjectId()!=null) v.addElement(e.getObjectId());
      h.makeObjectsHighlighted(e.getSource(),v);
    }
    java.beans.PropertyChangeEvent pe=new java.beans.PropertyChangeEvent(this,"ObjectEvent",null,e);
    // Listeners get every object event, not only point events, and the loop runs over a copy so
    // they may unregister while being notified.
    for (PropertyChangeListener l:new Vector<>(objEventListeners)) l.propertyChange(pe);
  }
}
