/*
 * Models a single column, or a parent that groups parameter-dependent child columns, and two
 * attributes are equal when their ids are equal. addChild links child and parent both ways and
 * lets an untyped parent take its type from its first child. A child without a name of its own
 * builds one from its parent's name and its parameter values. getType and dependsOnParameter
 * search down the child tree. A copy shares the original's value list and colours but gets its own
 * vector of parameter pairs.
 */
package spade.vis.database;

import java.awt.Color;
import java.util.Vector;

/**
* A table column or, for time- (or other parameter-) dependent data, a group
* of columns: the parent attribute has children, each child corresponding to
* values of parameters (pairs parameter name - value).
*/
public class Attribute {
  /**
   * id is the identity used by equals and hashCode; getName falls back to it when name is null.
   */
  protected String id=null, name=null;
  /**
   * The zero char stands for "no type yet": getType then asks the first child, and addChild adopts
   * the child's type.
   */
  protected char type=AttributeTypes.character;
  protected Attribute parent=null;
  protected Vector<Attribute> children=null;
  /** pairs {parameter name, parameter value} */
  protected Vector<Object[]> paramValPairs=null;
  protected String valueList[]=null;
  protected Color valueColors[]=null;
  protected Color attrColor=null;
  protected boolean periodic=false;
  protected int periodUnit=0;
  protected long periodLength=0;
  public String alphabet=null;
  /** how the attribute was made (e.g. loaded or computed) */
  public int origin=0;

  public Attribute(String id, char type) {
    this.id=id; this.type=type;
  }

  public String getIdentifier() { return id; }

  public void setIdentifier(String id) { this.id=id; }

  /** a child without a name of its own: its parent's name with its parameter value(s) */
  public String getName() {
    // Attributes that have a name, top-level attributes and children without parameters return
    // name or, failing that, id. Example: an unnamed child with parent "Population" and pairs
    // (year,2000),(sex,F) yields "Population (2000, F)".
    if (name!=null || parent==null || getParameterCount()<1) return (name!=null)?name:id;
    String s=parent.getName()+" (";
    for (int i=0; i<getParameterCount(); i++) s+=((i>0)?", ":"")+getParamValue(i);
    return s+")";
  }

  public void setName(String name) { this.name=name; }

  public char getType() {
    // A zero type with children defers to the first child, recursively, so a group reports the
    // type of its columns.
    if (type==0 && children!=null && !children.isEmpty()) return children.elementAt(0).getType();
    return type;
  }

  public void setType(char type) { this.type=type; }

  public boolean isNumeric() { return AttributeTypes.isNumericType(getType()); }

  public boolean isTemporal() { return getType()==AttributeTypes.time; }

  public Attribute getParent() { return parent; }

  public void setParent(Attribute parent) { this.parent=parent; }

  public boolean hasParent() { return parent!=null; }

  public void addChild(Attribute child) {
    if (child==null) return;
    if (children==null) children=new Vector<>(20,20);
    // A child equal to one already present, meaning one with the same id, is not added twice, but
    // its parent link is still set to this attribute.
    if (!children.contains(child)) children.addElement(child);
    child.parent=this;
    // Only the first child added to an untyped parent decides the parent's type; later children do
    // not change it.
    if (type==0) type=child.type;
  }

  public boolean hasChildren() { return children!=null && !children.isEmpty(); }

  public int getChildrenCount() { return (children==null)?0:children.size(); }

  public Attribute getChild(int idx) {
    return (children==null || idx<0 || idx>=children.size())?null:children.elementAt(idx);
  }

  public Vector<Attribute> getChildren() { return children; }

  public void addParamValPair(String paramName, Object value) {
    if (paramValPairs==null) paramValPairs=new Vector<>(5,5);
    paramValPairs.addElement(new Object[]{paramName,value});
  }

  public void addParamValPair(Object pair[]) {
    // Arrays shorter than two elements are ignored; element 0 is cast to String.
    if (pair!=null && pair.length>1) addParamValPair((String)pair[0],pair[1]);
  }

  public int getParameterCount() { return (paramValPairs==null)?0:paramValPairs.size(); }

  public Object[] getParamValPair(int idx) {
    return (paramValPairs==null || idx<0 || idx>=paramValPairs.size())?null:paramValPairs.elementAt(idx);
  }

  public String getParamName(int idx) {
    Object p[]=getParamValPair(idx);
    return (p==null)?null:(String)p[0];
  }

  public Object getParamValue(int idx) {
    Object p[]=getParamValPair(idx);
    return (p==null)?null:p[1];
  }

  public Object getParamValue(String paramName) {
    // Linear search in insertion order; the first pair whose name equals paramName wins, so later
    // pairs with the same name are never returned.
    for (int i=0; i<getParameterCount(); i++)
      if (paramValPairs.elementAt(i)[0].equals(paramName)) return paramValPairs.elementAt(i)[1];
    return null;
  }

  public boolean hasParamValue(String paramName, Object value) {
    Object v=getParamValue(paramName);
    // A missing parameter and a stored null value both give false.
    return v!=null && v.equals(value);
  }

  /** Whether the attribute (or its children) depends on the parameter. */
  public boolean dependsOnParameter(Parameter par) {
    if (par==null) return false;
    // Checks this attribute's own pairs first, then the children recursively, so a parent with no
    // pairs still depends on a parameter when any descendant has it.
    if (getParamValue(par.getName())!=null) return true;
    if (children!=null)
      for (Attribute ch:children) if (ch.dependsOnParameter(par)) return true;
    return false;
  }

  public String[] getValueList() { return valueList; }

  public Color[] getValueColors() { return valueColors; }

  public void setValueListAndColors(String values[], Color colors[]) {
    valueList=values; valueColors=colors;
  }

  /**
   * Counts as a classification only when both the value list and the colour array are set; their
   * lengths are not compared.
   */
  public boolean isClassification() { return valueList!=null && valueColors!=null; }

  public Color getAttrColor() { return attrColor; }

  public void setAttrColor(Color c) { attrColor=c; }

  public void setPeriodic(boolean value) { periodic=value; }

  public boolean isPeriodic() { return periodic; }

  public void setPeriod(int unit, long length) { periodUnit=unit; periodLength=length; }

  public Attribute makeCopy() { return makeCopy(false); }

  /** A copy with the same properties; children are copied too if withChildren. */
  public Attribute makeCopy(boolean withChildren) {
    Attribute a=new Attribute(id,type);
    // The value list, colours and parent reference are shared with the original, not duplicated,
    // and the copy is not added to the parent's children.
    a.name=name; a.parent=parent; a.valueList=valueList; a.valueColors=valueColors;
    a.attrColor=attrColor; a.periodic=periodic; a.periodUnit=periodUnit; a.periodLength=periodLength;
    a.alphabet=alphabet; a.origin=origin;
    // The pair vector is new, but the Object[] pairs inside it are the same arrays as in the
    // original.
    if (paramValPairs!=null) a.paramValPairs=new Vector<>(paramValPairs);
    // Children are copied recursively and attached through addChild, so every copied child's
    // parent is the new copy rather than the original.
    if (withChildren && children!=null)
      for (Attribute ch:children) a.addChild(ch.makeCopy(true));
    return a;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Attribute)) return false;
    Attribute a=(Attribute)obj;
    // Equality rests on the identifier alone; an attribute whose id is null is never equal to
    // anything.
    return id!=null && id.equals(a.id);
  }

  /**
   * Matches equals by hashing the id, with 0 when the id is absent.
   */
  public int hashCode() { return (id==null)?0:id.hashCode(); }

  public String toString() { return getName(); }
}
