/*
 * MapCanvas implements this; getMapContext gives the current coordinate mapping.
 */
package spade.vis.map;

import java.beans.PropertyChangeListener;

/**
* Draws a map; tells listeners about changes of the visible territory
* ("MapScale").
*/
public interface MapDraw {
  public MapContext getMapContext();

  public void addPropertyChangeListener(PropertyChangeListener l);

  public void removePropertyChangeListener(PropertyChangeListener l);
}
