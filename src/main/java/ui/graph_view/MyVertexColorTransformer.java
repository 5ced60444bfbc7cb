/*
 * Fills a vertex by the magnitude of its relative value. Without a reference it uses grey, darker
 * for larger values. With a reference the colour is red for positive values and blue for negative
 * ones. When fill is off, the colour is white or black.
 */
package ui.graph_view;

import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Paint;

import spade.lib.util.WeightedObject;

/**
* A class to transform vertex colours depending on their values.
*/

public class MyVertexColorTransformer extends GraphElementRepresenter implements Function<WeightedObject, Paint> {
  public boolean fill=true;
  public MyVertexColorTransformer() {
    applyToNodes=true;
  }

  public Paint apply(WeightedObject node) {
    if (node==null)
      return Color.white;
    double f=getRelativeValueForElement(node);
    if (Double.isNaN(f))
      return fill?Color.white:Color.lightGray;
    if (!fill)
      return (Math.abs(f)>=0.5)?Color.white:Color.black;
    // For example, f=-0.4 gives cc=round(0.6*255)=153, so Color(153,153,255). Without a reference,
    // f=0.4 gives g=153, a mid grey.
    if (stateMachineReference==null) {
      int g=255-(int)Math.round(Math.abs(f)*255);
      return new Color(g,g,g);
    }
    int cc=(int)Math.round((1.0-Math.abs(f))*255.0);
    if (cc>255)
      cc=255;
    if (f<0)
      return new Color(cc, cc, 255);
    return new Color(255, cc, cc);
  }
}
