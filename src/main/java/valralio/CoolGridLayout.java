/*
 * Lays out a container's components in a grid, row by row, working out column widths and row
 * heights separately through sizes and then placing each component in its cell. preferred gives
 * the largest preferred size for each column or row. sizes uses that only for cells that have
 * neither a fixed size nor weights. rowCount derives the number of rows from the component count
 * when rows is 0. preferredLayoutSize adds fixed or preferred sizes plus gaps, and
 * minimumLayoutSize returns the same.
 */
package valralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Grid filled row by row. With rows 0 there are as many rows as the components need. A column
 * (row) with a fixed size above 0 gets that size; the others share the remaining space by their
 * weights. Without weights, columns (rows) take the largest preferred size of their cells.
 */
public class CoolGridLayout implements LayoutManager {

  int rows, cols, hgap, vgap;
  double[] rowWeights, colWeights;
  int[] rowHeights, colWidths;

  public CoolGridLayout(int rows, int cols, double[] rowWeights, double[] colWeights,
                        int hgap, int vgap, int[] rowHeights, int[] colWidths) {
    this.rows = rows;
    this.cols = cols;
    this.rowWeights = rowWeights;
    this.colWeights = colWeights;
    this.hgap = hgap;
    this.vgap = vgap;
    this.rowHeights = rowHeights;
    this.colWidths = colWidths;
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  int rowCount(Container parent) {
    // Ceiling division: 7 components in 3 columns give (7 + 2) / 3 = 3 rows. cols must be above 0.
    return rows > 0 ? rows : (parent.getComponentCount() + cols - 1) / cols;
  }

  /** Largest preferred width of each column (row == false) or height of each row. */
  int[] preferred(Container parent, boolean row) {
    int[] p = new int[row ? rowCount(parent) : cols];
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Dimension d = parent.getComponent(i).getPreferredSize();
      // Component i sits in row i / cols and column i % cols; with cols 3, component 4 is in row
      // 1, column 1.
      int k = row ? i / cols : i % cols;
      // When rows is fixed, components beyond rows * cols fall outside the array and are left out
      // of the preferred sizes.
      if (k < p.length)
        p[k] = Math.max(p[k], row ? d.height : d.width);
    }
    return p;
  }

  int[] sizes(int total, int gap, double[] weights, int[] fixed, int[] pref) {
    int n = pref.length;
    int[] s = new int[n];
    // Space left for the non-fixed cells after the gaps between n cells; the loop also subtracts
    // the fixed sizes.
    int rest = total - gap * (n - 1);
    double w = 0;
    for (int i = 0; i < n; i++) {
      if (fixed != null && fixed[i] > 0) {
        s[i] = fixed[i];
        rest -= fixed[i];
      } else if (weights != null)
        w += weights[i];
      else
        s[i] = pref[i];
    }
    // Weights are shared only once their total is known. Rest 300 with weights 1 and 2 gives 100
    // and 200, and truncation to int can leave a few pixels unused. When weights are given but all
    // are 0, the non-fixed cells keep size 0.
    if (weights != null && w > 0)
      for (int i = 0; i < n; i++)
        if (fixed == null || fixed[i] <= 0)
          s[i] = (int) (rest * weights[i] / w);
    return s;
  }

  public void layoutContainer(Container parent) {
    // Holding the tree lock keeps the component list from changing while cells are assigned.
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      Dimension d = parent.getSize();
      int[] w = sizes(d.width - in.left - in.right, hgap, colWeights, colWidths, preferred(parent, false));
      int[] h = sizes(d.height - in.top - in.bottom, vgap, rowWeights, rowHeights, preferred(parent, true));
      int y = in.top;
      for (int r = 0, i = 0; r < h.length; r++) {
        int x = in.left;
        // Components are placed in index order and the loop stops when they run out, so the last
        // row may be partly filled. Components past the last row keep their old bounds.
        for (int c = 0; c < cols && i < parent.getComponentCount(); c++, i++) {
          parent.getComponent(i).setBounds(x, y, w[c], h[r]);
          x += w[c] + hgap;
        }
        y += h[r] + vgap;
      }
    }
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    Dimension d = new Dimension(in.left + in.right, in.top + in.bottom);
    int[] w = preferred(parent, false), h = preferred(parent, true);
    for (int i = 0; i < w.length; i++)
      d.width += (colWidths != null && colWidths[i] > 0 ? colWidths[i] : w[i]) + hgap;
    for (int i = 0; i < h.length; i++)
      d.height += (rowHeights != null && rowHeights[i] > 0 ? rowHeights[i] : h[i]) + vgap;
    return d;
  }
}
