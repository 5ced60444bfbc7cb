/*
 * Synchronized name-value store kept in insertion order; setting a null value removes the name,
 * and null names are ignored.
 */
package spade.lib.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
* A set of named parameters (system settings), kept in the order of setting.
*/
public class Parameters {
  protected LinkedHashMap<String,Object> params=new LinkedHashMap<>();

  public synchronized void setParameter(String name, Object value) {
    if (name==null) return;
    if (value==null) params.remove(name); else params.put(name,value);
  }

  public synchronized Object getParameter(String name) {
    if (name==null) return null;
    return params.get(name);
  }

  public String getParameterAsString(String name) {
    Object val=getParameter(name);
    return (val==null)?null:val.toString();
  }

  /**
   * Compares the string form without regard to case.
   */
  public boolean checkParameterValue(String name, String value) {
    String v=getParameterAsString(name);
    return v!=null && v.equalsIgnoreCase(value);
  }

  public Enumeration<String> getParameterNames() {
    // Enumerates a copy of the names, so later changes do not affect it.
    return Collections.enumeration(new java.util.ArrayList<>(params.keySet()));
  }
}
