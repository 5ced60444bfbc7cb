/*
 * Holds a named, ordered list of distinct parameter values, such as the time moments of a temporal
 * parameter. Optional colours are matched to values by position. Adding a TimeMoment marks the
 * parameter temporal. Value lookups fall back to comparing string forms, so findSameValues and
 * isSame can match values of different types that print alike.
 */
package spade.vis.database;

import java.awt.Color;
import java.util.Vector;

import spade.time.TimeMoment;

/**
* A parameter of parameter-dependent attributes: a name and a list of values
* (time moments for a temporal parameter).
*/
public class Parameter {
  protected String name=null;
  protected Vector<Object> values=new Vector<>(20,20);
  protected boolean temporal=false;
  /**
   * Colours by value index; getValueColor gives null for indexes beyond this array or when it is
   * null.
   */
  public Color colors[]=null;

  public String getName() { return name; }

  public void setName(String name) { this.name=name; }

  public void addValue(Object value) {
    // Null values and values already present (by equals) are ignored, so the list keeps insertion
    // order without duplicates.
    if (value==null || values.contains(value)) return;
    values.addElement(value);
    if (value instanceof TimeMoment) temporal=true;
  }

  public int getValueCount() { return values.size(); }

  public Object getValue(int idx) { return (idx<0 || idx>=values.size())?null:values.elementAt(idx); }

  public Vector<Object> getValues() { return values; }

  public Object getFirstValue() { return (values.isEmpty())?null:values.firstElement(); }

  public Object getLastValue() { return (values.isEmpty())?null:values.lastElement(); }

  public int getValueIndex(Object value) {
    if (value==null) return -1;
    int idx=values.indexOf(value);
    // When equals finds nothing, the first stored value with the same string form is taken; e.g.
    // Integer 5 matches a stored String "5".
    if (idx<0)
      for (int i=0; i<values.size() && idx<0; i++)
        if (values.elementAt(i).toString().equals(value.toString())) idx=i;
    return idx;
  }

  public boolean isTemporal() { return temporal; }

  public void setTemporal(boolean value) { temporal=value; }

  public Color getValueColor(int idx) {
    return (colors==null || idx<0 || idx>=colors.length)?null:colors[idx];
  }

  public void setValueColors(Color colors[]) { this.colors=colors; }

  public String getValueListAsString() {
    StringBuilder sb=new StringBuilder();
    for (int i=0; i<values.size(); i++) {
      if (i>0) sb.append(", ");
      sb.append(values.elementAt(i));
    }
    return sb.toString();
  }

  /** The number of values of this parameter that are also values of the given list. */
  public int findSameValues(Vector vals) {
    if (vals==null) return 0;
    int n=0;
    for (Object v:vals) if (getValueIndex(v)>=0) n++;
    return n;
  }

  /** Whether the other parameter has the same values (and the same name, if checkName). */
  public boolean isSame(Parameter par, boolean checkName) {
    if (par==null) return false;
    if (checkName && (name==null || !name.equals(par.name))) return false;
    // Counts must be equal first; then every value of the other parameter must be found here.
    // Order is not compared.
    if (par.getValueCount()!=getValueCount()) return false;
    return findSameValues(par.values)==getValueCount();
  }

  public String toString() { return name; }
}
