/*
 * Gives read access to one record: its id and name, and, by attribute index, each attribute's id,
 * name, type code and value as an object, a string or a number.
 */
package spade.vis.database;

import java.util.Vector;

/**
* A record of thematic data: values of attributes.
*/
public interface ThematicDataItem {
  public String getId();

  public String getName();

  public int getAttrCount();

  public Vector getAttrList();

  public char getAttrType(int idx);

  public String getAttributeId(int idx);

  public String getAttributeName(int idx);

  public Object getAttrValue(int idx);

  public String getAttrValueAsString(int idx);

  public double getNumericAttrValue(int idx);
}
