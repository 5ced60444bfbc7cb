// Stand-in for the OpenForecast data set: data points, the name of the time variable and the
// number of periods in a (seasonal) cycle.
package net.sourceforge.openforecast;

import java.util.ArrayList;

public class DataSet extends ArrayList<DataPoint> {
  private String timeVariable = null;
  private int periodsPerYear = 0;

  public void setTimeVariable(String name) { timeVariable = name; }

  public String getTimeVariable() { return timeVariable; }

  public void setPeriodsPerYear(int n) { periodsPerYear = n; }

  public int getPeriodsPerYear() { return periodsPerYear; }
}
