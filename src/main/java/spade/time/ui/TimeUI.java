/*
 * Declares what the rest of the system uses from the time controls. That is the time filter's
 * focus interval, the selection in time cycles, showing time series, and registering listeners for
 * events such as the filter's creation.
 */
package spade.time.ui;

import java.beans.PropertyChangeListener;
import java.util.Vector;

import spade.time.FocusInterval;
import spade.time.SelectionInTimeCycles;
import spade.time.data.TimeSeries;

/**
* The time controls of the system: the time filter (focus interval), the
* selection in time cycles and the displays of time series.
*/
public interface TimeUI {
  public FocusInterval getTimeFilterFocusInterval();

  public SelectionInTimeCycles getSelectionInTimeCycles();

  /** Shows the time series in a time display. */
  public void showTimeSeries(Vector<TimeSeries> series);

  public void addPropertyChangeListener(PropertyChangeListener l);

  public void removePropertyChangeListener(PropertyChangeListener l);
}
