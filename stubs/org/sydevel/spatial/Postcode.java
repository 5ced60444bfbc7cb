// Stand-in for org.sydevel.spatial.Postcode, an outside UK postcode class that no registry serves.
// Only the members PostcodeTests calls: parsing, isValid() and toString().
package org.sydevel.spatial;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UK postcode, full ("EC1V 0HB": area letters, district, sector digit, two unit letters) or
 * partial (area, area and district, or area, district and sector). Case and white space of the
 * input are free; in partial input a space between two digits makes the second one the sector.
 */
public class Postcode {

    private static final Pattern FULL = Pattern.compile("([A-Z]{1,2}[0-9][0-9A-Z]?)([0-9][A-Z]{2})");

    private final String text;
    private final boolean valid;

    public Postcode(String raw) {
        String s = raw.toUpperCase();
        Matcher m = FULL.matcher(s.replaceAll("\\s", ""));
        if (m.matches()) {
            text = m.group(1) + " " + m.group(2);
            valid = true;
            return;
        }
        String area = "";
        StringBuilder digits = new StringBuilder();
        boolean spaceAfterFirstDigit = false, space = false, ok = true;
        for (char c : s.toCharArray()) {
            if (Character.isWhitespace(c)) {
                space = true;
            } else if (c >= 'A' && c <= 'Z' && digits.length() == 0 && area.length() < 2) {
                area += c;
            } else if (c >= '0' && c <= '9' && area.length() > 0 && digits.length() < 3) {
                if (digits.length() == 1) {
                    spaceAfterFirstDigit = space;
                }
                digits.append(c);
            } else {
                ok = false;
            }
            if (!Character.isWhitespace(c)) {
                space = false;
            }
        }
        valid = ok && area.length() > 0;
        if (!valid) {
            text = s.trim().replaceAll("\\s+", " ");
        } else if (digits.length() == 3 || (digits.length() == 2 && spaceAfterFirstDigit)) {
            int d = digits.length() - 1;
            text = area + digits.substring(0, d) + " " + digits.substring(d);
        } else {
            text = area + digits;
        }
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return text;
    }
}
