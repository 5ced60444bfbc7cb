/*
 * Subclasses supply the class count, the class names and the class of each object, by id or by row
 * index. From these the base class derives colours and the class of any object. Listeners are told
 * through notifyClassesChange when the classes change.
 */
package spade.analysis.classification;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import spade.lib.color.CS;
import spade.vis.database.ThematicDataItem;

/**
* Divides objects into classes, each with a name and a colour.
*/
public abstract class Classifier {
  /**
   * Registered listeners receive the "classes" event fired by notifyClassesChange.
   */
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);

  public abstract int getNClasses();

  public abstract String getClassName(int classN);

  /**
   * The default colour depends on the class number alone; subclasses that keep their own colours
   * override this.
   */
  public Color getClassColor(int classN) { return CS.getNiceColorExt(classN); }

  /** The class of the object with the given id, or -1. */
  public abstract int getObjectClass(String objId);

  /**
   * Data items are looked up by their id and anything else by its toString, so a plain String
   * argument works as an id.
   */
  public int getObjectClass(Object obj) {
    if (obj==null) return -1;
    if (obj instanceof ThematicDataItem) return getObjectClass(((ThematicDataItem)obj).getId());
    return getObjectClass(obj.toString());
  }

  public abstract int getObjectClass(int objIdx);

  public Color getColorForObject(String objId) {
    int c=getObjectClass(objId);
    // An object in no class gets null rather than a colour.
    return (c<0)?null:getClassColor(c);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

  /**
   * With both values null, PropertyChangeSupport does not treat the event as "no change", so
   * listeners always receive it.
   */
  public void notifyClassesChange() { pcs.firePropertyChange("classes",null,null); }
}
