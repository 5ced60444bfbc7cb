package ui.graph_view;

import com.google.common.base.Function;

import java.awt.BasicStroke;
import java.awt.Stroke;

import spade.lib.util.LinkObject;

/**
* An edge transformer that creates edge line widths depending on
* the edge values.
*/

public class MyEdgeStrokeTransformer extends GraphElementRepresenter implements Function<LinkObject, Stroke> {
  /**
  * The maximum edge width for displaying edges (at value close to 1)
  */
  public int maxEdgeWidth=7;
  public MyEdgeStrokeTransformer() {
    applyToNodes=false;
  }

  public Stroke apply(LinkObject link) {
    if (link==null)
      return null;
    double f=getRelativeValueForElement(link);
    // NaN or zero gives null, and the renderer and shape creator then skip the edge. Width is
    // |f|·maxEdgeWidth, e.g. f=-0.5 gives 3.5.
    if (Double.isNaN(f) || f==0) return null;
    return new BasicStroke((float)(Math.abs(f)*maxEdgeWidth));
  }

}
