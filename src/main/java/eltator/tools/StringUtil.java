/*
 * Formats a double for display with a decimal count taken from the size of the value range.
 */
package eltator.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {

    /**
     * Writes v with as many decimals as the range min..max needs for about four significant
     * digits: range 1000 gives none, range 5 gives 3 (3.14159 becomes "3.142"). A zero or
     * non-finite range, or a non-finite v, gives the plain Java text of v.
     */
    public static String doubleToStr(double v, double min, double max) {
        double range = Math.abs(max - min);
        if (Double.isNaN(v) || Double.isInfinite(v) || !(range > 0) || Double.isInfinite(range)) {
            return String.valueOf(v);
        }
        // Example: range 0.002 gives log10 of about -2.7, floor -3, so 6 decimals; the count is
        // clamped to 0..12.
        int decimals = Math.max(0, Math.min(12, 3 - (int) Math.floor(Math.log10(range))));
        // BigDecimal(v) holds the exact binary value, so HALF_UP rounds that and not the shorter
        // decimal text.
        return new BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
