package ui.graph_view;

import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Paint;

import spade.lib.util.LinkObject;

public class MyEdgeColorTransformer extends GraphElementRepresenter
implements Function<LinkObject,Paint> {
  public MyEdgeColorTransformer () {
    applyToNodes=false;
  }
  /**
  * Computes the edge color with the opacity depending on the relative value
  * of the edge. Without a reference state machine, edges are black;
  * otherwise red ones for positive relative values
  * and blue ones for negative relative values.
  */
  public Paint apply(LinkObject edge) {
    if (edge==null)
      return Color.white;
    double f = getRelativeValueForElement(edge);
    if (Double.isNaN(f))
      return null;
    // alpha from 25 to 250
    int alpha = 25+Math.min(225, (int) Math.round(Math.abs(f) * 225));
    if (stateMachineReference == null)
      return new Color(0, 0, 0, alpha);

    // >0 => red, <0 => blue
    return new Color((f<0?0:255),0, (f<0?255:0), alpha);
  }
}
