package spade.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* A set of named parameters (system settings).
*/
public class Parameters {
  protected Hashtable<String,Object> params=new Hashtable<>();

  public void setParameter(String name, Object value) {
    if (name==null) return;
    if (value==null) params.remove(name); else params.put(name,value);
  }

  public Object getParameter(String name) {
    if (name==null) return null;
    return params.get(name);
  }

  public String getParameterAsString(String name) {
    Object val=getParameter(name);
    return (val==null)?null:val.toString();
  }

  public boolean checkParameterValue(String name, String value) {
    String v=getParameterAsString(name);
    return v!=null && v.equalsIgnoreCase(value);
  }

  public Enumeration<String> getParameterNames() {
    return params.keys();
  }
}
