/*
 * Maps values in a range linearly onto integer pixel positions and back, and builds tick values:
 * seven equal steps or round decimal steps, unless ticks are supplied. When useMultiplier is set,
 * values and ticks returned are divided by a power of ten taken from the width of the range.
 */
package valralio;

public class Scale {

  private static final int EQUAL_TICKS_COUNT = 7;
  public static final int EQUAL_SCALE = 0;
  public static final int DECIMAL_SCALE = 1;

  private static final double M = Math.log(10);

  private int type;
  private boolean useMultiplier;
  private double multiplier;

  private double minVal, maxVal, dVal, dTick;
  private double[] ticks;
  private int minPos, maxPos, dPos, numTicks;

  public Scale() {
    this(0,100,0,100,null,DECIMAL_SCALE,false);
  }

  public Scale(double minVal, double maxVal, int minPos, int maxPos,
	       double[] ticks, int type, boolean useMultiplier) {
    this.type = type;
    this.useMultiplier = useMultiplier;
    set(minVal,maxVal,minPos,maxPos,ticks);
  }

  private double correct(double v) {
    return v < minVal ? minVal : v > maxVal ? maxVal : v;
  }

  private int correct(int v) {
    return v < minPos ? minPos : v > maxPos ? maxPos : v;
  }

  public int getMaxPos() {
    return maxPos;
  }

  public double getMaxVal() {
    return useMultiplier ? maxVal / multiplier : maxVal;
  }

  public int getMinPos() {
    return minPos;
  }

  public double getMinVal() {
    return useMultiplier ? minVal / multiplier : minVal;
  }

  public double getMultiplier() {
    return multiplier;
  }

  private double log10(double a) {
    return Math.log(a)/M;
  }

  /**
   * Clamps the raw value to the range, then interpolates; for 0..250 onto 0..500, the value 100
   * gives 200.
   */
  public int positionOf(double value) {
    return (int)(minPos + dPos * (correct(value) - minVal) / dVal);
  }

  private double pow10(double a) {
    return Math.pow(10,a);
  }

  public void set(double minV, double maxV, int minP, int maxP,
		  double[] ticks) {

    minVal = minV;
    maxVal = maxV;
    dVal = maxVal - minVal;
    minPos = minP;
    maxPos = maxP;
    dPos = maxPos - minPos;

    // Ten to the whole part of log10 of the range width: a range of 250 has log10 of about 2.39,
    // giving 100.
    multiplier = pow10((int)log10(dVal));

    if (ticks == null)
      switch (type) {
	case EQUAL_SCALE:
	  numTicks = EQUAL_TICKS_COUNT;
	  this.ticks = new double[numTicks];
	  dTick = dVal / (numTicks - 1);
	  for (int i = 0; i < numTicks; ++i)
	    this.ticks[i] = minVal + dTick*i;
	  break;
	case DECIMAL_SCALE:
	  // Example with range 0..250: i = 2 and dTick = 100, which stays because 250 > 200 and 1000
	  // is not below 250; numTicks = 3, giving ticks 0, 100, 200.
	  int  i = (int)log10(dVal);
	  dTick = pow10(i);
	  if (dVal <= dTick*2)
	    dTick = pow10(i-1);
	  if (dTick*10 < dVal)
	    dTick *= 2;
	  numTicks = (int)(dVal / dTick + 1);
	  this.ticks = new double[numTicks];
	  for (i = 0; i < numTicks; ++i)
	    this.ticks[i] = dTick * ((((minVal / dTick) - (int)(minVal / dTick)) == 0 ?
						  (int)(minVal / dTick) - 1 : (int)(minVal / dTick)) + 1 + i);
	  break;
      }
    else {
      // The supplied array is used as given and not copied.
      this.ticks = ticks;
      numTicks = ticks.length;
    }

  }

  public double tick(int i) {
    // Out-of-range indexes are clamped to the first or last tick.
    double v = ticks[i < 0 ? 0 : i < numTicks ? i : numTicks - 1];
    return useMultiplier ? v / multiplier : v;
  }

  public int tickCount() {
    return numTicks;
  }

  public double valueOf(int position) {
    double v = minVal + dVal * (correct(position) - minPos) / dPos;
    return useMultiplier ? v / multiplier : v;
  }

}
