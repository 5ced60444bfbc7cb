/*
 * Lays out and paints one time series for a periodic view. Callers set breaks, focus and mask,
 * then call determinePositionsForDataTimes, then draw. That method splits the steps into rows and
 * computes an x for each step relative to its row's start. getTSIndex maps a mouse point back to a
 * step, using the origin from setYOrigin. Setting breaks or focus discards the split, so positions
 * must be computed again afterwards.
 */
package spade.time.vis;

import java.awt.*;
import java.util.Vector;

import spade.time.TimeMask;
import spade.time.TimeMoment;
import spade.time.data.EventData;
import spade.time.data.EventSeries;
import spade.time.data.NumericTimeSeries;
import spade.time.data.QualitativeTimeSeries;
import spade.time.data.TimeSeries;

/**
* Draws one time series as one or several rows: with time breaks, each
* period (between two breaks) gets its own row, so that the periods are
* aligned. Numeric series are drawn as lines, qualitative ones as coloured
* bars, events as ticks; time steps outside the time selection are greyed.
*/
public class PeriodicTSVisObject {
  public TimeSeries data=null;
  /**
   * y0 and scrollY place the first row on screen for getTSIndex; width is the row width from the
   * last layout.
   */
  protected int rowHeight=30, y0=0, scrollY=0, width=0;
  /** the time length corresponding to the width of a row */
  private int timeLength=0;
  protected Vector<TimeMoment> timeBreaks=null;
  protected TimeMoment focusT0=null, focusTEnd=null;
  protected TimeMask timeMask=null;
  /** index ranges [from,to) of the rows */
  protected int split[][]=null;
  /** x positions of the time steps (relative to the start of their row) */
  protected int xPos[]=null;
  protected double min=Double.NaN, max=Double.NaN;

  public boolean isNumeric() { return data instanceof NumericTimeSeries; }

  public boolean isQualitative() { return data instanceof QualitativeTimeSeries; }

  public String getName() {
    if (data==null) return "";
    String s=(data.objName!=null)?data.objName:(data.objId!=null)?data.objId:"";
    if (data.attrName!=null) s+=": "+data.attrName;
    return s;
  }

  /**
   * Rows are at least 4 pixels high.
   */
  public void setRowHeight(int h) { rowHeight=Math.max(h,4); }

  public void setTimeBreaks(Vector<TimeMoment> breaks) { timeBreaks=breaks; split=null; }

  public void setTimeFocus(TimeMoment t0, TimeMoment tEnd) { focusT0=t0; focusTEnd=tEnd; split=null; }

  public void setTimeMask(TimeMask mask) { timeMask=mask; }

  public void setYOrigin(int y, int scrollPosY) { y0=y; scrollY=scrollPosY; }

  /** Finds the value range of a numeric series. */
  public void determinePositionsForDataValues() {
    if (!isNumeric()) return;
    double mm[]=((NumericTimeSeries)data).getMinMax();
    if (mm!=null) { min=mm[0]; max=mm[1]; }
  }

  /** Divides the series into rows by the time breaks (or the focus interval). */
  public void getSplit() {
    if (data==null) { split=null; return; }
    // The focus bounds are used only when there are no breaks. Rows whose start index is negative
    // are dropped afterwards.
    split=data.getSplitByBreaks(timeBreaks,(timeBreaks==null)?focusT0:null,(timeBreaks==null)?focusTEnd:null);
    if (split!=null) {
      Vector<int[]> v=new Vector<>();
      for (int r[]:split) if (r[0]>=0) v.addElement(r);
      split=v.toArray(new int[0][]);
    }
  }

  /** The x positions of the time steps: (t - start of its row)/timeLen*width. */
  public void determinePositionsForDataTimes(TimeMoment start, int timeLen, int width) {
    this.width=width;
    this.timeLength=timeLen;
    if (data==null || data.times==null) return;
    if (split==null) getSplit();
    xPos=new int[data.times.size()];
    java.util.Arrays.fill(xPos,-1);
    // Steps stay at -1, and so are not drawn, when there is no split or timeLen is below 1.
    if (split==null || timeLen<1) return;
    for (int r[]:split) {
      // Without breaks, every row starts at the given start. With breaks, a row starts at the last
      // break at or before its first step, or at that step itself. For example, with timeLen 24
      // and width 600, a step 6 units after its row start gets x = 150.
      TimeMoment rowStart=(timeBreaks==null)?start:findBreakBefore(data.times.elementAt(r[0]));
      if (rowStart==null) rowStart=data.times.elementAt(r[0]);
      for (int i=r[0]; i<r[1]; i++)
        xPos[i]=(int)Math.round((double)data.times.elementAt(i).subtract(rowStart)/timeLen*width);
    }
  }

