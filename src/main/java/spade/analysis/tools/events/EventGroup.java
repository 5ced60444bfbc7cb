/*
 * Holds the events of one group in arrival order and derives from them a centre, a radius, an area
 * and optionally a convex hull, which are recorded as a GroupState after each change. Adding an
 * event and ageing events out both recompute the centre first and then store a state; a state
 * stored at the same moment as the previous one replaces it. Distances scale coordinate
 * differences by geoFactorX and geoFactorY, so the factors must be set before events arrive for
 * radii and areas to use them. The group can also test whether a new event fits the latest events
 * by their attribute values.
 */
package spade.analysis.tools.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import spade.time.TimeMoment;
import spade.vis.geometry.Computing;
import spade.vis.geometry.RealPoint;

/**
* A group of events close in space (and time) that is built while the events arrive. Its
* current events are those not yet aged; the aged ones are kept in oldEvents. Every change of the
* group (an added event, aged events, a change of its union) is recorded as a GroupState.
* Groups in the same cell of the organizer's matrix are chained by nextGroup/previousGroup.
*/
public class EventGroup {
  /**
   * uId >= 0 makes storeCurrentState record one merged group; grIdx stays -1 until a cluster
   * number is set, which ClusterBuilder reads after the processor has handled the group.
   */
  public int gId=-1, uId=-1, grIdx=-1, column=-1, row=-1;
  /**
   * NaN while the group has no current events.
   */
  public double cx=Double.NaN, cy=Double.NaN;
  /** the time of the first event of the group */
  public TimeMoment tStart=null;
  public EventGroup nextGroup=null, previousGroup=null;
  /**
   * events holds the current events and oldEvents the aged ones, both in arrival order; states
   * holds GroupState records; all are raw Vectors read by casting.
   */
  public Vector events=null, oldEvents=null, states=null;
  /** identifiers of the sources of the events; null if the events have no sources */
  public HashSet<String> distinctSources=null;

  /**
   * The geo factors multiply coordinate differences in distance, which gives radii and nearness
   * tests.
   */
  protected double geoFactorX=1, geoFactorY=1, maxRadius=0;
  protected long maxTimeDistance=0;
  /**
   * 0 means the centre is taken over all current events.
   */
  protected int nLastEventsToFindGroupCentre=0;
  protected boolean toBuildHulls=false;

  public void setGeoFactors(double fx, double fy) { geoFactorX=fx; geoFactorY=fy; }
  public void setMaxRadius(double r) { maxRadius=r; }
  public void setMaxTimeDistance(long t) { maxTimeDistance=t; }
  public void setNLastEventsToFindGroupCentre(int n) { nLastEventsToFindGroupCentre=n; }
  public void setToBuildHulls(boolean value) { toBuildHulls=value; }

  public void addEvent(SimpleEvent e) {
    if (e==null) return;
    if (events==null) events=new Vector(50,50);
    events.addElement(e);
    // tStart keeps the earliest start among all added events, whatever their order, and is not
    // changed when events age.
    if (tStart==null || e.tStart.compareTo(tStart)<0) tStart=e.tStart;
    // Sources are only ever added, so the sources of aged events stay counted.
    if (e.evSourceId!=null) {
      if (distinctSources==null) distinctSources=new HashSet<String>();
      distinctSources.add(e.evSourceId);
    }
    // The centre is recomputed before the state is stored, so the state records the new centre.
    computeCentre();
    storeCurrentState(e.tStart);
  }

  /** the centre of the last nLastEventsToFindGroupCentre (0: all) current events */
  protected void computeCentre() {
    int n=getCurrentEventCount();
    if (n<1) { cx=cy=Double.NaN; return; }
    // With 8 current events and the last 5 used, from is 3 and elements 3 to 7 are averaged; with
    // 3 events, from is 0.
    int from=(nLastEventsToFindGroupCentre>0)?Math.max(0,n-nLastEventsToFindGroupCentre):0;
    double sx=0, sy=0;
    for (int i=from; i<n; i++) {
      SimpleEvent e=(SimpleEvent)events.elementAt(i);
      sx+=e.x; sy+=e.y;
    }
    // n - from is at least 1 here, since n >= 1.
    cx=sx/(n-from); cy=sy/(n-from);
  }

