package spade.time;

/**
* An abstract time moment: a count of time steps. Optionally it has a
* numeric value (e.g. a value of an independent variable) and a step of that
* value, and a text shown instead of the count.
*/
public class TimeCount extends TimeMoment {
  protected long count=0;
  protected double numValue=Double.NaN, numStep=Double.NaN;
  protected String shownValue=null;

  public TimeCount() {}

  public TimeCount(long count) { this.count=count; }

  public long toLong() { return count; }

  public void setMoment(long count) { this.count=count; }

  public boolean setMoment(String str) {
    if (str==null) return false;
    try {
      count=Long.parseLong(str.trim());
      return true;
    } catch (NumberFormatException e) {
      try {
        count=Math.round(Double.parseDouble(str.trim()));
        return true;
      } catch (NumberFormatException e1) {
        return false;
      }
    }
  }

  public void add(long n) {
    count+=n;
    if (!Double.isNaN(numValue) && !Double.isNaN(numStep)) numValue+=n*numStep;
  }

  public long subtract(TimeMoment t, char unit) {
    if (t==null) return 0;
    if (t instanceof TimeCount) return count-((TimeCount)t).count;
    return Math.round(toNumber()-t.toNumber());
  }

  public int compareTo(TimeMoment t) {
    if (t==null) return 1;
    if (t instanceof TimeCount) return Long.compare(count,((TimeCount)t).count);
    return Double.compare(toNumber(),t.toNumber());
  }

  public TimeMoment getCopy() {
    TimeCount tc=new TimeCount(count);
    copyTo(tc);
    return tc;
  }

  public void copyTo(TimeMoment t) {
    if (!(t instanceof TimeCount)) return;
    TimeCount tc=(TimeCount)t;
    tc.count=count; tc.numValue=numValue; tc.numStep=numStep; tc.shownValue=shownValue;
  }

  public char getPrecision() { return 's'; }

  public void setPrecision(char unit) {}

  public String getUnits() { return "steps"; }

  public double toNumber() { return count; }

  public double getNumValue() { return numValue; }

  public void setNumValue(double value) { numValue=value; }

  public double getNumStep() { return numStep; }

  public void setNumStep(double step) { numStep=step; }

  public void setShownValue(String value) { shownValue=value; }

  public String toString() {
    if (shownValue!=null) return shownValue;
    if (!Double.isNaN(numValue)) {
      if (numValue==Math.rint(numValue)) return Long.toString((long)numValue);
      return Double.toString(numValue);
    }
    return Long.toString(count);
  }
}
