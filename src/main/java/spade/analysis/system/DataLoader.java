/*
 * Defines how tables and map layers enter the project: adding, removing and replacing tables,
 * placing layers on a map chosen by index or viewer, linking a layer to a table by the table's
 * index, and registering time-referenced data. Calls that take a table index rely on the same
 * indexing as getTable and the value returned by addTable.
 */
package spade.analysis.system;

import spade.vis.database.AttributeDataPortion;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.map.MapViewer;

/**
* Adds tables and layers to the project and links them.
*/
public interface DataLoader {
  public int getTableCount();

  public AttributeDataPortion getTable(int idx);

  /** Adds the table; returns its index. */
  public int addTable(DataTable table);

  public void removeTable(String tableId);

  /** Puts the new table in place of the old one. */
  public void replaceTable(DataTable oldTable, DataTable newTable);

  /** Adds the layer to the map with the given index (-1: the current map). */
  public void addMapLayer(DGeoLayer layer, int mapN);

  public void addMapLayer(DGeoLayer layer, MapViewer mapView);

  public void addMapLayer(DGeoLayer layer, int mapN, int tableN);

  /** Links the layer to the table with the given index. */
  public void setLink(DGeoLayer layer, int tableN);

  public void processTimeParameterTable(AttributeDataPortion table);

  /** Registers the time-referenced objects for the time controls. */
  public void processTimeReferencedObjectSet(DataTable table);

  public void processTimeReferencedObjectSet(DGeoLayer layer);

  public void enableViewingStateInfo(DGeoLayer layer);
}
