package spade.time.data;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.time.TimeCount;
import spade.time.TimeMask;
import spade.time.TimeMoment;

/**
* Represents a time series: a sequence of times, together with values, numbers,
* or other attributes associated with these times.
*/
public abstract class TimeSeries {
  /**
  * Color for drawing box corresponding to a time interval in cases when it
  * is unable to draw the time line.
  */
  public static Color imgBkColor=new Color(150,150,150,50);
  /**
  * Identifier of the object to which the time series refers
  */
  public String objId=null;
  /**
  * Label for displaying referred object (e.g., region name)
  */
  public String objName=null;
  /**
  * Optional identifier of the data source to which the object belongs
  */
  public String objSetId=null;
  /**
  * Name of the attribute whose values comprise the time series
  */
  public String attrName=null;
  /**
  * Identifier of the above attribute
  */
  public String attrId=null;
  /**
  * Times of the time series elements
  */
  public Vector<TimeMoment> times=null;
  /**
  * Cached result of the check whether the time steps are equal:
  * 0 - not checked yet, 1 - equal, -1 - not equal.
  */
  protected int equalSpaces=0;
  /**
  * Time units
  */
  public char timeUnit='\0';
  /**
  * Time step, i.e., temporal distance between each two consequtive time steps.
  */
  public long timeStep=1;
  /**
  * Image containing a visual representation of the time series.
  */
  public BufferedImage image=null;

