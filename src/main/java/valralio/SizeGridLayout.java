/*
 * Lays out a container as a grid of equal cells, placing each child over the cells named in the
 * SizeGridConstraints it was added with. Inside that area each child shrinks to its preferred size
 * according to its alignment codes. Constraints live in a table keyed by component, so every child
 * must be added with a constraints object before layout or size queries. Minimum and preferred
 * sizes take the largest per-cell need of any child times the grid size. Row and column counts can
 * change after construction and are read at each layout.
 */
package valralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Hashtable;

public class SizeGridLayout implements LayoutManager2, Serializable {

  int rows, cols;
  Hashtable comptable;

  public SizeGridLayout() {
    this(1,1);
  }

  public SizeGridLayout(int _rows, int _cols) {
    comptable = new Hashtable();
    rows = _rows;
    cols = _cols;
  }

  /**
   * Ignored, so a component added only by name has no constraints in the table.
   */
  public void addLayoutComponent(String name, Component comp) {
  }

  public void addLayoutComponent(Component comp, Object sgcObj) {
    synchronized (comp.getTreeLock()) {
      comptable.put(comp,sgcObj);
    }
  }

  public int getCols() {
    return cols;
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  public int getRows() {
    return rows;
  }

  public void invalidateLayout(Container target) {
  }

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int top = insets.top;
      int bottom = target.getSize().height - insets.bottom;
      int left = insets.left;
      // Cell sizes are integer divisions floored at 1, so leftover pixels stay unused: 205 pixels
      // across 4 columns gives cells of 51 and one spare pixel.
      int cellwidth = (target.getSize().width - insets.right - left) / cols;
      if (cellwidth < 1)
	cellwidth = 1;
      int cellheight = (bottom - top) / rows;
      if (cellheight < 1)
	cellheight = 1;
      for (int i = 0; i < target.getComponentCount(); ++i) {
	Component component = target.getComponent(i);
	SizeGridConstraints gridCons = (SizeGridConstraints) comptable.get(component);
	Dimension componentSize = component.getPreferredSize();
	// Example: cellwidth 50, x 1, span 2, el 5 and er 5 give x = 55 and width 90.
	int x = left + cellwidth * gridCons.x + gridCons.el;
	int y = top + cellheight * gridCons.y + gridCons.et;
	int width = cellwidth * gridCons.width - gridCons.el - gridCons.er;
	int height = cellheight * gridCons.height - gridCons.et - gridCons.eb;
	// Alignment applies only when the area is larger than the preferred size; otherwise, and for
	// HFILL, VFILL or other codes, the child gets the whole area.
	if (width > componentSize.width) {
	  switch (gridCons.halig) {
	    case SizeGridConstraints.RIGHT: {
	      width = componentSize.width;
	      break;
	    }
	    case SizeGridConstraints.HCENTRE: {
	      x += (width - componentSize.width) / 2;
	      width = componentSize.width;
	      break;
	    }
	    case SizeGridConstraints.LEFT: {
	      // With area 90 and preferred width 40, x moves right by 50.
	      x += width - componentSize.width;
	      width = componentSize.width;
	      break;
	    }
	  }
	}
	if (height > componentSize.height) {
	  switch (gridCons.valig) {
	    case SizeGridConstraints.TOP: {
	      height = componentSize.height;
	      break;
	    }
	    case SizeGridConstraints.VCENTRE: {
	      y += (height - componentSize.height) / 2;
	      height = componentSize.height;
	      break;
	    }
	    case SizeGridConstraints.BOTTOM: {
	      y += height - componentSize.height;
	      height = componentSize.height;
	      break;
	    }
	  }
	}
	component.setBounds(x, y, width, height);
      }
    } }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
  }

  public Dimension minimumLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      int maxcellwidth = 0;
      int maxcellheight = 0;
      int cellwidth = 0;
      int cellheight = 0;
      for (int i = 0; i < target.getComponentCount(); ++i) {
	Component component = target.getComponent(i);
	Dimension d = component.getMinimumSize();
	SizeGridConstraints gridCons = (SizeGridConstraints) comptable.get(component);
	// Per-cell need is the child's size plus margins divided by its span: 100 wide with margins 5
	// and 5 over 2 cells needs 55, rounded down.
	cellwidth = (d.width + gridCons.el + gridCons.er) / gridCons.width;
	if (cellwidth > maxcellwidth)
	  maxcellwidth = cellwidth;
	cellheight = (d.height + gridCons.et + gridCons.eb) / gridCons.height;
	if (cellheight > maxcellheight)
	  maxcellheight = cellheight;
      }
      // The result does not add the container's insets.
      return new Dimension(maxcellwidth * cols, maxcellheight * rows);
    } }

  /**
   * Same calculation as minimumLayoutSize, but from preferred sizes.
   */
  public Dimension preferredLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      int maxcellwidth = 0;
      int maxcellheight = 0;
      int cellwidth = 0;
      int cellheight = 0;
      for (int i = 0; i < target.getComponentCount(); ++i) {
	Component component = target.getComponent(i);
	Dimension d = component.getPreferredSize();
	SizeGridConstraints gridCons = (SizeGridConstraints) comptable.get(component);
	cellwidth = (d.width + gridCons.el + gridCons.er) / gridCons.width;
	if (cellwidth > maxcellwidth)
	  maxcellwidth = cellwidth;
	cellheight = (d.height + gridCons.et + gridCons.eb) / gridCons.height;
	if (cellheight > maxcellheight)
	  maxcellheight = cellheight;
      }
      return new Dimension(maxcellwidth * cols, maxcellheight * rows);
    } }

  public void removeLayoutComponent(Component comp) {
    synchronized (comp.getTreeLock()) {
      comptable.remove(comp);
    }
  }

  /**
   * Takes effect at the next layout; nothing is invalidated here.
   */
  public void setCols(int _cols) {
    cols = _cols;
  }

  public void setRows(int _rows) {
    rows = _rows;
  }

  public String toString() {
    return new String( getClass().getName() + "[rows=" + rows + ",cols=" +
		       cols + "]");
  }

}
