package ui.graph_view;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.decorators.EdgeShape;

import java.awt.Shape;
import java.awt.geom.QuadCurve2D;

import spade.lib.util.LinkObject;
import spade.lib.util.WeightedObject;

/**
* A transformer for creating shapes of edges. A modification of the
* class EdgeShape.QuadCurve with a different curvature of the
* shapes.
*/

public class MyEdgeShapeTransformer extends EdgeShape<WeightedObject, LinkObject>.QuadCurve {
  
  public MyEdgeShapeTransformer(Graph<WeightedObject, LinkObject> g) {
    new EdgeShape<WeightedObject, LinkObject>(g).super();
  }

  public Shape apply(LinkObject link) {
    Shape s=super.apply(link);
    if (s instanceof QuadCurve2D) {
      QuadCurve2D q=(QuadCurve2D)s;
      // Only quadratic curves change; loops and other shapes pass through unchanged. The curve is
      // rebuilt on EdgeShape's unit frame (0,0)-(1,0) with the control point at (0.9,50).
      q.setCurve(0,0, 0.9, 50, 1, 0);
    }
    return s;
  }
  
}
