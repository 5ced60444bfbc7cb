/*
 * Extends JUNG's shape picking so that edge picks test the shapes from a MyEdgeShapeCreator when
 * one is set, and reports every miss to a PickFailListener. getVertex and getEdge each run a
 * lookup and then call nodeNotFound or linkNotFound when the result is null. With no listener set,
 * a miss passes silently. The creator and the listener are set after construction and are read on
 * every pick.
 */
package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.VisualizationServer;
import edu.uci.ics.jung.visualization.picking.ShapePickSupport;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Point2D;

import spade.lib.util.LinkObject;
import spade.lib.util.WeightedObject;

/**
* Picks edges on the (possibly curved) shapes drawn by MyEdgeRenderer and
* informs a PickFailListener when no node or no edge is found at the
* mouse position.
*/
public class MyShapePickSupport<V,E> extends ShapePickSupport<V,E> {
  /**
   * Null until setEdgeShapeCreator is called; while it is null, getEdge uses the inherited shape
   * test.
   */
  protected MyEdgeShapeCreator<WeightedObject,LinkObject> edgeShapeCreator=null;
  protected PickFailListener pickFailListener=null;

  public MyShapePickSupport(VisualizationServer<V,E> vv) {
    super(vv);
  }

  public void setEdgeShapeCreator(MyEdgeShapeCreator<WeightedObject,LinkObject> edgeShapeCreator) {
    this.edgeShapeCreator=edgeShapeCreator;
  }

  public void setPickFailListener(PickFailListener pickFailListener) {
    this.pickFailListener=pickFailListener;
  }

  @Override
  public V getVertex(Layout<V,E> layout, double x, double y) {
    V v=super.getVertex(layout,x,y);
    if (v==null && pickFailListener!=null)
      pickFailListener.nodeNotFound();
    return v;
  }

  @Override
  public E getEdge(Layout<V,E> layout, double x, double y) {
    E found=null;
    if (edgeShapeCreator==null)
      found=super.getEdge(layout,x,y);
    else {
      // the creator gives shapes in layout-transformed coordinates; the view transform is applied when drawn
      Point2D p=vv.getRenderContext().getMultiLayerTransformer().inverseTransform(Layer.VIEW,new Point2D.Double(x,y));
      // Widens the edge outline to at least 4 pixels so thin lines can still be hit; with pickSize
      // 2 the band is 4 wide, 2 on each side of the line.
      BasicStroke pickStroke=new BasicStroke(Math.max(pickSize,4));
      // The first edge whose widened shape contains the point wins, so where edges overlap, the
      // iteration order of getFilteredEdges decides.
      for (E e:getFilteredEdges(layout)) {
        Shape shape=((MyEdgeShapeCreator)edgeShapeCreator).createEdgeShape(vv.getRenderContext(),layout,e);
        if (shape!=null && pickStroke.createStrokedShape(shape).contains(p)) {
          found=e;
          break;
        }
      }
    }
    // Reached from both branches, so the listener hears of a miss whichever shape test ran.
    if (found==null && pickFailListener!=null)
      pickFailListener.linkNotFound();
    return found;
  }
}
