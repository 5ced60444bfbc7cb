/*
 * Converts between time-unit names, unit symbols and precisions for AWT choice lists, estimates
 * how many fine units fit in a coarse one, and parses ISO 8601 date-times into Date.
 * getIndexesOfTimeIntervals turns a moment or span into the indexes of the intervals it touches.
 * It works either by searching an ordered list of break moments or by taking the position in a
 * calendar cycle divided by the interval length; getIntervalIndex and getCyclePosition do the
 * per-moment work.
 */
package spade.time;

import java.awt.Choice;
import java.util.Vector;

/**
* Helpers for time units and time intervals.
*/
public class TimeUtil {
  /**
   * Index i here must match Date.time_symbols[i], because getSelectedPrecision maps a name to a
   * symbol by position and the other methods index this array with Date.getTimeUnitIdx.
   */
  protected static final String unitNames[]={"years","months","days","hours","minutes","seconds"};
  /** approximate lengths of the units in seconds */
  protected static final double unitSeconds[]={365.25*86400,30.4375*86400,86400,3600,60,1};

  /** A choice of time units from the precision of the moment (first) up to years (last). */
  public static Choice makeTimeUnitsChoice(TimeMoment t) {
    Choice ch=new Choice();
    if (!(t instanceof Date)) {
      ch.add("steps");
      return ch;
    }
    int pi=Date.getTimeUnitIdx(t.getPrecision());
    // Names run from the precision's index down to 0, so a precision at index 3 gives hours, days,
    // months, years. An unknown precision (index -1) leaves the list empty.
    for (int i=pi; i>=0; i--) ch.add(unitNames[i]);
    return ch;
  }

  public static char getSelectedPrecision(Choice ch) {
    if (ch==null || ch.getSelectedItem()==null) return 0;
    String s=ch.getSelectedItem();
    for (int i=0; i<unitNames.length; i++) if (unitNames[i].equals(s)) return Date.time_symbols[i];
    return 0;
  }

  public static void setPrecision(Choice ch, char unit) {
    if (ch==null) return;
    int i=Date.getTimeUnitIdx(unit);
    if (i>=0) ch.select(unitNames[i]);
  }

  /** How many units of the given precision are in one target unit (e.g. 's','t' gives 60). */
  public static long getTargetUnitDuration(char precision, char targetUnit) {
    int pi=Date.getTimeUnitIdx(precision), ti=Date.getTimeUnitIdx(targetUnit);
    // Returns 1 for an unknown unit or a target no coarser than the precision. Otherwise the ratio
    // of the approximate lengths is rounded: seconds to minutes gives 60, days to months 30.4375
    // rounded to 30, days to years 365.
    if (pi<0 || ti<0 || ti>=pi) return 1;
    return Math.round(unitSeconds[ti]/unitSeconds[pi]);
  }

  /** Reads a date such as 2015-06-30T12:34:56 (the zone, if any, is ignored). */
  public static Date dateTime_ISO_8601_to_Date(String str) {
    if (str==null) return null;
    str=str.trim();
    // A zone starts at 'Z', at a '+' after the date part, or at a last '-' beyond index 10; the
    // date's own dashes lie before index 10. For example, "2015-06-30T12:34:56+02:00" is cut at
    // the '+'.
    int z=Math.max(str.indexOf('Z'),Math.max(str.indexOf('+',10),str.lastIndexOf('-')>10?str.lastIndexOf('-'):-1));
    if (z>10) str=str.substring(0,z);
    int dot=str.indexOf('.');
    if (dot>0) str=str.substring(0,dot);
    str=str.replace('T',' ');
    Date d=new Date();
    String sch="yyyy-mm-dd hh:tt:ss";
    // The scheme is chosen by the remaining length: up to 10 characters is a date only, up to 16
    // adds hours and minutes, and anything longer adds seconds.
    if (str.length()<=10) sch="yyyy-mm-dd";
    else if (str.length()<=16) sch="yyyy-mm-dd hh:tt";
    d.setDateScheme(sch);
    return (d.setMoment(str))?d:null;
  }

  /** The position of the moment in the time cycle of the given unit, from 0. */
  protected static int getCyclePosition(TimeMoment t, char cycleUnit, int nCycleElements) {
    // Moments that are not dates use their rounded number modulo the cycle length; a length below
    // 1 is treated as 1.
    if (!(t instanceof Date)) return (int)(Math.round(t.toNumber())%Math.max(nCycleElements,1));
    java.time.LocalDateTime lt=((Date)t).toLocal();
    switch (cycleUnit) {
      case 'm': return lt.getMonthValue()-1;
      // A 7-element day cycle uses the day of the week, with Monday as 0; any other length uses
      // the day of the month from 0.
      case 'd': return (nCycleElements==7)?lt.getDayOfWeek().getValue()-1:lt.getDayOfMonth()-1;
      case 'h': return lt.getHour();
      case 't': return lt.getMinute();
      case 's': return lt.getSecond();
      default: return 0;
    }
  }

  protected static int getIntervalIndex(TimeMoment t, Vector<TimeMoment> timeBreaks, int nIntervals,
                                        int intervalLength, boolean useCycle, char cycleUnit,
                                        int nCycleElements) {
    if (t==null) return -1;
    if (useCycle) {
      // Cycle positions are grouped by the interval length, and the last group is capped. Example:
      // hour 23 with length 5 and 5 intervals gives 23/5=4.
      int idx=getCyclePosition(t,cycleUnit,nCycleElements)/Math.max(intervalLength,1);
      return Math.min(idx,nIntervals-1);
    }
    if (timeBreaks==null || timeBreaks.isEmpty()) return -1;
    int idx=-1;
    // The index is that of the last break not after t; a moment before the first break stays at
    // -1.
    for (int i=0; i<timeBreaks.size() && t.compareTo(timeBreaks.elementAt(i))>=0; i++) idx=i;
    // An index at or past nIntervals means t lies after the last interval, so it is reported as
    // outside.
    return (idx>=nIntervals)?-1:idx;
  }

  /**
  * The indexes of the first and last time intervals (defined by the breaks or
  * by positions in a time cycle) that the interval t1..t2 touches; null if
  * none. In a cycle, the first index may be greater than the last one.
  */
  public static int[] getIndexesOfTimeIntervals(TimeMoment t1, TimeMoment t2, Vector<TimeMoment> timeBreaks,
                                                int nIntervals, int intervalLength, boolean useCycle,
                                                char cycleUnit, int nCycleElements) {
    int i1=getIntervalIndex(t1,timeBreaks,nIntervals,intervalLength,useCycle,cycleUnit,nCycleElements),
        i2=getIntervalIndex((t2==null)?t1:t2,timeBreaks,nIntervals,intervalLength,useCycle,cycleUnit,nCycleElements);
    // Both ends are unresolved and either the span lies wholly before the first break or t1 is at
    // or after it, which means both ends lie past the last interval. A cycle or a missing break
    // list also ends here, so null is returned.
    if (i1<0 && i2<0 && (useCycle || t1==null || timeBreaks==null || timeBreaks.isEmpty() ||
        t1.compareTo(timeBreaks.elementAt(0))>=0 || ((t2==null)?t1:t2).compareTo(timeBreaks.elementAt(0))<0))
      return null;
    // Here the span starts before the first break and so begins at interval 0. A resolved start
    // with an end past the last interval is clipped to the last index instead.
    if (i1<0) i1=0;
    if (i2<0) i2=nIntervals-1;
    return new int[]{i1,i2};
  }
}
