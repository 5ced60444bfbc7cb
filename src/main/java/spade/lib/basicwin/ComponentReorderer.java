/*
 * Lets the user reorder a container's children by dragging one onto another place. The constructor
 * registers for motion events only on the components present at that moment, so children added
 * later cannot be dragged. The first drag event records its source and attaches a mouse listener
 * to that component to catch the release. On release the new order is computed, the container is
 * refilled in that order, and orderChanged is set.
 */
package spade.lib.basicwin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
* Can change the order of components within a container, i.e., move a component
* by dragging it from one place to another
*/
public class ComponentReorderer implements MouseMotionListener, MouseListener {
  protected Container container=null;
  protected Component draggedComponent=null;
  protected boolean orderChanged=false;
  public ComponentReorderer (Container container) {
    this.container=container;
    for (int i=0; i<container.getComponentCount(); i++)
      container.getComponent(i).addMouseMotionListener(this);
  }
  
  public boolean isOrderChanged() {
    return orderChanged;
  }
  
  public Container getContainer() {
    return container;
  }
  
  public void mouseDragged(MouseEvent e) {
    // Later drag events of the same gesture are ignored until the release clears the field.
    if (draggedComponent==null) {
      draggedComponent = (Component)e.getSource();
      draggedComponent.addMouseListener(this);
    }
  }
  
  public void mouseReleased(MouseEvent e) {
    if (draggedComponent==null)
      return;
    // Detached at once, so a later release without a drag does nothing.
    draggedComponent.removeMouseListener(this);
    Point pt=container.getLocationOnScreen();
    // Screen coordinates are converted to the container's own; negative values mean the drop is
    // left of or above it.
    int x=e.getXOnScreen()-pt.x, y=e.getYOnScreen()-pt.y;
    Component targetComponent=container.getComponentAt(x,y);
    // a drop on the free space of the container is not a drop on a component
    if (targetComponent!=null && targetComponent.equals(container))
      targetComponent=null;
    // Dropping a component onto itself clears the drag and leaves the order unchanged.
    if (targetComponent!=null && draggedComponent.equals(targetComponent)) {
      draggedComponent=null;
      return;
    }
    Component c[]=container.getComponents();
    Component c2[]=new Component[c.length];
    if (targetComponent==null) {
      int k=0;
      // dropped before the container: put the component first, otherwise last
      if (x<0 || y<0)
        c2[k++]=draggedComponent;
      for (int i=0; i<c.length; i++)
        if (!c[i].equals(draggedComponent))
          c2[k++]=c[i];
      // The guard keeps the component from being placed twice: for A,B,C with B dropped before the
      // container, c2 is B,A,C and k is already 3.
      if (k<c.length)
        c2[k++]=draggedComponent;
    }
    else {
      int k=0;
      // The dragged component goes just before the target: for A,B,C with C dropped on A, the
      // result is C,A,B.
      for (int i=0; i<c.length; i++)
        if (!c[i].equals(draggedComponent)) {
          if (c[i].equals(targetComponent))
            c2[k++]=draggedComponent;
          c2[k++]=c[i];
        }
    }
    draggedComponent=null;
    // All children are removed and added back, because adding in the new order is how the order
    // changes.
    container.removeAll();
    container.invalidate();
    for (int i=0; i<c2.length; i++)
      container.add(c2[i]);
    container.validate();
    orderChanged=true;
  }
  
  public void mouseMoved(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
}