  protected TimeMoment findBreakBefore(TimeMoment t) {
    TimeMoment b=null;
    // Breaks are scanned in order, and the last one not after t wins. The result is null when
    // every break follows t.
    for (TimeMoment br:timeBreaks) if (br.compareTo(t)<=0) b=br;
    return b;
  }

  /**
   * One row is reported even with no split, so the object always takes at least one row height.
   */
  public int getRowCount() { return (split==null)?1:Math.max(split.length,1); }

  public int getTotalHeight() { return getRowCount()*rowHeight; }

  protected boolean isStepActive(int idx) {
    return timeMask==null || timeMask.isActive(data.times.elementAt(idx));
  }

  public void draw(Graphics g, int width, int y) {
    if (data==null || xPos==null || split==null) return;
    g.setColor(Color.lightGray);
    for (int r=0; r<split.length; r++) g.drawRect(0,y+r*rowHeight,width-1,rowHeight-2);
    for (int r=0; r<split.length; r++) {
      int ry=y+r*rowHeight, h=rowHeight-2;
      int px=-1, py=-1;
      for (int i=split[r][0]; i<split[r][1]; i++) {
        int x=xPos[i];
        if (x<0) continue;
        // the last step of a row gets the width of the previous step
        int x2=(i+1<split[r][1] && xPos[i+1]>x)?xPos[i+1]:(i>split[r][0] && xPos[i-1]>=0)?Math.min(width,2*x-xPos[i-1]):x+2;
        boolean active=isStepActive(i);
        if (isNumeric()) {
          double v=((NumericTimeSeries)data).getNumericValue(i);
          // A missing value breaks the line, and the next value starts a new segment.
          if (Double.isNaN(v) || Double.isNaN(min)) { px=-1; continue; }
          // Values map into h-2 pixels measured from the row bottom, and a constant series sits at
          // mid-height. For example, with h=28, min 0, max 10 and v 5, yy = ry+28-13-1 = ry+14.
          int yy=ry+h-(int)Math.round((max>min)?(v-min)/(max-min)*(h-2):h/2.0)-1;
          g.setColor((active)?Color.blue:Color.lightGray);
          // The first point of a segment is drawn as a 3x3 square kept inside the row width.
          if (px>=0) g.drawLine(px,py,x,yy); else g.fillRect(Math.max(0,Math.min(x-1,width-3)),yy-1,3,3);
          px=x; py=yy;
        } else if (isQualitative()) {
          String v=(String)data.getValue(i);
          Color c=((QualitativeTimeSeries)data).getValueColor(v);
          // Values without a colour are not drawn.
          if (c==null) continue;
          // Inactive steps keep their colour but with alpha 60 of 255.
          g.setColor((active)?c:new Color(c.getRed(),c.getGreen(),c.getBlue(),60));
          g.fillRect(x,ry+1,Math.max(x2-x,1),h-1);
        } else if (data instanceof EventSeries) {
          EventData e=((EventSeries)data).getValue(i);
          g.setColor((active)?EventSeries.eventColor:Color.lightGray);
          int len=1;
          // An event's bar length is its duration, scaled like the step positions. For example, a
          // 6-unit event with timeLen 24 and width 600 is 150 pixels long.
          if (e!=null && e.endTime!=null && e.startTime!=null && timeLen()>0)
            len=Math.max(1,(int)Math.round((double)e.endTime.subtract(e.startTime)/timeLen()*this.width));
          g.fillRect(x,ry+2,len,h-3);
        }
      }
    }
  }

  protected int timeLen() {
    if (data==null || data.times==null || xPos==null) return 0;
    return timeLength;
  }

  /** The index of the time step drawn at the point (x,y), or -1. */
  public int getTSIndex(int x, int y) {
    if (xPos==null || split==null) return -1;
    // Makes y relative to the first row, corrected for the scroll position given in setYOrigin.
    int yy=y-(y0-scrollY);
    if (yy<0 || yy>=getTotalHeight()) return -1;
    int r=yy/rowHeight;
    if (r>=split.length) return -1;
    int best=-1, bestD=Integer.MAX_VALUE;
    for (int i=split[r][0]; i<split[r][1]; i++) {
      if (xPos[i]<0) continue;
      int d=Math.abs(xPos[i]-x);
      // Picks the nearest step at or left of x, which is the step whose bar covers x. Points left
      // of the row's first step give -1.
      if (xPos[i]<=x && d<bestD) { best=i; bestD=d; }
    }
    return best;
  }
}
