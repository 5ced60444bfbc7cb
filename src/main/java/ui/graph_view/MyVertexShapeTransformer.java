/*
 * Gives each vertex a circle centred on the origin. When node sizes do not vary, the diameter is a
 * fixed 10. Otherwise a 20-wide circle is scaled by the absolute relative value.
 */
package ui.graph_view;

import com.google.common.base.Function;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import spade.lib.util.WeightedObject;

/**
* A transformer for creating shapes of vertices, whose sizes depend on node
* properties.
*/

public class MyVertexShapeTransformer extends GraphElementRepresenter implements Function<WeightedObject, Shape> {
  public MyVertexShapeTransformer() {
    this.applyToNodes=true;
  }

  public Shape apply(WeightedObject node) {
    if (node==null)
      return null;
    if (!showInfo.varyNodeSize)
      return new Ellipse2D.Double(-5, -5, 10, 10);
    Ellipse2D circle = new Ellipse2D.Double(-10, -10, 20, 20);
    double f=getRelativeValueForElement(node);
    if (Double.isNaN(f)) {
      // A NaN value shrinks the circle to diameter 1 (20*0.05), so the vertex stays pickable.
      return AffineTransform.getScaleInstance(0.05,0.05).createTransformedShape(circle);
    }
    // For example, f=-0.5 scales the 20 diameter to 10. f=0 gives an empty shape.
    return AffineTransform.getScaleInstance(Math.abs(f),Math.abs(f)).createTransformedShape(circle);
  }

}
