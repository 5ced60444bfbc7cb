/*
 * Holds one fitted Holt-Winters model and the offsets that TSModelSet.forecast uses to map a data
 * index to a position in the cycle. forecast uses es3Model when it is not null and otherwise
 * indexes hwModels.
 */
package spade.analysis.tools.time_series;

import net.sourceforge.openforecast.models.TripleExponentialSmoothingModel;

/**
* A Holt-Winters model of a time series: one triple exponential smoothing model for a single
* cycle (es3Model), or several for two nested cycles (hwModels), with the position of the cycle
* start in the data.
*/
public class HWModel {
  public HWModelDescriptor hwd=null;
  /** index of the data value where a cycle starts */
  public int cycleStart=0;
  /** index of the first data value used (the data before it do not fill a whole cycle) */
  public int dataStart=0;
  /** number of values from the cycle start to the end of the data */
  public int nValSinceCycleStart=0;
  /** the time value of the first data value */
  public int startTimeValue=0;
  public TripleExponentialSmoothingModel es3Model=null;
  /**
   * Indexed either by position in the inner cycle or by inner cycle within the outer one,
   * depending on hwd.wayToModel.
   */
  public TripleExponentialSmoothingModel hwModels[]=null;
}
