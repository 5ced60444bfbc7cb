/*
 * Writes a matrix as headerless CSV through TableWriter, optionally replacing NaN entries first.
 * The replacement works on a row-by-row copy, so the caller's matrix stays unchanged.
 */
package spade.analysis.plot.projection.io;

/**
 * Writes a square matrix (e.g. of distances) into a CSV file without a header
 */
public class MatrixWriter {
  /**
   * @param fillUndefined - if true, undefined (NaN) entries are replaced by the
   *                      largest defined value, since methods working on precomputed
   *                      distances do not accept missing values
   */
  public static boolean writeMatrixToFile(double matrix[][], String path, boolean fillUndefined) {
    if (matrix==null) return false;
    if (!fillUndefined)
      return TableWriter.writeTableToFile(matrix,path);
    // max starts at 0, so a matrix whose defined values are all negative, or that has none, is
    // filled with 0.
    double max=0;
    for (double row[]:matrix)
      for (double v:row)
        if (!Double.isNaN(v) && v>max) max=v;
    double m[][]=new double[matrix.length][];
    for (int i=0; i<matrix.length; i++) {
      m[i]=matrix[i].clone();
      for (int j=0; j<m[i].length; j++)
        if (Double.isNaN(m[i][j])) m[i][j]=(i==j)?0:max;
    }
    return TableWriter.writeTableToFile(m,path);
  }
}
