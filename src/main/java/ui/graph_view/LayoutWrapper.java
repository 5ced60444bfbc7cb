/*
 * Presents the wrapped layout's node positions scaled to the drawing component's current size,
 * delegating every other Layout method unchanged. The scale factor is the smaller of the width and
 * height ratios of current to original component size, set in the constructor and recomputed on
 * each resize through the listener the constructor registers; apply multiplies by it and
 * setLocation divides by it. For an original 800x600 and a current 400x450 the factor is min(0.5,
 * 0.75) = 0.5, so a stored (200,100) is shown at (100,50).
 */
package ui.graph_view;

import com.google.common.base.Function;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Point2D;

/**
 * Provides the same locations ("layout") of the nodes as they have in the
 * wrapped graph layout, but scaled to the actual size of the graph drawer
 * component.
 */
public class LayoutWrapper<WeightedObject,LinkObject>
implements Layout<WeightedObject,LinkObject>, ComponentListener{
  /**
   * The wrapped graph layout
   */
  public Layout<WeightedObject,LinkObject> graphLayout =null;
  /**
   * The component using the graph layout
   */
  public Component graphDrawer=null;
  /** 
   * The original size of the drawing component.
  */
  public Dimension origGraphSize=null;
  /**
   * The factor of scaling the locations
   */
  protected double scaleFactor=1;
  
  public LayoutWrapper(Layout<WeightedObject,LinkObject> graphLayout,
          Component graphDrawer, Dimension origComponentSize) {
    this.graphLayout =graphLayout;
    this.graphDrawer=graphDrawer;
    this.origGraphSize=origComponentSize;
    Dimension graphSize=graphDrawer.getSize();
    // origComponentSize must be non-null here: equals then returns false and reading its width
    // throws NullPointerException.
    scaleFactor=(graphSize.equals(origComponentSize))?1:
        Math.min(1.0 * graphSize.width / origComponentSize.width,
                1.0 * graphSize.height / origComponentSize.height);
    // Without this registration componentResized never runs and the factor stays at its initial
    // value.
    graphDrawer.addComponentListener(this);
  }
  
  public Layout<WeightedObject, LinkObject> getWrappedGraphLayout() {
    return graphLayout;
  }
  @Override
  public Graph<WeightedObject, LinkObject> getGraph() {
    return graphLayout.getGraph();
  }
  @Override
  public void setGraph(Graph<WeightedObject, LinkObject> graph) {
    graphLayout.setGraph(graph);
  }
  @Override
  public Dimension getSize() {
    // Returns the wrapped layout's unscaled size, not the drawer's size.
    return graphLayout.getSize();
  }
  @Override
  public void setSize(Dimension size) {
    graphLayout.setSize(size);
  }
  @Override
  public void setInitializer(Function<WeightedObject, Point2D> initializer) {
    graphLayout.setInitializer(initializer);
  }
  @Override
  public void initialize() {
    graphLayout.initialize();
  }
  @Override
  public void reset() {
    graphLayout.reset();
  }
  @Override
  public void lock(WeightedObject v, boolean state) {
    graphLayout.lock(v, state);
  }
  @Override
  public boolean isLocked(WeightedObject v) {
    return graphLayout.isLocked(v);
  }
  @Override
  public void setLocation(WeightedObject v, Point2D location) {
    // The location is in displayed (scaled) coordinates and is converted back to the wrapped layout's coordinates.
    if (scaleFactor!=1 && location!=null)
      location=new Point2D.Double(location.getX() / scaleFactor, location.getY() / scaleFactor);
    graphLayout.setLocation(v, location);
  }

  @Override
  public Point2D apply(WeightedObject v) {
    // A factor of exactly 1 skips the multiplication and passes the wrapped result through.
    if (scaleFactor==1)
      return graphLayout.apply(v);
    Point2D pt=graphLayout.apply(v);
    if (pt==null)
      return null;
    if (scaleFactor==1)
      return pt;
    // Returns a new point, so the wrapped layout's stored location is not altered by callers
    // changing the result.
    return new Point2D.Double(pt.getX() * scaleFactor, pt.getY() * scaleFactor);
  }
  
  @Override
  public void componentResized(ComponentEvent e) {
    // With no baseline yet, the first resize only records the current size as the baseline; the
    // factor is left unchanged.
    if (origGraphSize==null)
      origGraphSize=graphDrawer.getSize();
    else {
      Dimension size=graphDrawer.getSize();
      if (size!=null)
        scaleFactor=(size.equals(origGraphSize))?1:
          Math.min(1.0 * size.width / origGraphSize.width,
                  1.0 * size.height / origGraphSize.height);
    }
  }

  @Override
  public void componentMoved(ComponentEvent e) {}
  @Override
  public void componentShown(ComponentEvent e) {}
  @Override
  public void componentHidden(ComponentEvent e) {}

}
