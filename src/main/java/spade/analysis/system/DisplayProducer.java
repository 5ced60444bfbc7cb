/*
 * Builds the visible side of analyses: windows for components, tools applied to chosen attributes
 * of a table, and map visualisations of table attributes on a layer in a given map viewer. The map
 * methods all take a visualisation method identifier, the table, the attribute identifiers and the
 * target layer.
 */
package spade.analysis.system;

import java.awt.Component;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.util.Vector;

import spade.analysis.classification.Classifier;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.map.MapViewer;

/**
* Opens windows, graphs and map visualisations.
*/
public interface DisplayProducer {
  /** Shows the component in a new window. */
  public void showGraph(Component c);

  public Frame makeWindow(Component c, String title);

  public void addAndShowWindow(Window w);

  /** Applies a tool (e.g. "dynamic_query") to the attributes of the table; returns the tool. */
  public Object applyTool(String toolId, DataTable table, Vector attrIds, String tableId, Object params);

  public void makeQueryOrSearchTool(String toolId, DataTable table, Vector attrIds);

  public void closeDestroyedTools();

  /** Visualises the attributes of the table on the layer with the given method. */
  public void displayOnMap(String methodId, DataTable table, Vector attrIds, DGeoLayer layer, MapViewer mapView);

  /**
   * Same as the other displayOnMap, but uses a classifier supplied by the caller.
   */
  public void displayOnMap(Classifier classifier, String methodId, DataTable table, Vector attrIds,
                           DGeoLayer layer, MapViewer mapView);

  public void displayObjectStatesOnMap(String methodId, DataTable table, Vector attrIds, DGeoLayer layer,
                                       char geomType, boolean makeNewLayer, MapViewer mapView);

  public void eraseDataFromMap(DGeoLayer layer, MapViewer mapView);
}
