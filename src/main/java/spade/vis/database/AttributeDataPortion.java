/*
 * Declares the view of a table of thematic data that other code works with: identity and entity
 * set, attribute lookup by index or id, records and their ids, column values, the temporal
 * parameter, the object filter and change notification. In DataTable, record and attribute indices
 * used here are positions in its record and attribute vectors.
 */
package spade.vis.database;

import java.util.Vector;

/**
* A container of thematic data (records with values of attributes) about the
* objects of one entity set.
*/
public interface AttributeDataPortion {
  public String getContainerIdentifier();

  public String getEntitySetIdentifier();

  public String getName();

  public String getGenericNameOfEntity();

  public Object getDataSource();

  public boolean hasData();

  public int getAttrCount();

  public Attribute getAttribute(int idx);

  public Attribute getAttribute(String attrId);

  public String getAttributeId(int idx);

  public String getAttributeName(int idx);

  public char getAttributeType(int idx);

  public void addAttribute(String name, String id, char type);

  public String makeUniqueAttrId(String id);

  public String makeUniqueAttrName(String name);

  public Vector getTopLevelAttributes();

  public int getDataItemCount();

  public DataRecord getDataItem(int idx);

  public String getDataItemId(int idx);

  /**
   * In DataTable this finds a record's position through a lazily built id index and gives -1 when
   * the id is absent.
   */
  public int indexOf(String id);

  public Object getAttrValue(int attrIdx, int recIdx);

  public String getAttrValueAsString(int attrIdx, int recIdx);

  public Vector getAllAttrValuesAsStrings(String attrId);

  /**
   * In DataTable k of zero or less means no limit; otherwise the list of distinct values is cut to
   * its first k.
   */
  public Vector getKAttrValuesAsStrings(String attrId, int k);

  public boolean hasTemporalParameter();

  public Parameter getTemporalParameter();

  public boolean hasTimeReferences();

  public ObjectFilter getObjectFilter();

  public void rebuildObjectIndex();

  public void notifyPropertyChange(String propName, Object oldValue, Object newValue);
}
