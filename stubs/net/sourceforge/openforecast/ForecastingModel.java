// Stand-in for the OpenForecast model interface: fitted to a data set, then gives the forecast
// of the dependent value at a data point.
package net.sourceforge.openforecast;

public interface ForecastingModel {
  void init(DataSet data);

  double forecast(DataPoint point);
}
