package spade.time;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
* A selection of time steps: from tStart to tEnd with the step timeStep (in
* the unit timeUnit); active[i] tells whether step i is selected.
*/
public class TimeMask {
  public TimeMoment tStart=null, tEnd=null;
  public int timeStep=1;
  public char timeUnit=0;
  public boolean active[]=null;
  /** whether the mask has been propagated to the time-dependent data */
  protected boolean propagated=false;
  protected Vector<PropertyChangeListener> listeners=null;

  /** Creates the array of flags, all set to true. */
  public void initialize() {
    if (tStart==null || tEnd==null) { active=null; return; }
    if (timeStep<1) timeStep=1;
    int n=(int)(diff(tEnd)/timeStep)+1;
    active=new boolean[Math.max(n,1)];
    java.util.Arrays.fill(active,true);
  }

  protected long diff(TimeMoment t) {
    return (timeUnit==0)?t.subtract(tStart):t.subtract(tStart,timeUnit);
  }

  /** The index of the step the moment falls into, or -1 if outside. */
  public int indexOf(TimeMoment t) {
    if (t==null || tStart==null || active==null) return -1;
    long d=diff(t);
    if (d<0) return -1;
    long idx=d/Math.max(timeStep,1);
    return (idx>=active.length)?-1:(int)idx;
  }

  /** Whether some steps are deselected. */
  public boolean hasMask() {
    if (active==null) return false;
    for (boolean a:active) if (!a) return true;
    return false;
  }

  public boolean isActive(TimeMoment t) {
    if (!hasMask()) return true;
    int idx=indexOf(t);
    return idx>=0 && active[idx];
  }

  /** Whether any step within the interval is active. */
  public boolean isActive(TimeReference tr) {
    if (tr==null || !hasMask()) return true;
    TimeMoment t1=tr.getValidFrom(), t2=tr.getValidUntil();
    if (t1==null) return true;
    int i1=indexOf(t1), i2=indexOf(t2);
    if (i1<0 && i2<0) {
      if (t1.compareTo(tStart)<0 && t2.compareTo(tEnd)>0) i1=0;
      else return false;
    }
    if (i1<0) i1=0;
    if (i2<0) i2=active.length-1;
    for (int i=i1; i<=i2; i++) if (active[i]) return true;
    return false;
  }

  public boolean isPropagated() { return propagated; }

  public void setPropagated(boolean value) { propagated=value; }

  public TimeMask makeCopy() {
    TimeMask m=new TimeMask();
    m.tStart=(tStart==null)?null:tStart.getCopy();
    m.tEnd=(tEnd==null)?null:tEnd.getCopy();
    m.timeStep=timeStep; m.timeUnit=timeUnit;
    m.active=(active==null)?null:active.clone();
    m.propagated=propagated;
    return m;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof TimeMask)) return false;
    TimeMask m=(TimeMask)obj;
    return java.util.Objects.equals(tStart,m.tStart) && java.util.Objects.equals(tEnd,m.tEnd) &&
        timeStep==m.timeStep && timeUnit==m.timeUnit && java.util.Arrays.equals(active,m.active);
  }

  public int hashCode() { return java.util.Arrays.hashCode(active); }

  public void addTimeMaskChangeListener(PropertyChangeListener l) {
    if (l==null) return;
    if (listeners==null) listeners=new Vector<>();
    if (!listeners.contains(l)) listeners.addElement(l);
  }

  public void removeTimeMaskChangeListener(PropertyChangeListener l) {
    if (listeners!=null) listeners.removeElement(l);
  }

  /** Tells the listeners that the selection of steps has changed. */
  public void notifyMaskChange() {
    if (listeners==null) return;
    PropertyChangeEvent e=new PropertyChangeEvent(this,"time_mask",null,this);
    for (PropertyChangeListener l:new Vector<>(listeners)) l.propertyChange(e);
  }
}
