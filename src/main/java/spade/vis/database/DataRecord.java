/*
 * Holds one row's values in a vector indexed like the shared attribute list the table assigns, so
 * value i belongs to attribute i. Lookups by id go through getAttrIndex, and unknown ids or
 * indices give null or NaN rather than failing. A type is taken from the attribute when one is
 * known and otherwise guessed from the stored value. Numeric reads turn numbers, time moments and
 * parsable strings into doubles.
 */
package spade.vis.database;

import java.util.Vector;

import spade.time.TimeMoment;
import spade.time.TimeReference;

/**
* A table record: an identifier, a name, values of the attributes of its
* table (in the order of the table's attribute list), a time reference and
* the object it describes, if any.
*/
public class DataRecord implements ThematicDataItem {
  protected String id=null, name=null;
  protected Vector<Attribute> attrList=null;
  /**
   * There may be fewer values than attributes; missing trailing values read as null.
   */
  protected Vector<Object> values=new Vector<>(10,10);
  protected TimeReference timeRef=null;
  protected Object describedObject=null;
  /**
   * Stays -1 until the table sets it when adding or reindexing.
   */
  protected int index=-1;

  public DataRecord(String id) { this.id=id; }

  public DataRecord(String id, String name) { this.id=id; this.name=name; }

  public String getId() { return id; }

  public void setId(String id) { this.id=id; }

  public String getName() { return (name!=null)?name:id; }

  public void setName(String name) { this.name=name; }

  public Vector getAttrList() { return attrList; }

  public void setAttrList(Vector attrList) { this.attrList=attrList; }

  public int getIndexInContainer() { return index; }

  public void setIndexInContainer(int index) { this.index=index; }

  public int getAttrCount() {
    // Without an attribute list the count is the number of stored values.
    return (attrList!=null)?attrList.size():values.size();
  }

  public Attribute getAttribute(int idx) {
    return (attrList==null || idx<0 || idx>=attrList.size())?null:attrList.elementAt(idx);
  }

  public int getAttrIndex(String attrId) {
    if (attrList==null || attrId==null) return -1;
    for (int i=0; i<attrList.size(); i++)
      if (attrId.equals(attrList.elementAt(i).getIdentifier())) return i;
    return -1;
  }

  public Attribute getAttribute(String attrId) { return getAttribute(getAttrIndex(attrId)); }

  public char getAttrType(int idx) {
    Attribute a=getAttribute(idx);
    if (a!=null) return a.getType();
    // Fallback guess: Double and Float give real, other Numbers integer, TimeMoment time, and
    // anything else, including null, character.
    Object v=getAttrValue(idx);
    if (v instanceof Double || v instanceof Float) return AttributeTypes.real;
    if (v instanceof Number) return AttributeTypes.integer;
    if (v instanceof TimeMoment) return AttributeTypes.time;
    return AttributeTypes.character;
  }

  public String getAttributeId(int idx) {
    Attribute a=getAttribute(idx);
    return (a==null)?null:a.getIdentifier();
  }

  public String getAttributeName(int idx) {
    Attribute a=getAttribute(idx);
    return (a==null)?null:a.getName();
  }

  public Object getAttrValue(int idx) {
    return (idx<0 || idx>=values.size())?null:values.elementAt(idx);
  }

  public Object getAttrValue(String attrId) { return getAttrValue(getAttrIndex(attrId)); }

  public String getAttrValueAsString(int idx) {
    Object v=getAttrValue(idx);
    if (v==null) return null;
    if (v instanceof Double) {
      double d=(Double)v;
      if (Double.isNaN(d)) return null;
      // Whole doubles below 1e15 in magnitude print without a fraction, so 3.0 gives "3" and 2.5
      // gives "2.5"; the bound keeps the cast to long from overflowing. NaN reads as missing.
      if (d==Math.rint(d) && Math.abs(d)<1e15) return Long.toString((long)d);
    }
    return v.toString();
  }

  public String getAttrValueAsString(String attrId) { return getAttrValueAsString(getAttrIndex(attrId)); }

  public double getNumericAttrValue(int idx) {
    Object v=getAttrValue(idx);
    if (v==null) return Double.NaN;
    if (v instanceof Number) return ((Number)v).doubleValue();
    // Strings are trimmed and parsed, so " 12.5 " gives 12.5, while text such as "n/a" gives NaN.
    if (v instanceof TimeMoment) return ((TimeMoment)v).toNumber();
    try {
      return Double.parseDouble(v.toString().trim());
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  public double getNumericAttrValue(String attrId) { return getNumericAttrValue(getAttrIndex(attrId)); }

  public void setAttrValue(Object value, int idx) {
    // Negative indices are ignored; otherwise the vector is padded with nulls, e.g. setting index
    // 5 on 3 values first adds nulls at 3 and 4.
    if (idx<0) return;
    while (values.size()<=idx) values.addElement(null);
    values.setElementAt(value,idx);
  }

  public void addAttrValue(Object value) { values.addElement(value); }

  public void setNumericAttrValue(double value, int idx) {
    // NaN is stored as null, so string reads give null and numeric reads give NaN again.
    setAttrValue((Double.isNaN(value))?null:Double.valueOf(value),idx);
  }

  /** Sets the numeric value; the string form is not stored separately. */
  public void setNumericAttrValue(double value, String strValue, int idx) {
    setNumericAttrValue(value,idx);
  }

  public TimeReference getTimeReference() { return timeRef; }

  public void setTimeReference(TimeReference tr) { timeRef=tr; }

  public Object getDescribedObject() { return describedObject; }

  public void setDescribedObject(Object obj) { describedObject=obj; }

  /** A copy with the same id; values, attribute list and time reference are copied as requested. */
  public DataRecord makeCopy(boolean copyAttrList, boolean copyValues, boolean copyTimeRef) {
    DataRecord r=new DataRecord(id,name);
    // The attribute list is shared, not copied; copied values sit in a new vector holding the same
    // value objects, and without copyValues the copy starts empty. The described object is always
    // shared.
    if (copyAttrList) r.attrList=attrList;
    if (copyValues) r.values=new Vector<>(values);
    if (copyTimeRef && timeRef!=null) r.timeRef=timeRef.getCopy();
    r.describedObject=describedObject;
    return r;
  }

  public String toString() { return getName(); }
}