  /**
   * Sets both links between this group and gr; passing null only clears nextGroup.
   */
  public void addNextGroup(EventGroup gr) {
    nextGroup=gr;
    if (gr!=null) gr.previousGroup=this;
  }

  public EventGroup getLastGroup() {
    EventGroup gr=this;
    while (gr.nextGroup!=null) gr=gr.nextGroup;
    return gr;
  }

  public int getCurrentEventCount() { return (events==null)?0:events.size(); }

  /**
   * Returns the group's own vector, possibly null; changes made through it change the group.
   */
  public Vector<SimpleEvent> getCurrentEvents() { return events; }

  public int getAllEventCount() { return getCurrentEventCount()+((oldEvents==null)?0:oldEvents.size()); }

  /** the aged and the current events, in the order of arrival */
  public Vector<SimpleEvent> getAllEvents() {
    Vector<SimpleEvent> all=new Vector<SimpleEvent>(getAllEventCount()+1,10);
    if (oldEvents!=null) all.addAll(oldEvents);
    if (events!=null) all.addAll(events);
    return all;
  }

  public int getDistinctEventSourceCount() { return (distinctSources==null)?0:distinctSources.size(); }

  /** the current events within the distance from the point; null if none */
  public Vector getEventsNearPoint(double x, double y, double dist) {
    Vector near=null;
    for (int i=0; i<getCurrentEventCount(); i++) {
      SimpleEvent e=(SimpleEvent)events.elementAt(i);
      // The test is inclusive and uses the scaled distance.
      if (distance(e.x,e.y,x,y)<=dist) {
        if (near==null) near=new Vector(10,10);
        near.addElement(e);
      }
    }
    return near;
  }

  protected double distance(double x1, double y1, double x2, double y2) {
    // With both factors 1, differences of 3 and 4 give 5.
    double dx=(x2-x1)*geoFactorX, dy=(y2-y1)*geoFactorY;
    return Math.sqrt(dx*dx+dy*dy);
  }

  /** whether any current event started before tExpiry */
  public boolean hasOldEvents(TimeMoment tExpiry) {
    // The comparison is strict: an event starting exactly at tExpiry is not old.
    for (int i=0; i<getCurrentEventCount(); i++)
      if (((SimpleEvent)events.elementAt(i)).tStart.compareTo(tExpiry)<0) return true;
    return false;
  }

  /** moves the events started before tExpiry to oldEvents and returns them (null if none) */
  public Vector removeOldEvents(TimeMoment tExpiry, TimeMoment tCurrent) {
    Vector removed=null;
    // Walks backwards so removals do not shift unvisited indices; inserting at 0 keeps arrival
    // order, so current a, b, c with a and c old give removed a, c.
    for (int i=getCurrentEventCount()-1; i>=0; i--) {
      SimpleEvent e=(SimpleEvent)events.elementAt(i);
      if (e.tStart.compareTo(tExpiry)<0) {
        if (removed==null) removed=new Vector(10,10);
        removed.insertElementAt(e,0);
        events.removeElementAt(i);
      }
    }
    // When nothing aged, neither the centre nor the states change.
    if (removed==null) return null;
    if (oldEvents==null) oldEvents=new Vector(50,50);
    oldEvents.addAll(removed);
    computeCentre();
    // The new state is stamped with tCurrent, not with an event time.
    storeCurrentState(tCurrent);
    return removed;
  }

  /**
  * Whether the event is similar to the last nLast (0: all) current events by its attribute
  * values: numbers must differ by at most the threshold of the attribute (for a cyclic
  * attribute with the period length, along the shorter way round), other values must be equal.
  */
  public boolean fitsByAttributes(SimpleEvent e, double thresholds[], long periodLengths[], int nLast) {
    // An event without attributes, or a group without current events, always fits.
    if (e.attrValues==null || getCurrentEventCount()<1) return true;
    int n=getCurrentEventCount(), from=(nLast>0)?Math.max(0,n-nLast):0;
    for (int i=from; i<n; i++) {
      SimpleEvent e2=(SimpleEvent)events.elementAt(i);
      // Only attribute positions present in both events are compared, and a number with no
      // threshold (missing or NaN) is never compared.
      if (e2.attrValues==null) continue;
      for (int a=0; a<e.attrValues.length && a<e2.attrValues.length; a++) {
        Object v1=e.attrValues[a], v2=e2.attrValues[a];
        if (v1==null || v2==null) continue;
        if (v1 instanceof Number && v2 instanceof Number) {
          if (thresholds==null || a>=thresholds.length || Double.isNaN(thresholds[a])) continue;
          double d=Math.abs(((Number)v1).doubleValue()-((Number)v2).doubleValue());
          if (periodLengths!=null && a<periodLengths.length && periodLengths[a]>0) {
            // For a cyclic attribute with period 24, values 23 and 1 give d = 22, then min(22, 2)
            // = 2.
            d=d%periodLengths[a];
            d=Math.min(d,periodLengths[a]-d);
          }
          if (d>thresholds[a]) return false;
        }
        else if (!v1.equals(v2)) return false;
      }
    }
    return true;
  }

