/*
 * Contract for a frame tool that shows a geo layer of time-referenced objects and reacts to
 * property changes, actions and highlighting. initialize hands it the supervisor, the layer and
 * the time position notifier, and getToolFrame gives its Swing window.
 */
package spade.time.vis;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

import spade.analysis.system.Supervisor;
import spade.time.TimePositionNotifier;
import spade.vis.action.HighlightListener;
import spade.vis.dmap.DGeoLayer;

/**
* A tool that shows a layer of time-referenced objects (e.g. trajectories)
* in its own frame, in sync with the time position, the filters and the
* highlighting.
*/
public interface TimeVisToolFrame extends PropertyChangeListener, ActionListener, HighlightListener {
  public void initialize(Supervisor supervisor, DGeoLayer layer, TimePositionNotifier tpn);

  public boolean isInitialized();

  public JFrame getToolFrame();
}
