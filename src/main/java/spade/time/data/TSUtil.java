/*
 * Shrinks an array of numbers to a given length by averaging over windows around evenly spaced
 * centres.
 */
package spade.time.data;

/**
* Helpers for time series.
*/
public class TSUtil {
  /**
  * Reduces the values to n values: value i is the mean of the (non-null,
  * non-NaN) input values in the i-th of n equal windows centred at
  * i*(N-1)/(n-1). Returns the input if it has n or fewer values.
  */
  public static Double[] downsample(Double values[], int n) {
    if (values==null || n<2 || values.length<=n) return values;
    int len=values.length;
    // Example: 5 values reduced to 3 give step 2 and half 1. The centres are 0, 2 and 4, with
    // windows [0,1], [1,3] and [3,4]; neighbouring windows can share an index.
    double step=(len-1)/(double)(n-1), half=step/2;
    Double res[]=new Double[n];
    for (int i=0; i<n; i++) {
      double c=i*step;
      int i1=(int)Math.max(0,Math.ceil(c-half)), i2=(int)Math.min(len-1,Math.floor(c+half));
      if (i2<i1) i2=i1;
      double sum=0;
      int k=0;
      for (int j=i1; j<=i2; j++)
        if (values[j]!=null && !values[j].isNaN()) { sum+=values[j]; k++; }
      // A window with only null or NaN values yields NaN.
      res[i]=(k>0)?sum/k:Double.NaN;
    }
    return res;
  }
}