  /** records the current state; the previous state ends at t */
  public void storeCurrentState(TimeMoment t) {
    // A null time stores nothing.
    if (t==null) return;
    if (states==null) states=new Vector(20,20);
    GroupState st=new GroupState();
    // tEnd equals t until the next stored state closes it.
    st.t=t; st.tEnd=t;
    st.cx=cx; st.cy=cy;
    st.nElementsCurrent=getCurrentEventCount();
    st.nElementsAll=getAllEventCount();
    st.nDistinctSources=getDistinctEventSourceCount();
    st.nMergedGroups=(uId>=0)?1:0;
    for (int i=0; i<getCurrentEventCount(); i++) {
      SimpleEvent e=(SimpleEvent)events.elementAt(i);
      // The radius is the largest scaled distance from the centre to a current event; 0 when there
      // are none.
      st.radius=Math.max(st.radius,distance(cx,cy,e.x,e.y));
    }
    if (toBuildHulls) st.hull=getHull();
    // The area is the hull's area when the hull has more than two vertices, otherwise that of a
    // circle with the radius: radius 2 gives about 12.57.
    st.area=(st.hull!=null && st.hull.length>2)?Computing.polygonArea(st.hull,geoFactorX,geoFactorY):Math.PI*st.radius*st.radius;
    if (!states.isEmpty()) {
      GroupState prev=(GroupState)states.lastElement();
      prev.tEnd=t;
      // Two states at the same moment: the new one takes the old one's id and replaces it, so each
      // moment keeps one state.
      if (prev.t!=null && prev.t.compareTo(t)==0) { // replaced at the same moment, keeping the id its record has
        st.id=prev.id; states.removeElementAt(states.size()-1);
      }
    }
    states.addElement(st);
  }

  /** the convex hull of the current events (monotone chain); null for no events */
  protected RealPoint[] getHull() {
    int n=getCurrentEventCount();
    if (n<1) return null;
    double p[][]=new double[n][];
    for (int i=0; i<n; i++) {
      SimpleEvent e=(SimpleEvent)events.elementAt(i);
      p[i]=new double[]{e.x,e.y};
    }
    // Points are sorted by x, then by y, as the monotone chain needs.
    Arrays.sort(p,(a,b)->(a[0]!=b[0])?Double.compare(a[0],b[0]):Double.compare(a[1],b[1]));
    List<double[]> h=new ArrayList<double[]>();
    for (int pass=0; pass<2; pass++) {
      int start=h.size();
      for (int k=0; k<n; k++) {
        double q[]=p[(pass==0)?k:n-1-k];
        // The last point is dropped while a, b, q do not turn strictly counterclockwise (cross
        // product <= 0), so collinear points are left out.
        while (h.size()>=start+2) {
          double a[]=h.get(h.size()-2), b[]=h.get(h.size()-1);
          if ((b[0]-a[0])*(q[1]-a[1])-(b[1]-a[1])*(q[0]-a[0])>0) break;
          h.remove(h.size()-1);
        }
        h.add(q);
      }
      // The last point of each chain is the first point of the next one, so it is removed to avoid
      // a duplicate.
      h.remove(h.size()-1);
    }
    // With one event both passes remove its only point, so the hull would be empty; the point is
    // put back as a one-point hull.
    if (h.isEmpty()) h.add(p[0]);
    RealPoint hull[]=new RealPoint[h.size()];
    for (int i=0; i<hull.length; i++) hull[i]=new RealPoint(h.get(i)[0],h.get(i)[1]);
    return hull;
  }
}
