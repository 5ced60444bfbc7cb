/*
 * Holds one event's identity, its class, its start and end times, and any number of named
 * properties in insertion order.
 */
package spade.time.data;

import java.util.LinkedHashMap;

import spade.time.TimeMoment;

/**
* An event: id, name, class, start and end times and named properties.
*/
public class EventData {
  public String id=null, name=null, className=null;
  public TimeMoment startTime=null, endTime=null;
  /**
   * Created on the first set; it keeps insertion order, and setting an existing name replaces its
   * value.
   */
  protected LinkedHashMap<String,Object> properties=null;

  public void setPropertyValue(String propName, Object value) {
    if (properties==null) properties=new LinkedHashMap<>();
    properties.put(propName,value);
  }

  public String[] getNamesOfProperties() {
    // Null when no property was ever set.
    return (properties==null)?null:properties.keySet().toArray(new String[0]);
  }

  public Object getPropertyValue(String propName) {
    return (properties==null)?null:properties.get(propName);
  }

  /** "name=value; ..." of all properties, or null. */
  public String getPropertiesAsString() {
    if (properties==null || properties.isEmpty()) return null;
    StringBuilder sb=new StringBuilder();
    for (String k:properties.keySet()) {
      if (sb.length()>0) sb.append("; ");
      // For example, properties a=1 and b=x give "a=1; b=x".
      sb.append(k).append("=").append(properties.get(k));
    }
    return sb.toString();
  }

  /**
   * Falls back to the id when there is no name, so it can be null.
   */
  public String toString() { return (name!=null)?name:id; }
}
