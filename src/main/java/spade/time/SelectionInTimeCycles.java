package spade.time;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
* A selection of positions in a time cycle, e.g. some hours of the day or
* days of the week. Changes are sent as the property "selection".
*/
public class SelectionInTimeCycles {
  /** the unit of the cycle elements: 'm' months of the year, 'd' days of the week, 'h' hours of the day */
  protected char cycleUnit='h';
  protected boolean selected[]=null;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);

  public SelectionInTimeCycles() { this('h'); }

  public SelectionInTimeCycles(char cycleUnit) {
    this.cycleUnit=cycleUnit;
    selected=new boolean[(cycleUnit=='m')?12:(cycleUnit=='d')?7:(cycleUnit=='t')?60:24];
    java.util.Arrays.fill(selected,true);
  }

  public char getCycleUnit() { return cycleUnit; }

  public int getNElements() { return selected.length; }

  public void setSelected(int idx, boolean value) {
    if (idx<0 || idx>=selected.length || selected[idx]==value) return;
    selected[idx]=value;
    pcs.firePropertyChange("selection",null,this);
  }

  public boolean areAllSelected() {
    for (boolean s:selected) if (!s) return false;
    return true;
  }

  /** The position of the date in the cycle. */
  public int getCyclePosition(Date d) {
    java.time.LocalDateTime t=d.toLocal();
    switch (cycleUnit) {
      case 'm': return t.getMonthValue()-1;
      case 'd': return t.getDayOfWeek().getValue()-1;
      case 't': return t.getMinute();
      default: return t.getHour();
    }
  }

  /**
  * Whether the date is in a selected position of the cycle. The second
  * argument (the end of an interval) may be null.
  */
  public boolean satisfiesSelection(Date d, Date dEnd) {
    if (d==null || areAllSelected()) return true;
    if (dEnd==null) return selected[getCyclePosition(d)];
    Date t=d.getCopy();
    t.setPrecision(cycleUnit=='m'?'m':(cycleUnit=='d')?'d':(cycleUnit=='t')?'t':'h');
    for (int i=0; i<=selected.length && t.compareTo(dEnd)<=0; i++) {
      if (selected[getCyclePosition(t)]) return true;
      t.add(1);
    }
    return false;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
}
