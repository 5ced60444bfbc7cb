/*
 * Holds the latest shared time position, namely an object id, a data time, a mouse time and map
 * coordinates, in public fields that callers write directly. Calling notifyPositionChange then
 * tells every registered listener to read those fields.
 */
package spade.time;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* Relays the current time position (e.g. of the mouse in a time display or
* of a picked object) among displays. Listeners get the property
* "time_position" with the source as the new value; the position is in the
* public fields.
*/
public class TimePositionNotifier {
  public String lastObjId=null;
  public TimeMoment lastDataTime=null, mouseTime=null;
  public double lastMapX=Double.NaN, lastMapY=Double.NaN;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);

  public void setMouseTime(TimeMoment t) { mouseTime=t; }

  public TimeMoment getMouseTime() { return mouseTime; }

  public void notifyPositionChange(Object source) {
    // The old value is always null, so PropertyChangeSupport never suppresses the event as
    // unchanged, even when the same source fires twice in a row.
    pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this,"time_position",null,source));
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
}
