/*
 * Writes each row of a number table as one comma-separated line and leaves missing values as empty
 * fields, e.g. {1.0, NaN, 3.0} becomes "1.0,,3.0". Returns false on null input or on any write
 * error.
 */
package spade.analysis.plot.projection.io;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a table of numbers into a CSV file without a header, one row per object;
 * missing values (NaN) are written as empty fields
 */
public class TableWriter {
  public static boolean writeTableToFile(double table[][], String path) {
    if (table==null || path==null) return false;
    try (PrintWriter out=new PrintWriter(new FileWriter(path))) {
      for (double row[]:table) {
        StringBuilder sb=new StringBuilder();
        for (int j=0; j<row.length; j++) {
          if (j>0) sb.append(',');
          // Uses Double's default text form, so very large or small values appear in exponent
          // notation such as 1.0E-5, which Double.parseDouble reads back.
          if (!Double.isNaN(row[j]))
            sb.append(row[j]);
        }
        out.println(sb);
      }
      // PrintWriter swallows I/O errors, so checkError is what reveals a failed write.
      return !out.checkError();
    } catch (IOException e) {
      System.out.println("Could not write "+path+": "+e);
      return false;
    }
  }
}
