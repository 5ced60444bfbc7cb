/*
 * Computes medians and percentiles of a FloatArray: NaN values are dropped, the rest are sorted,
 * and each percentile is interpolated linearly between neighbouring ranks.
 */
package spade.lib.util;

/**
* Statistics of sets of numbers.
*/
public class NumValManager {
  protected static float percentile(float sorted[], double p) {
    // Returns NaN when no values remain.
    if (sorted.length==0) return Float.NaN;
    // For 4 sorted values and p = 50, pos = 1.5, halfway between elements 1 and 2.
    double pos=p/100*(sorted.length-1);
    int i=(int)Math.floor(pos);
    // p = 100 lands on the last element, which has no right neighbour.
    if (i>=sorted.length-1) return sorted[sorted.length-1];
    return (float)(sorted[i]+(pos-i)*(sorted[i+1]-sorted[i]));
  }

  protected static float[] sortedValues(FloatArray fa) {
    if (fa==null) return new float[0];
    FloatArray v=new FloatArray(fa.size(),10);
    for (int i=0; i<fa.size(); i++) if (!Float.isNaN(fa.elementAt(i))) v.addElement(fa.elementAt(i));
    v.sort();
    return v.getTrimmedArray();
  }

  public static float getMedian(FloatArray fa) {
    return percentile(sortedValues(fa),50);
  }

  public static float[] getPercentiles(FloatArray fa, int perc[]) {
    if (perc==null) return null;
    float s[]=sortedValues(fa), res[]=new float[perc.length];
    for (int i=0; i<perc.length; i++) res[i]=percentile(s,perc[i]);
    return res;
  }
}
