/*
 * Pairs a fitted forecasting model with its training data and cycle length; TSModelSet.forecast
 * reads origData.length of the first component descriptor to learn how many steps a model was
 * fitted on.
 */
package spade.analysis.tools.time_series;

import net.sourceforge.openforecast.ForecastingModel;

/**
* One fitted time series model with the data it was fitted on and the length of its cycle.
*/
public class TSModelDescriptor {
  public int nStepsInCycle=0;
  public double origData[]=null;
  protected ForecastingModel model=null;

  public void setModel(ForecastingModel model) { this.model=model; }

  public ForecastingModel getModel() { return model; }
}
