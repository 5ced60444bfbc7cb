/*
 * Pairs any object with a time so that lists of such pairs can be sorted chronologically.
 */
package spade.time.data;

import spade.time.TimeMoment;

/**
* An object (e.g. a record index) with a time moment; sorted by the time.
*/
public class ObjectWithTime implements Comparable<ObjectWithTime> {
  public Object obj=null;
  public TimeMoment time=null;

  public ObjectWithTime(Object obj, TimeMoment time) { this.obj=obj; this.time=time; }

  public int compareTo(ObjectWithTime o) {
    // Pairs without a time sort after those with one.
    if (time==null) return (o.time==null)?0:1;
    if (o.time==null) return -1;
    return time.compareTo(o.time);
  }
}
