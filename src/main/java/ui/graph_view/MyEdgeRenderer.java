package ui.graph_view;

import com.google.common.base.Function;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.renderers.BasicEdgeRenderer;
import edu.uci.ics.jung.visualization.transform.shape.GraphicsDecorator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

import spade.lib.util.LinkObject;
import spade.lib.util.WeightedObject;

/**
* A modified version of EdgeRenderer. It uses an edge shape
* creator that takes into account high curvature.
*/
public class MyEdgeRenderer extends BasicEdgeRenderer<WeightedObject, LinkObject> {
  /**
  * Modified EdgeShapeCreator
  */
  protected MyEdgeShapeCreator<WeightedObject, LinkObject> edgeShapeCreator=new MyEdgeShapeCreator();
  /**
  * Indicates whether to paint high-curvature arcs
  */
  public boolean highCurvature=false;
  /**
  * The id of the currently highlighted edge
  */
  protected String highlightedID=null;
  
  /**
  * Sets the id of the edge that must be highlighted (painted in two
  * colors). Usually, this edge was mouse-pointed by the user.
  */
  public void setHighlightedID(String highlightedID) {
    this.highlightedID=highlightedID;
  }

  /**
  * Paints the edge with its stroke and paint. The highlighted edge is
  * drawn with a wide line in the edge paint and a yellow line on top.
  */
  public void paintEdge(RenderContext<WeightedObject, LinkObject> rc,
                        Layout<WeightedObject, LinkObject> layout, LinkObject e) {
    if (e==null)
      return;
    // The stroke is fetched only as a visibility test. A null stroke means the edge is hidden, so
    // it is skipped even when highlighted.
    Function<? super LinkObject, Stroke> es=rc.getEdgeStrokeTransformer();
    Stroke stroke=es.apply(e);
    if (stroke==null)
      return;
    // Copied on every paint, so a change to highCurvature takes effect at the next repaint.
    edgeShapeCreator.highCurvature=highCurvature;
    Shape shape=edgeShapeCreator.createEdgeShape(rc, layout, e);
    if (shape==null)
      return;
    GraphicsDecorator g=rc.getGraphicsContext();
    // Saved here and restored at the end, so the following elements are not drawn with this edge's
    // stroke or paint.
    Stroke old_stroke=g.getStroke();
    Paint old_paint=g.getPaint();
    Paint paint=rc.getEdgeDrawPaintTransformer().apply(e);
    // A null highlightedID matches no edge. The 3 px line under the 2 px yellow one leaves a 0.5
    // px rim of the edge colour on each side.
    if (e.id.equals(highlightedID)) {
      g.setStroke(new BasicStroke(3.0f));
      g.setPaint(paint);
      g.draw(shape);
      g.setStroke(new BasicStroke(2.0f));
      g.setPaint(Color.yellow);
      g.draw(shape);
    }
    else {
      g.setStroke(stroke);
      g.setPaint(paint);
      g.draw(shape);
    }
    g.setStroke(old_stroke);
    g.setPaint(old_paint);
  }

  /**
  * Returns the existing edge shape creator
  */
  public MyEdgeShapeCreator<WeightedObject, LinkObject> getEdgeShapeCreator() {
    return edgeShapeCreator;
  }

}
