/*
 * Plain holder of summary statistics; NaN marks values that have not been computed.
 */
package spade.lib.util;

/**
* Statistics of a set of numbers.
*/
public class NumStat {
  public int nValues=0;
  public double minValue=Double.NaN, maxValue=Double.NaN, sum=0, mean=Double.NaN,
      median=Double.NaN, lowerQuart=Double.NaN, upperQuart=Double.NaN;
}
