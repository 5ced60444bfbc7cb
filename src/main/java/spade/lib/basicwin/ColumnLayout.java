/*
 * Layout manager that stacks the visible children vertically with vgap between them. The preferred
 * size, also used as the minimum, is the widest child's width and the summed heights plus gaps and
 * insets.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* Places the components of a container one below the other, each stretched
* to the container's width and given its preferred height.
*/
public class ColumnLayout implements LayoutManager {
  protected int vgap=0;

  public ColumnLayout() {}

  public ColumnLayout(int vgap) { this.vgap=vgap; }

  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp) {}

  public Dimension preferredLayoutSize(Container parent) {
    Insets in=parent.getInsets();
    int w=0, h=0, n=0;
    for (Component c:parent.getComponents())
      if (c.isVisible()) {
        Dimension d=c.getPreferredSize();
        w=Math.max(w,d.width); h+=d.height; ++n;
      }
    // Gaps go only between components: three visible children of height 20 with vgap 5 need 70.
    if (n>1) h+=(n-1)*vgap;
    return new Dimension(w+in.left+in.right,h+in.top+in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets in=parent.getInsets();
    // Width comes from the container, not from the children, so narrower children are stretched;
    // children past the bottom are still placed at their preferred height, not shrunk.
    int w=parent.getWidth()-in.left-in.right, y=in.top;
    for (Component c:parent.getComponents())
      if (c.isVisible()) {
        int h=c.getPreferredSize().height;
        c.setBounds(in.left,y,w,h);
        y+=h+vgap;
      }
  }
}
