// Stand-in for the OpenForecast observation: a data point holding its values in a map.
package net.sourceforge.openforecast;

import java.util.HashMap;

public class Observation implements DataPoint {
  private double dependent;
  private final HashMap<String, Double> independent = new HashMap<>();

  public Observation(double dependentValue) { dependent = dependentValue; }

  public double getDependentValue() { return dependent; }

  public void setDependentValue(double value) { dependent = value; }

  /** NaN when the value is not set */
  public double getIndependentValue(String name) { return independent.getOrDefault(name, Double.NaN); }

  public void setIndependentValue(String name, double value) { independent.put(name, value); }
}
