/*
 * Builds an AWT panel with fields for a start, an end and an interval length with its unit, and,
 * for dates only, an optional cycle choice. The getters read those fields on demand, falling back
 * to the given moments or to 1 when the text cannot be read. getTimeBreaks turns the current input
 * into a list of interval start moments, while the cycle unit, cycle length and interval length
 * tell TimeUtil how to assign moments to intervals.
 */
package spade.time.ui;

import java.awt.*;
import java.util.Vector;

import spade.lib.basicwin.ColumnLayout;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeUtil;

/**
* Asks how to divide a time span into intervals: the start and end, the
* length of the intervals in a chosen unit, or positions in a time cycle
* (e.g. hours of the day).
*/
public class SetTimeBreaksUI extends Panel {
  protected TimeMoment t0, t1;
  protected TextField tfStart, tfEnd, tfLength;
  protected Choice chUnit;
  protected Checkbox cbCycle;
  protected Choice chCycle;
  /**
   * Entries here and in cycleLengths must follow the order of the chCycle items, since the
   * selected index picks from both arrays.
   */
  protected static final char cycleUnits[]={'m','d','h'};
  protected static final int cycleLengths[]={12,7,24};

  public SetTimeBreaksUI(TimeMoment start, TimeMoment end) {
    t0=start; t1=end;
    setLayout(new ColumnLayout());
    add(new Label("Divide the time from "+start+" to "+end+" into intervals"));
    tfStart=new TextField(start.toString(),20);
    tfEnd=new TextField(end.toString(),20);
    tfLength=new TextField("1",5);
    chUnit=TimeUtil.makeTimeUnitsChoice(start);
    Panel p=new Panel(new FlowLayout(FlowLayout.LEFT));
    p.add(new Label("Start:")); p.add(tfStart); p.add(new Label("End:")); p.add(tfEnd);
    add(p);
    p=new Panel(new FlowLayout(FlowLayout.LEFT));
    p.add(new Label("Interval length:")); p.add(tfLength); p.add(chUnit);
    add(p);
    if (start instanceof Date) {
      cbCycle=new Checkbox("use positions in the time cycle:",false);
      chCycle=new Choice();
      chCycle.add("months of the year"); chCycle.add("days of the week"); chCycle.add("hours of the day");
      // Hours of the day is preselected.
      chCycle.select(2);
      p=new Panel(new FlowLayout(FlowLayout.LEFT));
      p.add(cbCycle); p.add(chCycle);
      add(p);
    }
  }

  protected TimeMoment readTime(TextField tf, TimeMoment sample) {
    // The sample is copied so a failed parse cannot change it; unreadable text falls back to the
    // sample itself.
    TimeMoment t=sample.getCopy();
    return (t.setMoment(tf.getText().trim()))?t:sample;
  }

  public TimeMoment getStart() { return readTime(tfStart,t0); }

  public TimeMoment getEnd() { return readTime(tfEnd,t1); }

  public int getIntervalLength() {
    try {
      // Lengths below 1 and non-numbers both become 1.
      return Math.max(1,Integer.parseInt(tfLength.getText().trim()));
    } catch (NumberFormatException e) {
      return 1;
    }
  }

  public boolean useCycle() { return cbCycle!=null && cbCycle.getState(); }

  /**
   * Zero means no cycle is used, including for moments that are not dates, where the checkbox does
   * not exist.
   */
  public char getCycleUnit() { return (useCycle())?cycleUnits[chCycle.getSelectedIndex()]:0; }

  public int getNCycleElements() { return (useCycle())?cycleLengths[chCycle.getSelectedIndex()]:0; }

  /**
  * The starts of the intervals: in a cycle, one per group of positions (the
  * break times are then not used for the assignment); else from the start
  * to the end in steps of the interval length.
  */
  public Vector<TimeMoment> getTimeBreaks() {
    Vector<TimeMoment> v=new Vector<>();
    TimeMoment t=getStart().getCopy(), end=getEnd();
    if (useCycle()) {
      // The number of groups is the cycle length divided by the interval length, rounded up.
      // Example: 24 hours with length 5 gives 5 groups, each represented by a copy of the start.
      int n=(getNCycleElements()+getIntervalLength()-1)/getIntervalLength();
      for (int i=0; i<n; i++) v.addElement(t.getCopy());
      return v;
    }
    char unit=TimeUtil.getSelectedPrecision(chUnit);
    long step=getIntervalLength();
    // For a date, setting the precision to the chosen unit makes add step in that unit.
    if (unit!=0 && t instanceof Date) { t.setPrecision(unit); }
    // The start and every step up to the end are included, and the end is included if it is hit
    // exactly. For example, start 0, end 10 and step 3 give 0, 3, 6, 9. At most 100000 breaks are
    // produced.
    for (int i=0; i<100000 && t.compareTo(end)<=0; i++) {
      v.addElement(t.getCopy());
      t.add(step);
    }
    return v;
  }
}
