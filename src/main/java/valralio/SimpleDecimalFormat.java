package valralio;

public class SimpleDecimalFormat {

  public SimpleDecimalFormat() {
    this("");
  }

  /**
   * The pattern is not used.
   */
  public SimpleDecimalFormat(String pattern) {
  }

  /**
   * Truncates to two decimals: 3.14159 gives "3.14", 3.004 gives "3".
   */
  public String format(double value) {
    int i = (int)value, j = (int)((value - i) * 100);
    String s = null, t = null;
    t = j < 10 ? "0" : "";
    t += new Integer(j).toString();
    s = new Integer(i).toString() + (j == 0 ? "" : "." + t);
    return new String(s);
  }

}
