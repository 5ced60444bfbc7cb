/*
 * Stores a method identifier and the attribute id list by reference; subclasses decide each
 * object's colour, and ClassDrawer returns null for objects without one.
 */
package spade.vis.mapvis;

import java.awt.Color;
import java.util.Vector;

import spade.vis.database.ThematicDataItem;

/**
* Visualises thematic data on a map: gives a colour for each object.
*/
public abstract class Visualizer {
  protected String methodId=null;
  protected Vector attrIds=null;

  public String getVisualizationId() { return methodId; }

  public void setVisualizationId(String id) { methodId=id; }

  public Vector getAttributeList() { return attrIds; }

  public void setAttributes(Vector attrIds) { this.attrIds=attrIds; }

  public abstract Color getColorForObject(String objId, ThematicDataItem data);
}
