/*
 * Holds one time series for drawing; the series is null until set.
 */
package spade.time.vis;

import spade.time.data.TimeSeries;

/**
* A time series shown in a linear time display.
*/
public class TimeSeriesVisualObject {
  public TimeSeries data=null;
}
