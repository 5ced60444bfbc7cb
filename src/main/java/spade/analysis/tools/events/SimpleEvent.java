/*
 * Carries one incoming event as a record of public fields. Grouping code reads its position, times
 * and attribute values, and writes its group membership into gId and groupIds.
 */
package spade.analysis.tools.events;

import spade.time.TimeMoment;

/**
* An event as it arrives for grouping: position, time, the source (e.g. the moving object that
* produced it), attribute values used for grouping, and the groups it belongs to.
*/
public class SimpleEvent {
  /**
   * The position starts as NaN, meaning it has not been set.
   */
  public double x=Double.NaN, y=Double.NaN;
  public TimeMoment tStart=null, tEnd=null;
  /** the group of the event; -1 if none */
  public int gId=-1;
  /** the event's own group followed by the groups it connects it with; null if none */
  public int groupIds[]=null;
  public String evSourceId=null;
  /** values of the attributes used for grouping */
  public Object attrValues[]=null;
  /** which attributes of themData are used for grouping (the others are shown as extra data) */
  public boolean themAttrUsed2Group[]=null;
  /** the thematic data of the event (a ThematicDataItem) */
  public Object themData=null;
  /** the object representing the event in the system (e.g. on a map) */
  public Object eventObject=null;
}
