package ui.graph_view;

import com.google.common.base.Function;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.util.Pair;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

/**
* Creates shapes for edges of the graph. Can create bent shapes for
* non-recursive edges.
*/
public class MyEdgeShapeCreator<V,E> {

  /**
  * Indicates whether to paint high-curvature arcs
  */
  public boolean highCurvature=false;

  /**
  * Creates a shape for the edge: a small circle for a loop,
  * otherwise a quadratic curve between the two vertices.
  * Returns null if the edge has no stroke or no endpoints.
  */
  public Shape createEdgeShape(RenderContext<V,E> rc,
                               Layout<V,E> layout, E e) {
    if (e==null)
      return null;
    Function<? super E, Stroke> es=rc.getEdgeStrokeTransformer();
    Stroke stroke=es.apply(e);
    // Edges with no stroke are hidden, so they get no shape.
    if (stroke==null)
      return null;
    Pair<V> pair=layout.getGraph().getEndpoints(e);
    if (pair==null)
      return null;
    V n1=pair.getFirst();
    V n2=pair.getSecond();
    // Identity comparison: a loop is an edge whose two endpoints are the same vertex object.
    if (n1==n2) {
      Dimension size = rc.getScreenDevice().getSize();
      Point2D p1 = layout.apply(n1);
      p1=rc.getMultiLayerTransformer().transform(Layer.LAYOUT,p1);
      double x=p1.getX(), y=p1.getY();
      // The 30 px loop circle goes on the side facing away from the screen centre. For a vertex in
      // the left third at x=100, cx=73, so the circle spans 73..103.
      int cx1=size.width/3, cy1=size.height/3,
          cx2=cx1*2, cy2=cy1*2;
      double d=30, s=d/10;
      double cx=(x <= cx1)? x-d+s: ((x >= cx2)? x - s: x - d/2),
             cy=(y < cy1)? y-d+s: ((y >= cy2)? y - s: y-d/2);
      // In the central cell the circle would be centred on the vertex. It is moved below the
      // vertex instead (y-3..y+27).
      if (x>cx1 && x<cx2 && y>cy1 && y<cy2)
        cy=y-s;
      return new Ellipse2D.Double(cx, cy, d, d);
    }
    else {
      /**
      * Determine the locations of the connected vertices in screen coordinates and
      * create the edge shape
      */
      Point2D p1, p2;
      p1 = layout.apply(n1);
      p2 = layout.apply(n2);
      p1=rc.getMultiLayerTransformer().transform(Layer.LAYOUT,p1);
      p2=rc.getMultiLayerTransformer().transform(Layer.LAYOUT,p2);
      double x1=p1.getX(), x2=p2.getX(),y1=p1.getY(),y2=p2.getY();
      double dx=x2-x1,dy=y2-y1;
      // The control point lies 80% of the way along the edge and is offset sideways by 0.3, or 0.7
      // for high curvature. From (0,0) to (100,0) it is (80,30) or (80,70). Reversed edges bend to
      // opposite sides.
      double cx=x1+0.8*dx, cy=y1+0.8*dy, k=0.7;
      cx=highCurvature?cx-k*dy:cx-0.3*dy;
      cy=highCurvature?cy+k*dx:cy+0.3*dx;
      QuadCurve2D q=new QuadCurve2D.Double();
      q.setCurve(x1, y1, cx, cy, x2, y2);
      return q;
    }
  }

}
