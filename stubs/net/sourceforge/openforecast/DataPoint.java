// Stand-in for the data point type of the OpenForecast library (net.sourceforge.openforecast),
// which no registry serves: a dependent value with named independent values.
package net.sourceforge.openforecast;

public interface DataPoint {
  double getDependentValue();

  void setDependentValue(double value);

  double getIndependentValue(String name);

  void setIndependentValue(String name, double value);
}
