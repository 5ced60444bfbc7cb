/*
 * Parses a headerless comma-separated file of numbers into a ragged array, one double array per
 * non-blank line in file order. Each row keeps as many fields as its line has, so rows may differ
 * in length.
 */
package spade.analysis.plot.projection.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads coordinates of projected objects from a CSV file without a header
 * (as written by numpy.savetxt with delimiter ','), one row per object
 */
public class CoordinatesReader {
  public static double[][] readCoordinatesFromFile(String path) throws IOException {
    ArrayList<double[]> rows=new ArrayList<double[]>(100);
    try (BufferedReader in=new BufferedReader(new FileReader(path))) {
      String line;
      while ((line=in.readLine())!=null) {
        line=line.trim();
        if (line.isEmpty()) continue;
        // Limit -1 keeps trailing empty fields, so the line "1.5," gives two values, the second
        // one NaN.
        String s[]=line.split(",",-1);
        double row[]=new double[s.length];
        for (int j=0; j<s.length; j++) {
          String v=s[j].trim();
          // Empty fields and "nan" in any letter case become NaN; any other non-numeric text makes
          // parseDouble throw NumberFormatException out of this method.
          row[j]=(v.isEmpty() || v.equalsIgnoreCase("nan"))?Double.NaN:Double.parseDouble(v);
        }
        rows.add(row);
      }
    }
    return rows.toArray(new double[rows.size()][]);
  }
}
