/*
 * Gives read access to a layer's identity, geometry kind, objects by index and thematic table;
 * MapCanvas casts layers to DGeoLayer for drawing.
 */
package spade.vis.space;

import spade.vis.database.DataTable;

/**
* A map layer of geographic objects.
*/
public interface GeoLayer {
  public String getContainerIdentifier();

  public String getEntitySetIdentifier();

  public String getName();

  /** 'P' points, 'L' lines, 'A' areas */
  public char getType();

  /** 'M' moving objects or 0 */
  public char getSubtype();

  public boolean isGeographic();

  public int getObjectCount();

  public Object getObjectAt(int idx);

  public DataTable getThematicData();
}
