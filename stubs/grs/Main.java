/*
 * Stand-in for grs.exe, the outside Windows program that valralio.server.Calculator runs to turn a
 * data table (.in) into the model of its Edgeworth-Pareto hull (.out) read by valralio.EPHSlicer.
 * This replacement computes the hull itself by enumerating its facets (fine for the few criteria
 * and rows the servlet allows).
 *
 * usage: java grs.Main <in file> <out file>
 */
package grs;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Main {

  static final double EPS = 1e-9;

  public static void main(String[] args) throws IOException {
    try (Reader in = new InputStreamReader(new FileInputStream(args[0]));
         FileWriter out = new FileWriter(args[1])) {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      for (int n; (n = in.read(buf)) > 0; )
        sb.append(buf, 0, n);
      out.write(model(sb.toString()));
    }
  }

  /**
   * The table: a line of column names, a line of directions ("+" maximise, "-" minimise, other
   * columns are skipped), then one row per alternative. Returns the model text.
   */
  public static String model(String table) {
    StringTokenizer lines = new StringTokenizer(table, "\r\n");
    String[] names = lines.nextToken().trim().split("[\\t, ]+");
    String[] dirs = lines.nextToken().trim().split("[\\t, ]+");
    List<Integer> cols = new ArrayList<>();
    for (int c = 0; c < names.length; c++)
      if (dirs[c].equals("+") || dirs[c].equals("-"))
        cols.add(c);
    int k = cols.size();
    double[] sign = new double[k];
    for (int i = 0; i < k; i++)
      sign[i] = dirs[cols.get(i)].equals("+") ? 1 : -1;
    List<double[]> z = new ArrayList<>();
    while (lines.hasMoreTokens()) {
      String line = lines.nextToken().trim();
      if (line.isEmpty()) continue;
      String[] f = line.split("[\\t, ]+");
      double[] p = new double[k];
      for (int i = 0; i < k; i++)
        p[i] = Double.parseDouble(f[cols.get(i)]);
      z.add(p);
    }
    // u = sign*z turns every criterion into one to be maximised
    List<double[]> u = new ArrayList<>();
    for (double[] p : z) {
      double[] q = new double[k];
      for (int i = 0; i < k; i++)
        q[i] = sign[i] * p[i];
      u.add(q);
    }
    Map<String, double[]> facets = facets(u, k);

    StringBuilder s = new StringBuilder();
    s.append("Model ").append(k).append(' ').append(facets.size()).append(" 0 ").append(z.size()).append(" 0 0 0 0 0\n");
    for (int i = 0; i < k; i++)
      s.append(sign[i] > 0 ? '1' : '2');
    s.append('\n');
    for (int i = 0; i < k; i++)
      s.append(names[cols.get(i)]).append(i < k - 1 ? " " : "\n");
    // inequality j: sum_i A[i][j] z_i + b_j <= 0, i.e. lambda.u <= c
    for (int i = 0; i < k; i++) {
      for (double[] f : facets.values())
        s.append(f[i] * sign[i]).append(' ');
      s.append('\n');
    }
    for (double[] f : facets.values())
      s.append(-f[k]).append(' ');
    s.append('\n');
    for (int j = 0; j < facets.size(); j++)
      s.append("0 ");
    s.append('\n');
    for (int i = 0; i < k; i++) {
      for (double[] p : z)
        s.append(p[i]).append(' ');
      s.append('\n');
    }
    return s.toString();
  }

  /**
   * Facets lambda.u <= c (lambda >= 0, sum 1) of the hull of the points u minus the positive
   * orthant. Each is spanned by m points and k-m coordinate directions (lambda_t = 0): lambda
   * solves the k-1 equations lambda.(u_a - u_0) = 0 and lambda_t = 0.
   */
  static Map<String, double[]> facets(List<double[]> u, int k) {
    Map<String, double[]> res = new LinkedHashMap<>();
    int n = u.size();
    for (int m = 1; m <= Math.min(k, n); m++)
      for (int[] pts : subsets(n, m))
        for (int[] zero : subsets(k, k - m)) {
          double[][] eq = new double[k - 1][];
          int r = 0;
          for (int a = 1; a < m; a++) {
            eq[r] = new double[k];
            for (int i = 0; i < k; i++)
              eq[r][i] = u.get(pts[a])[i] - u.get(pts[0])[i];
            r++;
          }
          for (int t : zero) {
            eq[r] = new double[k];
            eq[r++][t] = 1;
          }
          double[] l = nullVector(eq, k);
          if (l == null) continue;
          double c = dot(l, u.get(pts[0]));
          boolean valid = true;
          for (double[] p : u)
            if (dot(l, p) > c + EPS * (1 + Math.abs(c))) {
              valid = false;
              break;
            }
          if (!valid) continue;
          double[] f = new double[k + 1];
          StringBuilder key = new StringBuilder();
          for (int i = 0; i < k; i++) {
            f[i] = l[i];
            key.append(Math.round(l[i] * 1e8)).append(',');
          }
          f[k] = c;
          key.append(Math.round(c * 1e8));
          res.put(key.toString(), f);
        }
    return res;
  }

  /** The normalised nonnegative solution of eq.lambda = 0, or null if none or not unique. */
  static double[] nullVector(double[][] eq, int k) {
    double[] l = new double[k];
    double sum = 0;
    for (int j = 0; j < k; j++) {
      double[][] minor = new double[k - 1][k - 1];
      for (int r = 0; r < k - 1; r++)
        for (int c = 0, cc = 0; c < k; c++)
          if (c != j)
            minor[r][cc++] = eq[r][c];
      l[j] = ((j % 2 == 0) ? 1 : -1) * det(minor);
      sum += l[j];
    }
    if (Math.abs(sum) < EPS) return null;
    for (int j = 0; j < k; j++) {
      l[j] /= sum;
      if (l[j] < -EPS) return null;
      if (l[j] < 0) l[j] = 0;
    }
    return l;
  }

  static double det(double[][] a) {
    int n = a.length;
    double d = 1;
    for (int c = 0; c < n; c++) {
      int p = c;
      for (int r = c + 1; r < n; r++)
        if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
      if (Math.abs(a[p][c]) < 1e-12) return 0;
      if (p != c) {
        double[] t = a[p]; a[p] = a[c]; a[c] = t;
        d = -d;
      }
      d *= a[c][c];
      for (int r = c + 1; r < n; r++) {
        double f = a[r][c] / a[c][c];
        for (int cc = c; cc < n; cc++)
          a[r][cc] -= f * a[c][cc];
      }
    }
    return d;
  }

  static double dot(double[] a, double[] b) {
    double s = 0;
    for (int i = 0; i < a.length; i++)
      s += a[i] * b[i];
    return s;
  }

  static List<int[]> subsets(int n, int m) {
    List<int[]> res = new ArrayList<>();
    int[] s = new int[m];
    for (int i = 0; i < m; i++) s[i] = i;
    while (true) {
      res.add(s.clone());
      int i = m - 1;
      while (i >= 0 && s[i] == n - m + i) i--;
      if (i < 0) return res;
      s[i]++;
      for (int j = i + 1; j < m; j++) s[j] = s[j - 1] + 1;
    }
  }
}
