/*
 * Formats a double as its integer part plus at most two decimals, truncating rather than rounding
 * and leaving out a zero fraction; the pattern argument is ignored.
 */
package valralio;

import java.math.BigDecimal;

public class SimpleDecimalFormat {

  public SimpleDecimalFormat() {
    this("");
  }

  public SimpleDecimalFormat(String pattern) {
  }

  public String format(double value) {
    double a = Math.abs(value);
    int i = (int)a, j = Double.isNaN(a) || Double.isInfinite(a) ? 0
        : new BigDecimal(Double.toString(a)).subtract(new BigDecimal(i)).movePointRight(2).intValue();
    String s = null, t = null;
    t = j < 10 ? "0" : "";
    t += new Integer(j).toString();
    // The minus sign appears only if something non-zero is printed, so -0.001 prints "0".
    s = (value < 0 && (i != 0 || j != 0) ? "-" : "") + new Integer(i).toString() + (j == 0 ? "" : "." + t);
    return new String(s);
  }

}
