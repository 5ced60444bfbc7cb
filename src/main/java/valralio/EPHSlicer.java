/*
 * Loads a linear model from a token stream and cuts two-dimensional sections through its feasible
 * region. open reads the inequality coefficients A and b and a table of points, then derives
 * per-column ranges, a start point and starting fixed values. prepare picks two columns as axes,
 * adds four box rows around them and orders all rows by the angle of their normals. calcSlices
 * fixes every other column at critVal and clips the box corner against each row in that order,
 * giving one vertex list per slice. Calls must go open, then prepare, then calcSlices; prepare
 * must run again after open or reset.
 */
package valralio;

import java.io.IOException;
import java.io.Reader;

public class EPHSlicer {
  public int critCount() {
    return numCritOEP;
  }

  public boolean isEmpty() {
    return empty;
  }

  public boolean isPrepared() {
    return prepared;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /**
   * Returns a new two-element array {critMin[i], critMax[i]}, so writing to it does not change the
   * stored range.
   */
  public double[] getRangeZ(int i) {
    double[] range = new double[2];
    range[0] = critMin[i];
    range[1] = critMax[i];
    return range;
  }

  /**
   * Puts the point chosen in open into critVal; prepare later clamps these values into [critMin,
   * critMax].
   */
  public void moveToEff() {
    for (int i = 0; i < numCritOEP; i++)
      critVal[i] = pointOEP[i];
  }

  /**
   * The loops still use the old numCritOEP and numSlices, so they must run before those counts are
   * zeroed.
   */
  public void reset() {
    int i;
    critDirs = null;
    critVal = null;
    critMin = null;
    critMax = null;
    pointOEP = null;
    critTopBound = null;
    critBottomBound = null;
    for (i = 0; i < numCritOEP; i++)
      critNames[i] = null;
    critNames = null;

    for (i = 0; i < numCritOEP; i++)
      A[i] = null;
    A = null;

    b = null;
    weight = null;
    sort = null;
    rs = null;
    for (i = 0; i < numSlices; i++)
      slices[i] = null;
    slices = null;
    numPointsOEP = 0;
    numIneqOEP = 0;
    numCritOEP = 0;
    numAllIneq = 0;
    numSlices = 0;

    empty = true;
    prepared = false;
  }

  public EPHSlicer() {
    numCritOEP = 0;
    numIneqOEP = 0;
    critNames = null;
    critMin = null;
    critMax = null;
    critTopBound = null;
    critBottomBound = null;
    critVal = null;
    numPointsOEP = 0;
    numAllIneq = 0;
    weight = null;
    sort = null;
    rs = null;
    numSlices = 0;
    slices = null;
    pointOEP = null;
    empty = true;
    prepared = false;
  }

  /**
   * Returns 1 if the first token is not "Model" (case ignored) and 0 on success. A model that was
   * already loaded is discarded even when the header check then fails. Bad numbers throw
   * NumberFormatException.
   */
  public int open(Reader r) throws IOException {
    int bestNum = 0, bestRank = 0;
    SETTokenizer st = new SETTokenizer(r);
    if (!empty) {
      reset();
    }
    if (!(st.nextToken().equalsIgnoreCase("Model")))
      return 1;
    numCritOEP = Integer.parseInt(st.nextToken());
    numIneqOEP = Integer.parseInt(st.nextToken());
    st.nextToken();
    numPointsOEP = Integer.parseInt(st.nextToken());
    st.nextToken();
    st.nextToken();
    st.nextToken();
    st.nextToken();
    st.nextToken();
    // Four extra rows at indices numIneqOEP to numIneqOEP+3 are kept for the axis box that prepare
    // builds.
    numAllIneq = numIneqOEP + 4;
    critDirs = new int[numCritOEP];
    st.nextToken();
    // Each character of the direction token has '1' subtracted from it, so '1' gives 0 and '2'
    // gives 1. The token needs at least numCritOEP characters.
    for (int i = 0; i < numCritOEP; i++)
      critDirs[i] = (int) st.token.charAt(i) - 0x31;

    critNames = new String[numCritOEP];
    for (int i = 0; i < numCritOEP; i++)
      critNames[i] = st.nextToken();

    // A is indexed A[criterion][row]; only the first numIneqOEP rows come from input.
    A = new double[numCritOEP][numAllIneq];
    for (int i = 0; i < numCritOEP; i++)
      for (int j = 0; j < numIneqOEP; j++)
        A[i][j] = Double.valueOf(st.nextToken()).doubleValue();

    b = new double[numAllIneq];
    for (int i = 0; i < numIneqOEP; i++)
      b[i] = Double.valueOf(st.nextToken()).doubleValue();

    // These tokens are read and discarded.
    for (int i = 0; i < numIneqOEP; i++) {
      st.nextToken();
    }

    critVal = new double[numCritOEP];
    critMin = new double[numCritOEP];
    critMax = new double[numCritOEP];
    critTopBound = new double[numCritOEP];
    critBottomBound = new double[numCritOEP];
    pointOEP = new double[numCritOEP];

    // z[i][j] is criterion i of point j.
    double z[][] = new double[numCritOEP][numPointsOEP];
    for (int i = 0; i < numCritOEP; i++)
      for (int j = 0; j < numPointsOEP; j++) {
        z[i][j] = Double.valueOf(st.nextToken()).doubleValue();
        if (j == 0)
          critTopBound[i] = critBottomBound[i] = critMin[i] = critMax[i] = z[i][j];
        else {
          // A value cannot be below the bottom and above the top at once, so the else-if misses no
          // update.
          if (z[i][j] < critBottomBound[i])
            critBottomBound[i] = critMin[i] = z[i][j];
          else if (z[i][j] > critTopBound[i])
            critTopBound[i] = critMax[i] = z[i][j];
        }
      }

    // pick the point with the most interior values among the first three criteria
    for (int j = 0, bestRank1 = 0; j < numPointsOEP; j++, bestRank1 = 0) {
      for (int i = 0; i < Math.min(numCritOEP, 3); i++)
        if ((z[i][j] != critMin[i]) && (z[i][j] != critMax[i]))
          bestRank1++;
      // Each later criterion at its minimum adds 10, which outweighs the at most 3 from the first
      // loop. For example, two interior values plus one later minimum score 12. Because the test
      // is strict, the earliest point wins a tie.
      for (int i = 3; i < numCritOEP; i++)
        if (z[i][j] == critMin[i])
          bestRank1 += 10;
      if (j == 0 || bestRank1 > bestRank) {
        bestRank = bestRank1;
        bestNum = j;
      }
    }

    for (int i = 0; i < numCritOEP; i++)
      pointOEP[i] = z[i][bestNum];

    // A zero-width range is widened by 0.1: downward for direction 0, otherwise upward. For
    // example, a constant 5 with direction 0 becomes [4.9, 5].
    for (int i = 0; i < numCritOEP; i++) {
      if (critMin[i] == critMax[i]) {
        if (critDirs[i] == 0) {
          critMin[i] -= 0.1;
          critBottomBound[i] -= 0.1;
        } else {
          critMax[i] += 0.1;
          critTopBound[i] += 0.1;
        }
      }
    }

    for (int i = 0; i < numCritOEP; i++)
      critVal[i] = critMin[i];

    weight = new double[numAllIneq];
    // sort has one slot less than the row count because the starting box row never enters it.
    sort = new int[numAllIneq - 1];
    rs = new double[numAllIneq];

    // e1 is the zero threshold for coefficients and determinants. e3 times D is the feasibility
    // tolerance.
    e2 = 0.0D;
    e1 = 0.0D;
    e3 = 1E-11D;

    for (int i = 0; i < numCritOEP; i++)
      z[i] = null;
    z = null;
    bounds = new DoublePoint[4];
    for (int i = 0; i < 4; i++)
      bounds[i] = new DoublePoint();
    prepared = false;
    empty = false;
    return 0;
  }

  public void prepare(int idx_x, int idx_y) {
    // Narrows min and max to the loaded bounds and moves each fixed value into [min, max].
    for (int i = 0; i < numCritOEP; i++) {
      if (critMin[i] < critBottomBound[i]) {
        critMin[i] = critBottomBound[i];
      }
      if (critMax[i] > critTopBound[i]) {
        critMax[i] = critTopBound[i];
      }
      if (critVal[i] < critMin[i]) {
        critVal[i] = critMin[i];
      }
      if (critVal[i] > critMax[i]) {
        critVal[i] = critMax[i];
      }
    }

    x = idx_x;
    y = idx_y;
    double dx = critMax[x] - critMin[x];
    double dy = critMax[y] - critMin[y];
    // D, the larger axis span, scales the tolerances and the reach check in calcOneSlice.
    D = dx > dy ? dx : dy;
    // quad picks the box corner where the walk starts: direction 1 on x means maxX, and direction
    // 1 on y means maxY. For example, x direction 1 and y direction 0 give quad 1, the corner
    // (maxX, minY).
    if (critDirs[x] == 1)
      if (critDirs[y] == 1)
        quad = 2;
      else
        quad = 1;
    else
      if (critDirs[y] == 1)
        quad = 3;
      else
        quad = 0;

    // Box rows are cleared for all criteria because an earlier prepare may have used other axes.
    for (int i = 0; i < numCritOEP; i++)
      for (int j = numIneqOEP; j < numAllIneq; j++)
        A[i][j] = 0.0D;
    // Each row is read as A[x][i]*px + A[y][i]*py <= rs[i]. This one becomes -py <= -minY, that is
    // py >= minY. Corner bounds[k] lies on box rows k and k-1 (mod 4).
    A[y][numIneqOEP] = -1.0D;
    b[numIneqOEP] = critMin[y];
    bounds[0].x = critMin[x];
    bounds[0].y = critMin[y];

    // px <= maxX.
    A[x][numIneqOEP + 1] = 1.0D;
    b[numIneqOEP + 1] = -critMax[x];
    bounds[1].x = critMax[x];
    bounds[1].y = critMin[y];

    // py <= maxY.
    A[y][numIneqOEP + 2] = 1.0D;
    b[numIneqOEP + 2] = -critMax[y];
    bounds[2].x = critMax[x];
    bounds[2].y = critMax[y];

    // px >= minX.
    A[x][numIneqOEP + 3] = -1.0D;
    b[numIneqOEP + 3] = critMin[x];
    bounds[3].x = critMin[x];
    bounds[3].y = critMax[y];

    // calcWeight needs quad set, and sorting reads the weights, so this order is required.
    calcWeight();
    sorting();
    prepared = true;
  }
 
  /**
   * z null gives one slice at the current critVal. Otherwise each z value is written into
   * critVal[z_num] in turn and the saved value is restored afterwards. A negative z_num leaves
   * critVal unchanged for every slice. An infeasible slice stays a null entry, and the returned
   * array is replaced on the next call.
   */
  public DoublePoint[][] calcSlices(int z_num, double z[]) {
    if (!prepared)
      return null;
    for (int i = 0; i < numSlices; i++)
      slices[i] = null;
    slices = null;
    numSlices = z == null ? 1 : z.length;
    slices = new DoublePoint[numSlices][];
    double z_val = 0.0D;
    if (z_num >= 0)
      z_val = critVal[z_num];
    for (int i = 0; i < numSlices; i++) {
      slices[i] = null;
    }

    for (int i = 0; i < numSlices; i++) {
      if (z_num >= 0 && z != null)
        critVal[z_num] = z[i];
      calcRightSide();
      calcOneSlice(i);
    }

    if (z_num >= 0)
      critVal[z_num] = z_val;
    return slices;
  }

  /**
   * Does the clamping and box setup of prepare, then builds hslices slices, all at the current
   * critVal. Returns null when hslices < 1 and never sets prepared.
   */
  private DoublePoint[][] CalcSlices(int idx_x, int idx_y, int z_num, int hslices) {
    double z_interv;
    for (int i = 0; i < numCritOEP; i++) {
      if (critMin[i] < critBottomBound[i]) {
        critMin[i] = critBottomBound[i];
      }
      if (critMax[i] > critTopBound[i]) {
        critMax[i] = critTopBound[i];
      }
      if (critVal[i] < critMin[i]) {
        critVal[i] = critMin[i];
      }
      if (critVal[i] > critMax[i]) {
        critVal[i] = critMax[i];
      }
    }

    for (int i = 0; i < numSlices; i++)
      slices[i] = null;
    slices = null;

    if (hslices < 1)
      return slices;

    numSlices = hslices;
    slices = new DoublePoint[numSlices][];

    x = idx_x;
    y = idx_y;
    double dx = critMax[x] - critMin[x];
    double dy = critMax[y] - critMin[y];
    double z_val;
    if(z_num >= 0) {
      z_interv = (critMax[z_num] - critMin[z_num]) / (double) hslices;
      z_val = critVal[z_num];
    }

    D = dx > dy ? dx : dy;
    for (int i = 0; i < numSlices; i++)
      slices[i] = null;
    if (critDirs[x] == 1)
      if (critDirs[y] == 1)
        quad = 2;
      else
        quad = 1;
    else if (critDirs[y] == 1)
      quad = 3;
    else
      quad = 0;

    for (int i = 0; i < numCritOEP; i++)
      for (int j = numIneqOEP; j < numAllIneq; j++)
        A[i][j] = 0.0D;
    A[y][numIneqOEP] = -1.0D;
    b[numIneqOEP] = critMin[y];
    bounds[0].x = critMin[x];
    bounds[0].y = critMin[y];

    A[x][numIneqOEP + 1] = 1.0D;
    b[numIneqOEP + 1] = -critMax[x];
    bounds[1].x = critMax[x];
    bounds[1].y = critMin[y];

    A[y][numIneqOEP + 2] = 1.0D;
    b[numIneqOEP + 2] = -critMax[y];
    bounds[2].x = critMax[x];
    bounds[2].y = critMax[y];

    A[x][numIneqOEP + 3] = -1.0D;
    b[numIneqOEP + 3] = critMin[x];
    bounds[3].x = critMin[x];
    bounds[3].y = critMax[y];
    
    calcWeight();
    sorting();
    for (int i = 0; i < hslices; i++) {
      calcRightSide();
      calcOneSlice(i);
    }

    return slices;
  }

  private void calcOneSlice(int idx_i) {
    WorkingArray w = new WorkingArray();

    // Entries from numEssIneq on have no x or y term. A right side among them that is negative
    // beyond e3*D leaves the slice null.
    for (int i = numEssIneq; i < numAllIneq - 1; i++)
      if (rs[sort[i]] < -e3 * D)
        return;

    // The walk starts at corner bounds[quad], tagged with its box row numIneqOEP+quad.
    w.Reset();
    w.PutBottom(new ItemWA(bounds[quad].x, bounds[quad].y,
        numIneqOEP + quad));
    // For each row in angular order, trailing vertices that violate it are taken away until one
    // that satisfies it remains. If none remain, the slice stays null.
    for (int i = 0; i < numEssIneq; i++) {
      ItemWA item;
      do {
        item = w.GetBottom();
        if (item == null)
          return;
      }
      while (isSatisfy(item.p, sort[i]) == 0);
      // Status 1 means the vertex lies on the new row, so it is retagged. Status 2 means it is
      // strictly inside, so the line of item.iq is intersected with the new row.
      int status = isSatisfy(item.p, sort[i]);
      if (status == 1) {
        item.iq = sort[i];
      } else {
        // Cramer's rule. For rows px <= 4 (coefficients 1,0) and py <= 3 (0,1): Delta = 1, dx = 4,
        // dy = 3, so the new vertex is (4,3).
        double Delta = A[x][item.iq] * A[y][sort[i]] - A[y][item.iq] * A[x][sort[i]];
        double dx = A[y][sort[i]] * rs[item.iq] - A[y][item.iq] * rs[sort[i]];
        double dy = A[x][item.iq] * rs[sort[i]] - A[x][sort[i]] * rs[item.iq];
        // The intersection is kept only if it lies within D beyond the current vertex on both
        // axes, compared in Delta-scaled form, and the determinant exceeds e1. Otherwise only the
        // old vertex goes back.
        if ((dx <= (D + item.p.x) * Delta) && (dy <= (D + item.p.y) * Delta) &&
            (abs(Delta) > e1)) {
          w.PutBottom(item);
          item = new ItemWA(dx / Delta, dy / Delta, sort[i]);
        }
      }
      w.PutBottom(item);
    }
    // The array is filled from its end as items are taken, so it holds them in reverse order of
    // retrieval.
    slices[idx_i] = new DoublePoint[w.Length()];

    for (int i = slices[idx_i].length - 1; i >= 0; i--) {
      ItemWA item = w.GetBottom();
      slices[idx_i][i] = new DoublePoint();
      slices[idx_i][i].x = item.p.x;
      slices[idx_i][i].y = item.p.y;
    }
  }

  /**
   * rs[i] = -b[i] minus critVal[j]*A[j][i] for every non-axis j, which reduces each row to a
   * constraint in px and py only. Box rows have zero non-axis coefficients, so their rs stays -b.
   */
  private void calcRightSide() {
    for (int i = 0; i < numAllIneq; i++) {
      rs[i] = -b[i];
      for (int j = 0; j < numCritOEP; j++)
        if (j != x)
          if (j != y) {
            double z_tmp = critVal[j];
            rs[i] -= z_tmp * A[j][i];
          }
    }
  }

  /**
   * Returns 0 if the point violates the row by more than e3*D, 2 if it is inside by more than
   * that, and 1 within the band, on the line.
   */
  private int isSatisfy(DoublePoint p, int i) {
    double ip = A[x][i] * p.x + A[y][i] * p.y - rs[i];
    if (ip > e3 * D)
      return 0;
    return ip < -e3 * D ? 2 : 1;
  }

  public double abs(double d)
  {
    return d >= 0.0D ? d : -d;
  }

  /**
   * Direction cosine of (x, y); a zero vector gives NaN.
   */
  public double VectCos(double x, double y)
  {
    return x / Math.sqrt(x * x + y * y);
  }

  public double VectSin(double x, double y)
  {
    return y / Math.sqrt(x * x + y * y);
  }

  /**
   * Half-open quadrants counted counterclockwise: the positive x axis gives 0, positive y gives 1,
   * negative x gives 2, and negative y and the origin give 3.
   */
  private int Quadrant(double a, double b)
  {
    if ((a > 0.0D) && (b >= 0.0D))
      return 0;
    if ((a <= 0.0D) && (b > 0.0D))
      return 1;
    return (a < 0.0D) && (b <= 0.0D) ? 2 : 3;
  }

  /**
   * A weight is the normal's quadrant rotated by table[quad], plus an offset in [0,1) that grows
   * with the angle, so the order sweeps counterclockwise from the starting row. For quad 0, box
   * rows +1, +2 and +3 get weights 0, 1 and 2.
   */
  private void calcWeight() {
    int table[][] = {
      {0, 1, 2, 3},
      {3, 0, 1, 2},
      {2, 3, 0, 1},
      {1, 2, 3, 0}
    };

    // Starts one below the row count to leave out the starting row. Each row with no x or y
    // coefficient lowers it and goes into the tail of sort.
    numEssIneq = numAllIneq - 1;
    for (int i = 0; i < numAllIneq; i++) {
      if ((abs(A[x][i]) <= e1) && (abs(A[y][i]) <= e1)) {
        numEssIneq--;
        sort[numEssIneq] = i;
        weight[i] = -1D;
      }
      else if (i != numIneqOEP + quad) {
        weight[i] = 0.0D;
        switch (Quadrant(A[x][i], A[y][i])) {
          case 0:
            weight[i] += VectSin(A[x][i], A[y][i]);
            weight[i] += table[quad][0];
            break;

          case 1:
            weight[i] -= VectCos(A[x][i], A[y][i]);
            weight[i] += table[quad][1];
            break;

          case 2:
            weight[i] -= VectSin(A[x][i], A[y][i]);
            weight[i] += table[quad][2];
            break;

          case 3:
            weight[i] += VectCos(A[x][i], A[y][i]);
            weight[i] += table[quad][3];
            break;
        }
      }
    }

    // The starting row is marked -1 so that sorting skips it.
    weight[numIneqOEP + quad] = -1D;
  }

  /**
   * Insertion sort of row indices into sort[0..] by ascending weight, skipping weight -1. Because
   * of >=, equal weights keep their index order.
   */
  private void sorting() {
    int len_s = 0;
    int len = 1;
    for (int i = 0; i < numEssIneq; i++)
      sort[i] = 0;

    while (weight[len_s] == -1.0D)
      len_s++;

    sort[0] = len_s;
    for (int i = len_s + 1; i < numAllIneq; i++) {
      if (weight[i] == -1D)
        continue;
      int ins;
      for (ins = 0; (ins < len) && (weight[i] >= weight[sort[ins]]); ins++);
      for (int j = len; j > ins; j--)
        sort[j] = sort[j - 1];

      sort[ins] = i;
      len++;
    }
  }

  private int numCritOEP;
  private int numIneqOEP;
  private int numPointsOEP;
  private int numAllIneq;
  /**
   * Number of leading sort entries that have an x or y coefficient.
   */
  private int numEssIneq;
  private int x;
  private int y;
  /**
   * Right sides of the two-dimensional constraints for the current fixed values.
   */
  private double rs[];
  private int sort[];
  private double weight[];
  private int numSlices;
  /**
   * Index 0-3 of the start corner in bounds.
   */
  private int quad;
  private double D;
  private double e1;
  private double e2;
  private double e3;
  /**
   * Coefficients indexed [criterion][row].
   */
  private double A[][] = null;
  private double b[] = null;
  private double norm[];
  private DoublePoint bounds[];
  /**
   * One vertex array per slice, or null where the slice is empty.
   */
  public DoublePoint slices[][];

  public String critNames[];
  private double pointOEP[];
  public double critVal[];
  public double critMin[];
  public double critMax[];
  public double critTopBound[];
  public double critBottomBound[];
  public int critDirs[];
  private boolean empty;
  private boolean prepared;
}
