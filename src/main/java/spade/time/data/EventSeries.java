/*
 * Holds the events of one object alongside a parallel vector of their start times, which addEvent
 * keeps in step. The series can count the events falling within a time span and mask, draw each
 * event as a thin mark placed by its time offset, and cut out a run of events by index. A cut can
 * optionally re-express the times relative to a given moment.
 */
package spade.time.data;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.util.Vector;

import spade.time.TimeMask;
import spade.time.TimeMoment;

/**
* A sequence of events of one object; the times are the start times of the
* events.
*/
public class EventSeries extends TimeSeries {
  public Vector<EventData> events=null;
  public String setName=null;
  /**
   * One colour is shared by all event series; changing it affects every later drawing.
   */
  public static Color eventColor=new Color(0,0,160);

  public void initialize(int capacity) {
    events=new Vector<>(Math.max(capacity,10),100);
    times=new Vector<>(Math.max(capacity,10),100);
  }

  public void addEvent(EventData e) {
    if (e==null) return;
    if (events==null) initialize(50);
    events.addElement(e);
    // The start time is stored in times at the same index as the event.
    times.addElement(e.startTime);
  }

  public TimeMoment getEndTime() {
    TimeMoment t=null;
    if (events!=null)
      for (EventData e:events) {
        // The latest of the events' end times is taken, using the start time for an event with no
        // end. The inherited end time is used only if no event has a time.
        TimeMoment te=(e.endTime!=null)?e.endTime:e.startTime;
        if (te!=null && (t==null || t.compareTo(te)<0)) t=te;
      }
    return (t==null)?super.getEndTime():t;
  }

  public TimeSeries makeCopy() {
    EventSeries es=new EventSeries();
    copyTo(es);
    // The copy refers to the same event vector.
    es.events=events;
    es.setName=setName;
    return es;
  }

  public boolean hasValues() { return events!=null && !events.isEmpty(); }

  public int getValueCount() { return (events==null)?0:events.size(); }

  public EventData getValue(int idx) {
    return (events==null || idx<0 || idx>=events.size())?null:events.elementAt(idx);
  }

  /** {number of events in [t1,t2] (within the mask)}. */
  public Object[] getStatistics(TimeMoment t1, TimeMoment t2, TimeMask mask) {
    int n=0;
    if (events!=null)
      for (EventData e:events) {
        if (t1!=null && e.startTime.compareTo(t1)<0) continue;
        if (t2!=null && e.startTime.compareTo(t2)>0) continue;
        // An event counts only if its start lies in [t1,t2], with a null bound left open, and the
        // mask is active at that start.
        if (mask!=null && !mask.isActive(e.startTime)) continue;
        n++;
      }
    return new Object[]{n};
  }

  public BufferedImage getTSImage(int width, int height, float density, int fromIdx, int toIdx) {
    if (width<1 || height<1 || times==null || times.isEmpty()) return null;
    BufferedImage img=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    Graphics g=img.getGraphics();
    g.setColor(eventColor);
    TimeMoment t0=times.elementAt(Math.max(fromIdx,0));
    for (int i=Math.max(fromIdx,0); i<=toIdx && i<times.size(); i++) {
      // The mark is placed at the offset from the first drawn time, in precision units, divided by
      // density (units per pixel). For example, 30 units with density 2 gives x=15. A density at
      // or below zero is raised to 1e-6 before dividing.
      int x=Math.round(times.elementAt(i).subtract(t0)/Math.max(density,1e-6f));
      // Marks beyond the width are pinned to the last column.
      g.fillRect(Math.min(x,width-1),0,2,height);
    }
    g.dispose();
    return img;
  }

  public TimeSeries extractFragment(int idx1, int idx2, TimeMoment t0) {
    if (events==null || idx1<0 || idx2>=events.size() || idx1>idx2) return null;
    EventSeries es=new EventSeries();
    es.objId=objId; es.objName=objName; es.objSetId=objSetId; es.attrName=attrName;
    es.initialize(idx2-idx1+1);
    for (int i=idx1; i<=idx2; i++) es.addEvent(events.elementAt(i));
    // With t0 given, the start times copied by addEvent are replaced by times relative to t0.
    if (t0!=null) es.times=extractRelativeTimes(idx1,idx2,t0);
    return es;
  }
}
