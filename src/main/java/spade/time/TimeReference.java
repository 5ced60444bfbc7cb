/*
 * Keeps an optional start and end moment and answers containment, duration, ordering and overlap
 * questions about such intervals. A null end means the interval is the single moment at its start.
 * A null start makes the reference invalid, contain nothing and sort after valid ones.
 */
package spade.time;

/**
* The time interval in which an object or record is valid.
*/
public class TimeReference implements Comparable<TimeReference> {
  protected TimeMoment validFrom=null, validUntil=null;

  public TimeReference() {}

  public TimeReference(TimeMoment from, TimeMoment until) {
    validFrom=from; validUntil=until;
  }

  public TimeMoment getValidFrom() { return validFrom; }

  /**
   * When no end is set the interval is the single moment at its start.
   */
  public TimeMoment getValidUntil() { return (validUntil==null)?validFrom:validUntil; }

  public void setValidFrom(TimeMoment t) { validFrom=t; }

  public void setValidUntil(TimeMoment t) { validUntil=t; }

  public boolean isValid() { return validFrom!=null; }

  /** Whether the interval covers the whole of [t1,t2]. */
  public boolean isValid(TimeMoment t1, TimeMoment t2) {
    // A null t2 reduces the check to the single moment t1. Both ends must lie inside, so [2,5] is
    // valid for t1=3,t2=4 but not for t1=3,t2=6.
    return contains(t1) && contains((t2==null)?t1:t2);
  }

  /** The length of the interval in units of the start's precision. */
  public long getDuration() {
    if (validFrom==null || validUntil==null) return 0;
    // The result is measured in the precision of validUntil, since subtract(t) uses the precision
    // of its receiver. A missing end gives 0.
    return validUntil.subtract(validFrom);
  }

  public boolean contains(TimeMoment t) {
    if (t==null || validFrom==null) return false;
    return validFrom.compareTo(t)<=0 && getValidUntil().compareTo(t)>=0;
  }

  /** Whether [s1,e1] and [s2,e2] have a common part (ends included); null ends are open. */
  public static boolean doIntersect(TimeMoment s1, TimeMoment e1, TimeMoment s2, TimeMoment e2) {
    if (s1!=null && e2!=null && s1.compareTo(e2)>0) return false;
    if (s2!=null && e1!=null && s2.compareTo(e1)>0) return false;
    return true;
  }

  /** Like doIntersect, but touching at one moment only does not count, unless an interval is a moment. */
  public static boolean haveCommonInterval(TimeMoment s1, TimeMoment e1, TimeMoment s2, TimeMoment e2) {
    if (!doIntersect(s1,e1,s2,e2)) return false;
    boolean point1=s1!=null && e1!=null && s1.compareTo(e1)==0,
        point2=s2!=null && e2!=null && s2.compareTo(e2)==0;
    if (point1 || point2) return true;
    // Example: [1,3] and [3,5] pass doIntersect but share only the moment 3, so this returns
    // false. [3,3] and [1,5] return true because the first is a single moment.
    if (s1!=null && e2!=null && s1.compareTo(e2)==0) return false;
    if (s2!=null && e1!=null && s2.compareTo(e1)==0) return false;
    return true;
  }

  public int compareTo(TimeReference tr) {
    // References without a start sort after those with one. A null argument counts as having no
    // start.
    if (tr==null || tr.validFrom==null) return (validFrom==null)?0:-1;
    if (validFrom==null) return 1;
    int c=validFrom.compareTo(tr.validFrom);
    if (c!=0) return c;
    // With equal starts, the earlier end comes first; a missing end counts as the start.
    return getValidUntil().compareTo(tr.getValidUntil());
  }

  public TimeReference getCopy() {
    return new TimeReference((validFrom==null)?null:validFrom.getCopy(),
        (validUntil==null)?null:validUntil.getCopy());
  }

  public String toString() {
    if (validFrom==null) return "";
    // A moment interval, whether its end is missing or equal to its start, prints as one moment.
    if (validUntil==null || validUntil.equals(validFrom)) return validFrom.toString();
    return validFrom+" - "+validUntil;
  }
}
