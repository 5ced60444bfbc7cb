package ui.graph_view;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import spade.lib.util.WeightedObject;

/**
 * An object able to supply data for graph elements
 */
public interface GraphElementDataSupplier {
  /**
   * Provides data for the given node or link shown in the given viewer.
   */
  public WeightedObject[] getElementWithData(WeightedObject element, VisualizationViewer viewer);
  /**
   * Provides data for the element opposite to the given node or link.
   */
  public WeightedObject[] getOppositeElementData(WeightedObject element, VisualizationViewer viewer);
}
