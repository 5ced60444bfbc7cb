package spade.time;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* The current (focus) time interval within the whole interval of the data.
* Changes are sent to listeners as the property "current_interval".
*/
public class FocusInterval {
  protected TimeMoment dataStart=null, dataEnd=null, currStart=null, currEnd=null;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);

  public void setDataInterval(TimeMoment start, TimeMoment end) {
    dataStart=start; dataEnd=end;
    if (currStart==null) currStart=start;
    if (currEnd==null) currEnd=end;
  }

  public TimeMoment getDataIntervalStart() { return dataStart; }

  public TimeMoment getDataIntervalEnd() { return dataEnd; }

  public TimeMoment getCurrIntervalStart() { return (currStart==null)?dataStart:currStart; }

  public TimeMoment getCurrIntervalEnd() { return (currEnd==null)?dataEnd:currEnd; }

  /** Sets the focus interval, limited to the data interval. */
  public void setCurrInterval(TimeMoment start, TimeMoment end) {
    if (start!=null && dataStart!=null && start.compareTo(dataStart)<0) start=dataStart;
    if (end!=null && dataEnd!=null && end.compareTo(dataEnd)>0) end=dataEnd;
    if (start!=null && end!=null && start.compareTo(end)>0) return;
    TimeMoment old[]={currStart,currEnd};
    currStart=(start==null)?null:start.getCopy();
    currEnd=(end==null)?null:end.getCopy();
    pcs.firePropertyChange("current_interval",old,new TimeMoment[]{currStart,currEnd});
  }

  /** Whether the focus interval is narrower than the data interval. */
  public boolean hasTimeLimits() {
    TimeMoment s=getCurrIntervalStart(), e=getCurrIntervalEnd();
    if (s==null || e==null) return false;
    return (dataStart!=null && s.compareTo(dataStart)>0) || (dataEnd!=null && e.compareTo(dataEnd)<0);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
}
