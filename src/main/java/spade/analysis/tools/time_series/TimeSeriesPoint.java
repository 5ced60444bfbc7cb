/*
 * Wraps a value and a time step as an OpenForecast observation whose only independent variable is
 * named time, the form in which TSModelSet.forecast queries the models.
 */
package spade.analysis.tools.time_series;

import net.sourceforge.openforecast.Observation;

/**
* A value of a time series at the time step t (the independent variable "time").
*/
public class TimeSeriesPoint extends Observation {
  public TimeSeriesPoint(int t, double value) {
    super(value);
    setIndependentValue("time",t);
  }
}
