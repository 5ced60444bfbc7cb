/*
 * Gives read access to the project's tables, by position or by identifier, and to its maps by
 * position. It also supplies the application path, which TableProjectionTool hands to projection
 * providers for their files.
 */
package spade.analysis.system;

import spade.vis.database.AttributeDataPortion;
import spade.vis.dmap.DLayerManager;

/**
* Keeps the tables and maps of the current project.
*/
public interface DataKeeper {
  public String getApplicationPath();

  public int getTableCount();

  public AttributeDataPortion getTable(int idx);

  public AttributeDataPortion getTable(String tableId);

  public int getTableIndex(String tableId);

  public int getMapCount();

  public DLayerManager getMap(int idx);
}