  /**
  * This method should be implemented by each concrete subclass. It should
  * create a new object of the appropriate concrete type.
  */
  public abstract TimeSeries makeCopy();
  /**
  * IMPORTANT! When the method makeCopy() is called, it should pass the need
  * copy reference to the method copyTo() after creating a new object of the
  * appropriate concrete type.
  */
  public void copyTo(TimeSeries copy) {
    if (copy==null)
      copy=makeCopy();
    copy.objId=objId;
    copy.objName=objName;
    copy.objSetId=objSetId;
    copy.attrName=attrName;
    copy.attrId=attrId;
    copy.timeUnit=timeUnit;
    copy.timeStep=timeStep;
    // The copy shares the same Vector of times, so changes made through either series are seen by
    // both.
    copy.times=times;
  }
  public String toString() {
    String str="Time series "+getBeginTime()+".."+getEndTime()+": "+objId;
    if (objName!=null)
      str+=" ("+objName+")";
    if (attrName!=null)
      str+="; attribute ["+attrName+"]";
    return str;
  }
  /**
  * Returns the beginning time of the time series. Call this method only after
  * setting the attributes!
  */
  public TimeMoment getBeginTime() {
    if (times==null || times.isEmpty())
      return null;
    return times.firstElement();
  }
  /**
  * Returns the final time of the time series. Call this method only after
  * setting the attributes!
  */
  public TimeMoment getEndTime() {
    if (times==null || times.isEmpty())
      return null;
    return times.lastElement();
  }
  /**
  * Returns the time interval spanned by the time series
  */
  public long getDuration() {
    if (times==null || times.size()<2)
      return 0;
    // The duration is in the units returned by TimeMoment.subtract. A single moment or no moments
    // gives 0.
    return times.lastElement().subtract(times.firstElement());
  }
  /**
  * Checks whether the time steps (i.e., the temporal distances between
  * subsequent measurements) are equal
  */
  public boolean areTimeStepsEqual() {
    // The answer is cached, so code that replaces or edits times must reset equalSpaces to 0, or a
    // stale result is returned.
    if (equalSpaces!=0)
      return (equalSpaces>0);
    // With fewer than three times there is at most one step, so the steps are trivially equal.
    if (times==null || times.size()<3)
      return true;
    long space=times.get(1).subtract(times.get(0));
    for (int i=2; i<times.size(); i++)
      if (space!=times.get(i).subtract(times.get(i-1))) {
        equalSpaces=-1;
        return false;
      }
    equalSpaces=1;
    return true;
  }
  /**
  * Returns the i-th element of the time series times
  */
  public TimeMoment getElementTime(int idx) {
    if (times==null || idx<0 || idx>=times.size())
      return null;
    return times.elementAt(idx);
  }
  /**
  * Returns the number of time steps
  */
  public int getTimeStepCount() {
    if (times==null)
      return 0;
    return times.size();
  }
  /**
  * Checks if the time series has associated values or attributes and hence can
  * produce images and calculate statistics.
  */
  public abstract boolean hasValues();
  /**
  * Returns the number of values associated with times in this
  * time series.
  */
  public abstract int getValueCount();
  /**
  * Returns the i-th value in this time series.
  */
  public abstract Object getValue(int idx);
  /**
  * Calculates some statistics of the associated values within the given
  * mask.
  */
  public abstract Object[] getStatistics(TimeMoment t1, TimeMoment t2, TimeMask mask);
  /**
  * Returns an image representing the temporal evolution of the associated
  * attribute values.
  * @param width - width of the image to be drawn in screen pixels
  * @param height - height of the image in screen pixels
  * @param density - the number of time steps per 1 screen pixel
  * @param fromIdx - index of the beginning time step
  * @param toIdx - index of the final time step
  */
  public abstract BufferedImage getTSImage(int width, int height, float density,
                                           int fromIdx, int toIdx);
  /**
  * Finds the time interval within the nominal extent of the time series
  * including the given time instant.
  * Returns the indexes of the beginning and end time moments of the interval in
  * the form of a two-element array.
  */
  public int[] getTSItemIndexRange(TimeMoment t1, TimeMoment t2) {
    if (t1==null || times==null || times.isEmpty())
      return null;
    int ii[]={-1,-1};
    // When t2 equals t1 the request is a single instant, so the range is not extended past the
    // start index.
    if (t2!=null && t2.equals(t1))
      t2=null;
    for (int i=0; i<times.size() && ii[0]<0; i++) {
      int cmp=t1.compareTo(times.elementAt(i));
      if (cmp<=0)
        ii[0]=ii[1]=(cmp!=0 && i!=0)?i-1:i;
    }
    // Extends the end index to the last element not later than t2. This relies on times being
    // sorted in ascending order.
    if (ii[0]>=0 && ii[0]+1<times.size() && t2!=null)
      for (int i=ii[0]+1; i<times.size(); i++)
        if (t2.compareTo(times.elementAt(i))>=0)
          ii[1]=i;
        else
          break;
    if (ii[0]<0)
      return null;
    return ii;
  }
  /**
  * Extracts time instants between the given indices in the elements array
  * of this object
  */
  public Vector<TimeMoment> extractTimes(int idx1, int idx2) {
    if (times==null || times.isEmpty() || idx1<0 || idx1>idx2)
      return null;
    // An idx2 past the end is clamped to the last index, while an idx1 past the end yields an
    // empty vector and then null.
    if (idx2>=times.size())
      idx2=times.size()-1;
    Vector<TimeMoment> t=new Vector<TimeMoment>(idx2-idx1+1);
    for (int i=idx1; i<=idx2; i++)
      t.addElement(times.elementAt(i));
    if (t.isEmpty())
      return null;
    return t;
  }
  /**
  * Extracts time instants between the given indices in the elements array
  * of this object and converts them into time counts relative to the
  * given moment t0.
  */
  public Vector<TimeMoment> extractRelativeTimes(int idx1, int idx2, TimeMoment t0) {
    if (t0==null)
      return null;
    if (times==null || times.isEmpty() || idx1<0 || idx1>idx2)
      return null;
    if (idx2>=times.size())
      idx2=times.size()-1;
    // All differences use t0's minimal precision, so the resulting counts are expressed in that
    // unit.
    char p = t0.getMinPrecision();
    Vector<TimeMoment> t=new Vector<TimeMoment>(idx2-idx1+1);
    for (int i=idx1; i<=idx2; i++) {
      long d=times.elementAt(i).subtract(t0,p);
      t.addElement(new TimeCount(d));
    }
    if (t.isEmpty())
      return null;
    return t;
  }
  /**
  * Creates a new time series with a sequence of time instants extracted from
  * this time series object between the given indices in the elements array.
  * The begin time of the new time series equals begTime
  */
  public abstract TimeSeries extractFragment(int idx1, int idx2, TimeMoment newBegTime);
  /**
  * Finds time intervals (by selecting the corresponding times) containing
  * the time moments from the given list of breaks
  */
  public int[][] getSplitByBreaks(Vector<TimeMoment> timeBreaks, TimeMoment t0, TimeMoment tFin) {
    if (times==null || times.isEmpty())
      return null;
    // kFin is exclusive. Steps before t0 and after tFin are trimmed before splitting.
    int k=0, kFin=times.size();
    if (t0!=null)
      while (k<kFin && times.elementAt(k).compareTo(t0)<0)
        k ++;
    if (k>=kFin)
      return null;
    if (tFin!=null)
      while (kFin>k && times.elementAt(kFin-1).compareTo(tFin)>0)
        -- kFin;
    if (k>=kFin)
      return null;
    if (timeBreaks==null || timeBreaks.isEmpty()) {
      int idx[][]={{k,kFin}};
      return idx;
    }
    int idx[][]=new int[timeBreaks.size()][2];
    for (int i=0; i<idx.length; i++)
      idx[i][0]=idx[i][1]=-1;
    for (int i=0; i<timeBreaks.size() && k<kFin; i++) {
      TimeMoment tbr2=(i+1<timeBreaks.size())?
                      timeBreaks.elementAt(i+1):null;
      // If the next break already precedes the current step, this break's interval holds no steps
      // and its entry stays -1.
      if (tbr2!=null && tbr2.compareTo(times.elementAt(k))<0)
        continue;
      //find the corresponding time step
      TimeMoment tbr1=timeBreaks.elementAt(i);
      while (k<kFin && tbr1.compareTo(times.elementAt(k))>0) 
        k++;
      if (k>=kFin)
        break;
      // Advancing k keeps the next break from claiming the same step, so start indexes strictly
      // increase.
      idx[i][0]=k++;
    }
    //fill the index ranges
    for (int i=0; i<idx.length; i++) {
      if (idx[i][0]<0) continue;
      // End indexes are exclusive: the start of the next break that received a step, otherwise
      // kFin. With starts {0,-1,5} and kFin=8 the ranges are [0,5), unused, and [5,8).
      idx[i][1] = kFin;
      for (int j=i+1; j<idx.length; j++)
        if (idx[j][0]>=0) {
          idx[i][1] = idx[j][0];
          break;
        }
    }
    return idx;
  }
  /**
  * Looks for the index of the element in the times sequence immediately
  * preceding or equal to the given moment of time using binary search.
  * Returns -1 if the sequence is empty or the given time instant is earlier
  * than the beginning time or later than the end time in the timeline.
  * If maxGap>0, expects that the difference between the given moment and
  * the found time element does not exceed this value in the given time units.
  * Otherwise, returns -1!
  */
  public int getTimeIndex(TimeMoment t, long maxGap, char gapUnit) {
    // This bounds check keeps the search inside the sequence. Because mid<to, mid+1 is always a
    // valid index.
    if (t==null || times==null || times.isEmpty() || t.compareTo(times.firstElement())<0 || t.compareTo(times.lastElement())>0)
      return -1;
    int from=0, to=times.size()-1;
    while (from<to) {
      int mid=(from+to)/2;
      int cmp=t.compareTo(times.elementAt(mid));
      if (cmp==0)
        return mid;
      if (cmp<0)
        to=mid-1;
      else {
        cmp=t.compareTo(times.elementAt(mid+1));
        if (cmp==0)
          return mid+1;
        if (cmp<0) {
          // Here times[mid] < t < times[mid+1], so mid is the preceding element.
          from=mid; break;
        }
        else
          from=mid+1;
      }
    }
    // A maxGap of zero or less accepts the preceding element however far away it is.
    if (maxGap<1) //do not check the distance from the nearest time moment
      return from;
    // The gap is measured in gapUnit, which must match the unit in which maxGap is expressed.
    long diff=t.subtract(times.elementAt(from),gapUnit);
    if (diff>maxGap)
      return -1; //too far!
    return from;
  }
  /**
  * Looks for the index of the element in the times sequence immediately
  * preceding or equal to the given moment of time using binary search.
  * Returns -1 if the sequence is empty or the given time instant is earlier
  * than the beginning time or later than the end time in the timeline.
  * If the difference between the given moment and the previous neighbouring
  * time element exceeds the time step, returns -1.
  */
  public int getTimeIndex(TimeMoment t) {
    // Uses timeStep and timeUnit as the allowed gap. With the default timeStep of 1, t may be at
    // most one unit past its preceding element.
    return getTimeIndex(t,timeStep,timeUnit);
  }
//================= Methods related to listeners =====================
  /**
  * To notify listeners about changes in the time line
  */
  protected Vector<ChangeListener> changeListeners=null;
  /**
  * Adds a ChangeListener that will be notified on changes in the time line
  */
  public void addChangeListener(ChangeListener l) {
    if (l==null)
      return;
    if (changeListeners==null)
      changeListeners=new Vector<ChangeListener>(5,5);
    // A listener already registered is not added again, so it is notified only once per change.
    if (!changeListeners.contains(l))
      changeListeners.add(l);
  }
  /**
  * Removes the given ChangeListener from the list of ChangeListeners that
  * will be notified on changes in the time line
  */
  public void removeChangeListener(ChangeListener l) {
    if (l==null || changeListeners==null)
      return;
    changeListeners.remove(l);
  }
  /**
  * Notifies all ChangeListeners about changes in the time line
  */
  public void notifyChange() {
    if (changeListeners==null || changeListeners.isEmpty())
      return;
    ChangeEvent e=new ChangeEvent(this);
    // Listeners are notified in the order they were added, all with the same event object.
    Iterator<ChangeListener> it=changeListeners.iterator();
    while (it.hasNext())
      it.next().stateChanged(e);
  }
}
