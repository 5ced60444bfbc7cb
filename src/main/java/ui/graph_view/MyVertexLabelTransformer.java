/*
 * Labels a vertex with its label or id. A null node, a node with no id, or a NaN relative value
 * gets an empty string, so the vertex is drawn unlabelled.
 */
package ui.graph_view;

import com.google.common.base.Function;

import spade.lib.util.WeightedObject;

/**
* A transformer that creates labels for vertices
*/

public class MyVertexLabelTransformer extends GraphElementRepresenter implements Function<WeightedObject, String> {

  public String apply(WeightedObject node) {
    if (node!=null && node.id!=null) {
      double f=getRelativeValueForElement(node);
      if (Double.isNaN(f))
        return "";
      return node.getLabelOrId();
    }
    return "";
  }

}
