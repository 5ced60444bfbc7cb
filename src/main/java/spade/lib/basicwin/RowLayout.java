/*
 * Lays out the visible components left to right, with hgap between them and vgap above and below,
 * each at its preferred width and the full inner height. The preferred size adds up the widths and
 * takes the tallest height; the minimum size equals it.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* Places the components of a container in a row, each with its preferred
* width and stretched to the container's height.
*/
public class RowLayout implements LayoutManager {
  protected int hgap=2, vgap=0;

  public RowLayout() {}

  public RowLayout(int hgap, int vgap) { this.hgap=hgap; this.vgap=vgap; }

  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp) {}

  public Dimension preferredLayoutSize(Container parent) {
    Insets in=parent.getInsets();
    int w=0, h=0, n=0;
    for (Component c:parent.getComponents())
      if (c.isVisible()) {
        Dimension d=c.getPreferredSize();
        h=Math.max(h,d.height); w+=d.width; ++n;
      }
    // Gaps go only between components: three components 50 wide give 150 + 2×2 = 154 with the
    // default gap.
    if (n>1) w+=(n-1)*hgap;
    return new Dimension(w+in.left+in.right,h+2*vgap+in.top+in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets in=parent.getInsets();
    // The height comes from the parent, not from the preferred heights; widths are not reduced
    // when the row is wider than the parent.
    int h=parent.getHeight()-in.top-in.bottom-2*vgap, x=in.left;
    for (Component c:parent.getComponents())
      if (c.isVisible()) {
        int w=c.getPreferredSize().width;
        c.setBounds(x,in.top+vgap,w,h);
        x+=w+hgap;
      }
  }
}
