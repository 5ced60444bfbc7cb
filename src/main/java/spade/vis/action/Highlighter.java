/*
 * Holds two id lists for one entity set, the transient highlighted ones and the durable selected
 * ones, and notifies the registered listeners only when a list really changes. Incoming objects
 * are turned into distinct string ids by toIds. Highlighting is always replaced as a whole, while
 * the selection can be added to, reduced, replaced or cleared.
 */
package spade.vis.action;

import java.util.Vector;

/**
* Keeps the highlighted and the selected objects of one entity set and
* tells the listeners about changes. Objects are given by their ids.
*/
public class Highlighter {
  protected String setId=null;
  protected Vector<String> highlighted=new Vector<>(), selected=new Vector<>();
  protected Vector<HighlightListener> listeners=new Vector<>();

  public String getEntitySetIdentifier() { return setId; }

  public void setEntitySetIdentifier(String setId) { this.setId=setId; }

  public void addHighlightListener(HighlightListener l) {
    // Null and duplicate listeners are ignored, so each listener is told once.
    if (l!=null && !listeners.contains(l)) listeners.addElement(l);
  }

  public void removeHighlightListener(HighlightListener l) { listeners.removeElement(l); }

  protected static Vector<String> toIds(Vector objs) {
    Vector<String> v=new Vector<>();
    // Ids are the objects' toString values; nulls and repeats are dropped and first-occurrence
    // order is kept, so {"a",null,"b","a"} becomes {"a","b"}.
    if (objs!=null) for (Object o:objs) if (o!=null && !v.contains(o.toString())) v.addElement(o.toString());
    return v;
  }

  protected void notifyHighlight(Object source) {
    // Loops over a copy, so a listener may add or remove listeners while being told; each listener
    // gets its own copy of the list.
    for (HighlightListener l:new Vector<>(listeners))
      l.highlightSetChanged(source,setId,new Vector<>(highlighted));
  }

  protected void notifySelect(Object source) {
    for (HighlightListener l:new Vector<>(listeners))
      l.selectSetChanged(source,setId,new Vector<>(selected));
  }

  /**
   * An empty list is returned as null; otherwise the live list is returned.
   */
  public Vector getHighlightedObjects() { return (highlighted.isEmpty())?null:highlighted; }

  public Vector getSelectedObjects() { return (selected.isEmpty())?null:selected; }

  public boolean isObjectHighlighted(String id) { return highlighted.contains(id); }

  public boolean isObjectSelected(String id) { return selected.contains(id); }

  public void makeObjectsHighlighted(Object source, Vector objIds) {
    Vector<String> v=toIds(objIds);
    // The same ids in the same order count as no change; a different order notifies.
    if (v.equals(highlighted)) return;
    highlighted=v;
    notifyHighlight(source);
  }

  public void clearHighlighting(Object source) {
    if (highlighted.isEmpty()) return;
    highlighted=new Vector<>();
    notifyHighlight(source);
  }

  /** Adds the objects to the selection. */
  public void makeObjectsSelected(Object source, Vector objIds) {
    boolean changed=false;
    for (String id:toIds(objIds))
      if (!selected.contains(id)) { selected.addElement(id); changed=true; }
    if (changed) notifySelect(source);
  }

  public void makeObjectsDeselected(Object source, Vector objIds) {
    boolean changed=false;
    // The |= keeps changed true once any id was present.
    for (String id:toIds(objIds)) changed|=selected.removeElement(id);
    if (changed) notifySelect(source);
  }

  /** Makes the given objects the selection. */
  public void replaceSelectedObjects(Object source, Vector objIds) {
    Vector<String> v=toIds(objIds);
    if (v.equals(selected)) return;
    selected=v;
    notifySelect(source);
  }

  public void clearSelection(Object source) {
    if (selected.isEmpty()) return;
    selected=new Vector<>();
    notifySelect(source);
  }
}
