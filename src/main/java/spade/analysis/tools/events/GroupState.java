/*
 * Holds a snapshot of a group's geometry, member counts and attribute values over a time span, as
 * public fields only that other code fills.
 */
package spade.analysis.tools.events;

import spade.vis.geometry.RealPoint;
import spade.time.TimeMoment;

/**
* The state of a group of events at a time moment: centre, radius, area, hull, counts.
* The state lasts from t until tEnd (t while it is the last state).
*/
public class GroupState {
  public String id=null;
  /**
   * The centre stays NaN until it is computed.
   */
  public double cx=Double.NaN, cy=Double.NaN, radius=0, area=0;
  public RealPoint hull[]=null;
  public TimeMoment t=null, tEnd=null;
  public int nElementsCurrent=0, nElementsAll=0, nMergedGroups=0, nDistinctSources=0;
  public Object attrValues[]=null;
}
