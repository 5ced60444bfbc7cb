/*
 * Displays a set of time series as stacked periodic rows, one PeriodicTSVisObject per series, with
 * a vertical gap between rows. The overall data span (dataStart/dataEnd) comes from the series.
 * The displayed interval (start/end/timeLen) comes from the time breaks, else the focus interval,
 * else that span. combineTimeFilters merges the time mask, the focus-interval filter and the
 * time-cycle selection into one TimeMask, which draw hands to every row before painting it into a
 * cached image. Mouse moves find the row under the cursor, fill the tooltip and last-data fields
 * and send a point ObjectEvent to the supervisor.
 */
package spade.time.vis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.JToolTip;

import spade.analysis.system.Supervisor;
import spade.lib.util.StringUtil;
import spade.time.Date;
import spade.time.SelectionInTimeCycles;
import spade.time.TimeMask;
import spade.time.TimeMoment;
import spade.time.data.EventData;
import spade.time.data.EventSeries;
import spade.time.data.NumericTimeSeries;
import spade.time.data.QualitativeTimeSeries;
import spade.time.data.TimeSeries;
import spade.vis.action.ObjectEvent;

/**
* Draws periodic time series charts, one row per time series. It is supposed
* for visualisation of a number of time series over the same time span.
*/
public class PeriodicTSCanvas extends CanvasWithDataOverTime {
  /**
  * The time series to be visualized
  */
  protected Vector<PeriodicTSVisObject> tsObjects=null;
  /**
  * The height of time series strips drawn for numeric attributes
  */
  protected int numTSHeight=50;
  /**
  * The height of time series strips drawn for qualitative attributes
  */
  protected int qualTSHeight=25;
  /**
  * vertical gap between strips of time series
  */
  protected int vertGap=10;
  /**
  * Breaks in the time scale
  */
  protected Vector<TimeMoment> timeBreaks=null;
  /**
  * The current t0 and tEnd of the time interval focus (if not null)
  */
  protected TimeMoment focusT0=null, focusTEnd=null;
  /**
  * Selection by a time cycle
  */
  protected SelectionInTimeCycles tCycleSelection=null;
  /**
  * Time mask for time filter
  */
  protected TimeMask timeMask=null;
  /**
  * Time selection produced by the time mask and/or time cycle
  * and/or time interval focus
  */
  protected TimeMask timeSelection=null;

  /**
   * The plot id joins the class prefix with instanceN from the superclass.
   */
  public PeriodicTSCanvas () {
    super();
    plotId="PeriodicTSCanvas_"+instanceN;
  }
  /**
  * As the "owner" of the view, uses the supervisor to get access to the
  * SelectionInTimeCycles
  */
  public void setSupervisor(Supervisor supervisor) {
    super.setSupervisor(supervisor);
    // timeUI is read only after the superclass call. When it offers a cycle selection, this canvas
    // listens to it so that propertyChange can recombine the filters.
    if (timeUI!=null) {
      tCycleSelection=timeUI.getSelectionInTimeCycles();
      if (tCycleSelection!=null)
        tCycleSelection.addPropertyChangeListener(this);
    }
  }

  public Vector<PeriodicTSVisObject> getTSObjects() { return tsObjects; }

  /**
   * Each row gets its height from its kind (numeric 50, otherwise 25) before value positions are
   * computed. Only the data span is refreshed here; time positions and time length wait for
   * update.
   */
  public void setTSObjects(Vector<PeriodicTSVisObject> tsObjects) {
    this.tsObjects=tsObjects;
    for (int i=0; i<tsObjects.size(); i++) {
      PeriodicTSVisObject pObj=tsObjects.elementAt(i);
      pObj.setRowHeight((pObj.isNumeric())?numTSHeight:qualTSHeight);
      pObj.determinePositionsForDataValues();
    }
    determineTimeSpan();
  }

  public void setTransformedTSObjects(Vector<TimeSeriesVisualObject> linearTSObjects) {
    // Null or empty input leaves the current rows untouched.
    if (linearTSObjects==null || linearTSObjects.isEmpty())
      return;
    if (tsObjects==null)
      tsObjects=new Vector<PeriodicTSVisObject>(50,10);
    else
      tsObjects.clear();
    for (int i=0; i<linearTSObjects.size(); i++) {
      // The new periodic object shares the data reference of the linear object; only the data
      // field is carried over.
      PeriodicTSVisObject pObj=new PeriodicTSVisObject();
      pObj.data=linearTSObjects.elementAt(i).data;
      pObj.setRowHeight((pObj.isNumeric())?numTSHeight:qualTSHeight);
      pObj.determinePositionsForDataValues();
      tsObjects.addElement(pObj);
    }
    determineTimeSpan();
  }

  /**
   * Takes the earliest first time and latest last time over all series, relying on each series'
   * times being ordered. Example: series at 3..10 and 1..7 give dataStart 1 and dataEnd 10. Series
   * without times are skipped; with none left, both stay null.
   */
  public void determineTimeSpan() {
    dataEnd=null;
    dataStart=null;
    if (tsObjects==null)
      return;
    for (int i=0; i<tsObjects.size(); i++) {
      TimeSeries ts=tsObjects.elementAt(i).data;
      if (ts==null || ts.times==null || ts.times.isEmpty())
        continue;
      if (dataStart==null || dataStart.compareTo(ts.times.firstElement())>0)
        dataStart=ts.times.firstElement();
      if (dataEnd==null || dataEnd.compareTo(ts.times.lastElement())<0)
        dataEnd=ts.times.lastElement();
    }
  }
  /**
  * "Owns" and maintains the time series object - keeps the reference
  */
  public void addTimeSeries(TimeSeries ts) {
    if (ts==null)
      return;
    PeriodicTSVisObject tsObj=new PeriodicTSVisObject();
    tsObj.data=ts;
    tsObj.setRowHeight((tsObj.isNumeric())?numTSHeight:qualTSHeight);
    tsObj.determinePositionsForDataValues();
    if (tsObjects==null)
      tsObjects=new Vector<PeriodicTSVisObject>(50,10);
    tsObjects.addElement(tsObj);
    if (ts.times!=null && !ts.times.isEmpty()) {
      if (dataStart==null || dataStart.compareTo(ts.times.firstElement())>0)
        dataStart=ts.times.firstElement();
      if (dataEnd==null || dataEnd.compareTo(ts.times.lastElement())<0)
        dataEnd=ts.times.lastElement();
    }
    if (timeBreaks!=null)
      tsObj.setTimeBreaks(timeBreaks);
    tsObj.setTimeFocus(focusT0,focusTEnd);
    tsObj.getSplit();
    tsObj.determinePositionsForDataTimes(dataStart,timeLen, getPreferredWidth());
    plotImageValid=false;
    combineTimeFilters();
    if (isShowing())
      redraw();
  }

  public void removeObject(int idx) {
    // An index at or beyond the size is ignored. The data span is recomputed, but start, end and
    // timeLen are not.
    if (tsObjects!=null && idx<tsObjects.size())
      tsObjects.remove(idx);
    determineTimeSpan();
    plotImageValid=false;
    if (isShowing())
      redraw();
  }

  public void setTimeBreaks(Vector<TimeMoment> timeBreaks) {
    this.timeBreaks=timeBreaks;
    if (tsObjects!=null)
      for (int i=0; i<tsObjects.size(); i++)
        tsObjects.elementAt(i).setTimeBreaks(timeBreaks);
    // Time breaks take priority in determineTimeLength, so the length is recomputed whenever they
    // change.
    determineTimeLength();
    plotImageValid=false;
  }

  public void determineTimeLength() {
    end=null;
    start=null;
    // Priority order: the first two breaks, then the focus interval, then the data span. With only
    // one break the focus is used instead.
    if (timeBreaks!=null && timeBreaks.size()>1) {
      start=timeBreaks.elementAt(0);
      end=timeBreaks.elementAt(1);
    }
    else
      if (focusT0!=null && focusTEnd!=null) {
        start=focusT0;
        end=focusTEnd;
      }
      else
        if (dataStart!=null && dataEnd!=null) {
          start = dataStart;
          end = dataEnd;
        }
    // If no source gives both ends, start and end stay null and timeLen keeps its previous value.
    if (start!=null && end!=null)
      timeLen=(int)end.subtract(start);
  }

  public void setTimeFocus(TimeMoment t0, TimeMoment tEnd) {
    focusT0=t0;
    focusTEnd=tEnd;
    if (tsObjects!=null)
      for (int i=0; i<tsObjects.size(); i++)
        tsObjects.elementAt(i).setTimeFocus(t0,tEnd);
    // The focus affects the length only when breaks do not already define it, i.e. fewer than two
    // breaks.
    if (timeBreaks==null || timeBreaks.size()<2)
      determineTimeLength();
    plotImageValid=false;
  }

  /**
  * Sets a time mask for time filtering
  */
  public void setTimeMask(TimeMask timeMask) {
    // Setting an equal mask returns early. Otherwise the listener moves from the old mask to the
    // new one; the filters are not recombined here.
    if (this.timeMask!=null) {
      if (this.timeMask.equals(timeMask)) return;
      this.timeMask.removeTimeMaskChangeListener(this);
    }
    this.timeMask=timeMask;
    if (timeMask!=null) {
      timeMask.addTimeMaskChangeListener(this);
    }
  }
  /**
  * Takes the time cycle selection, if any, the interval selection, if any,
  * from the focus time interval, and the time mask, if any, if these are
  * active; creates the aggregate time selection. If there are no active time
  * filters, discards time selection.
  */
  public void combineTimeFilters() {
    if (tsObjects==null || tsObjects.isEmpty()) {
      timeSelection=null;
      return;
    }
    // Each filter counts only when it actually restricts something: a mask with a mask set, an
    // interval with limits, or a cycle selection that has not selected everything.
    boolean hasTimeMaskFilter=timeMask!=null && timeMask.hasMask(),
        hasTimeIntervalFilter=timeFilterFocusInterval!=null &&
                              timeFilterFocusInterval.hasTimeLimits(),
        hasTimeCycleFilter=tCycleSelection!=null &&
                              !tCycleSelection.areAllSelected();
    if (!hasTimeMaskFilter && !hasTimeIntervalFilter && !hasTimeCycleFilter) {
      timeSelection=null;
      return;
    }
    // With only the mask active, the mask object itself becomes the selection and is shared, not
    // copied.
    if (!hasTimeIntervalFilter && !hasTimeCycleFilter) {
      timeSelection=timeMask;
      return;
    }
    TimeMoment t0=null;
    TimeMoment tEnd=null;
    // Tracks the finest precision among Date begin times; it stays -1 when no series starts with a
    // Date.
    int unitIdx=-1; //unit index according to the time symbols
    for (int i=0; i<tsObjects.size(); i++) {
      TimeSeries data=tsObjects.elementAt(i).data;
      if (data==null || data.times==null || data.times.isEmpty())
        continue;
      TimeMoment t1=data.getBeginTime(), t2=data.getEndTime();
      if (t0==null || t0.compareTo(t1)>0)
        t0=t1;
      if (tEnd==null || tEnd.compareTo(t2)<0)
        tEnd=t2;
      if (t1 instanceof Date) {
        int pIdx=((Date)t1).getHighestPossiblePrecisionIdx();
        if (unitIdx<pIdx)
          unitIdx=pIdx;
      }
    }
    boolean timeMaskCopied=false;
    // The selection is rebuilt when there is none, when it is the shared mask, or when the overall
    // bounds moved. Otherwise the existing one is reinitialised.
    if (timeSelection==null || timeSelection==timeMask ||
        !timeSelection.tStart.equals(t0) || !timeSelection.tEnd.equals(tEnd)) {
      // A mask spanning exactly the same bounds is copied with its flags, so it needs neither
      // initialisation nor reapplying (see the check on the mask filter below).
      if (timeMask!=null && t0.equals(timeMask.tStart) && tEnd.equals(timeMask.tEnd)) {
        timeSelection=timeMask.makeCopy();
        timeMaskCopied=true;
      }
      else {
        // Unit 0 is used when no Date precision was found.
        char unit=(unitIdx<0)?0:Date.time_symbols[unitIdx];
        int tStep=0;
        for (int i=0; i<tsObjects.size(); i++) {
          TimeSeries data=tsObjects.elementAt(i).data;
          if (data==null || data.times==null || data.times.size()<2)
            continue;
          if (data instanceof NumericTimeSeries || data instanceof QualitativeTimeSeries) { //has Steps
            // The step is the gap between the first two times, taken only from numeric and
            // qualitative series, and the smallest such gap wins. Example: gaps of 24 and 1 in
            // hours give tStep 1.
            long stp=data.times.elementAt(1).subtract(data.times.elementAt(0),unit);
            if (tStep<1 || tStep>stp)
              tStep=(int)stp;
          }
        }
        // Bounds are copied before changing precision so the series' own moments are not altered.
        if (unit!=t0.getPrecision()) {
          t0=t0.getCopy();
          t0.setPrecision(unit);
        }
        if (unit!=tEnd.getPrecision()) {
          tEnd=tEnd.getCopy();
          tEnd.setPrecision(unit);
        }
        if (timeSelection==null || timeSelection==timeMask)
          timeSelection=new TimeMask();
        timeSelection.tStart=t0.getCopy();
        timeSelection.tEnd=tEnd.getCopy();
        timeSelection.timeStep=tStep;
        timeSelection.timeUnit=unit;
      }
    }
    if (!timeMaskCopied)
      timeSelection.initialize();
    if (hasTimeIntervalFilter) {
      TimeMoment t1=timeFilterFocusInterval.getCurrIntervalStart(),
          t2=timeFilterFocusInterval.getCurrIntervalEnd();
      // Slots before the index of the interval start and after the index of the interval end are
      // switched off.
      int i1=timeSelection.indexOf(t1), i2=timeSelection.indexOf(t2);
      for (int j=0; j<i1 && j<timeSelection.active.length; j++)
        timeSelection.active[j]=false;
      for (int j=i2+1; j<timeSelection.active.length; j++)
        timeSelection.active[j]=false;
    }
    // The cycle filter needs Date moments. The mask filter is skipped when its flags came in with
    // the copy.
    hasTimeCycleFilter=hasTimeCycleFilter && t0 instanceof Date;
    hasTimeMaskFilter=hasTimeMaskFilter && !timeMaskCopied;
    if (hasTimeCycleFilter || hasTimeMaskFilter) {
      // Walks the slots with a moment starting at t0 and advancing by timeStep. A slot already
      // switched off stays off, and the cycle test runs only on slots the mask left on.
      TimeMoment t=t0.getCopy();
      t.setPrecision(timeSelection.timeUnit);
      for (int j=0; j<timeSelection.active.length; j++) {
        if (timeSelection.active[j]) {
          if (hasTimeMaskFilter)
            timeSelection.active[j] = timeMask.isActive(t);
          if (timeSelection.active[j] && hasTimeCycleFilter)
            timeSelection.active[j] = tCycleSelection.satisfiesSelection((Date)t,null);
        }
        t.add(timeSelection.timeStep);
      }
    }
  }

  public synchronized void draw(Graphics gr) {
    if (isMinimized())
      return;
    prepareImage();
    // A valid cached image is blitted at the scroll offset without redrawing.
    if (plotImageValid) {
      gr.drawImage(plotImage,0,scrollPosY,null);
      return;
    }
    Graphics g=null;
    if (plotImage!=null)
      g=plotImage.getGraphics();
    if (g==null)
      g=gr;
    Dimension size=getVisibleSize();
    int w=size.width, h=size.height;
    int drHeight_old=drHeight;
    // Total height is the sum of row heights plus one gap per row, or 100 when nothing is drawn.
    drHeight=0;
    if (tsObjects!=null)
      for (int i=0; i<tsObjects.size(); i++)
        drHeight+=vertGap+tsObjects.elementAt(i).getTotalHeight();
    if (drHeight==0)
      drHeight=100;
    prefH=drHeight;
    // A height change triggers resize and ends this pass, so the rows are painted by a later draw.
    if (drHeight_old!=drHeight && drHeight>0) {
      resize();
      return;
    }
    int drWidth_old=drWidth;
    // stepX*timeLen rounds back to about w; drWidth is the width the time positions are mapped to.
    float stepX=1.0f*w/timeLen;
    drWidth=Math.round(stepX*timeLen);

    paintBackgroundBasic(g,w,h);

    if (tLabCanvas!=null) {
      for(int i=0;i<tLabCanvas.length;i++){
        tLabCanvas[i].setTimeFilterFocusInterval(timeFilterFocusInterval);
        tLabCanvas[i].redraw();
      }
    }
    makeTimeGrid(g,drWidth,h);

    if (tsObjects!=null && !tsObjects.isEmpty()) {
      for (int i=0; i<tsObjects.size(); i++)
        tsObjects.elementAt(i).setTimeMask(timeSelection);
      // Time positions are recomputed only when the drawing width changed.
      if (drWidth_old!=drWidth)
        for (int i=0; i<tsObjects.size(); i++)
          tsObjects.elementAt(i).determinePositionsForDataTimes(start,timeLen, drWidth);
      // Rows start at half a gap and stop once y passes the visible bottom. Example: gap 10 and
      // rows of height 50 give origins 5 and 65.
      int height,
          y=vertGap/2,
          maxY=scrollPosY+h;
      for (int i=0; i<tsObjects.size() && y<maxY; i++) {
        tsObjects.elementAt(i).setYOrigin(y,scrollPosY);
        height=tsObjects.elementAt(i).getTotalHeight();
        // Rows above the visible area still get their origin set, but are not painted.
        if (y+height>scrollPosY) //skip rows above the visible area
          tsObjects.elementAt(i).draw(g,drWidth,y-scrollPosY);
        y+=height+vertGap;
      }
    }
    // The image is marked valid only when drawing went offscreen rather than straight onto gr.
    if (plotImage!=null && !g.equals(gr)) {
      plotImageValid=true;
      gr.drawImage(plotImage,0,scrollPosY,null);
    }
  }

  public void update() {
    visSetup();
    int prefW = getPreferredWidth();
    if (tsObjects!=null)
      for (int i=0; i<tsObjects.size(); i++) {
        // The positions use dataStart as origin and the preferred width, and the filters are
        // recombined afterwards.
        tsObjects.elementAt(i).getSplit();//needed for redrawing
        tsObjects.elementAt(i).determinePositionsForDataTimes(dataStart,timeLen, prefW);
      }
    combineTimeFilters();
    if (isShowing())
      redraw();
  }

  protected void visSetup() {
    plotImageValid=false;
    // timeLen falls to 0 when the displayed interval is unknown; the time-label canvases get the
    // same interval.
    timeLen=(start!=null && end!=null)?(int)end.subtract(start):0;
    prefH=getPreferredHeight();

    if (tLabCanvas!=null) {
      for(int tlci=0;tlci<tLabCanvas.length;tlci++)
        tLabCanvas[tlci].setTimeInterval(start,end);
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Opening or closing the filter controls may swap the focus interval and the cycle selection,
    // so both are fetched again and the listener is moved before recombining.
    if (e.getSource().equals(timeUI) &&
        (e.getPropertyName().equals("open_time_filter_controls") ||
         e.getPropertyName().equals("close_time_filter_controls"))) {
      setTimeFilterFocusInterval(timeUI.getTimeFilterFocusInterval());
      if (tCycleSelection!=null)
        tCycleSelection.removePropertyChangeListener(this);
      tCycleSelection=timeUI.getSelectionInTimeCycles();
      if (tCycleSelection!=null)
        tCycleSelection.addPropertyChangeListener(this);
      combineTimeFilters();
      plotImageValid=false;
      if (isShowing())
        redraw();
      return;
    }
    // Changes from any of the three filter sources recombine the selection and force a repaint
    // from scratch.
    if (e.getSource().equals(timeMask) ||
        e.getSource().equals(tCycleSelection) ||
        e.getSource().equals(timeFilterFocusInterval)) {
      combineTimeFilters();
      plotImageValid=false;
      if (isShowing())
        redraw();
      return;
    }
    super.propertyChange(e);
  }

  public int getPreferredHeight() {
    // With no rows the preferred height is 0; getPreferredSize then substitutes its own fallback.
    if (tsObjects==null || tsObjects.isEmpty())
      return 0;
    int h=0;
    for (int i=0; i<tsObjects.size(); i++)
      h+=tsObjects.elementAt(i).getTotalHeight()+vertGap;
    return h;
  }

  public Dimension getPreferredSize() {
    // Falls back to 100x100 when there are no rows or timeLen is below 1, and to a height of 50
    // when the sum is below 1.
    if (tsObjects==null || tsObjects.size()<1 || timeLen<1)
      return new Dimension(100,100);
    prefH=getPreferredHeight();
    int w=getPreferredWidth();
    if (prefH<1)
      prefH=50;
    return new Dimension(w, prefH);
  }
  /**
  * Provides a tooltip with the value of the attribute and time
  */
  public void defineToolTip(PeriodicTSVisObject obj, TimeMoment time, int posIdx) {
    if (obj==null) return;
    String str="<html><body bgcolor=#ffff88><p><b>"+obj.getName()+
               "</b></p><p><b>Time</b>: "+
               time; ;
    if (obj.isNumeric()){
      NumericTimeSeries qdata=(NumericTimeSeries)obj.data;
      // Numeric values are formatted using the series' min and max.
      double minmax[]=qdata.getMinMax();
      str+="<br>Value: "+StringUtil.doubleToStr(qdata.getNumericValue(posIdx),minmax[0],minmax[1]);
    }else{
      if (obj.isQualitative()){
        str+="<table><tr><td>Value:</td>";
        String val=(String)obj.data.getValue(posIdx);
        if (val!=null){
          QualitativeTimeSeries qdata=(QualitativeTimeSeries)obj.data;
          Color c=qdata.valueColors.get(val);
          // Each colour channel is padded to two hex digits, e.g. 10 becomes 0a. The text is black
          // on colours whose green exceeds 128, white otherwise.
          str+="<td bgcolor=#"+
            StringUtil.padString(Integer.toHexString(c.getRed()),'0',2,true)+
            StringUtil.padString(Integer.toHexString(c.getGreen()),'0',2,true)+
            StringUtil.padString(Integer.toHexString(c.getBlue()),'0',2,true)+
            "><font color=";
          if (c.getGreen()>128) str+="black";
          else str+="white";
          str+=">"+val+"</font></td>";
        }
        else
          str+="<td>NULL</td>";
        str+="</tr></table>";
      }else{
        // Rows that are neither numeric nor qualitative are treated as event series. The tooltip
        // then shows the event id, name, time span and each property.
        EventSeries eventSeries=(EventSeries)obj.data;
        EventData event=eventSeries.getValue(posIdx);
        if (event!=null){
          str+=event.id+"<br>"+event.name+"<br>"+
               event.startTime.toString()+" .. "+event.endTime.toString();
          String properties[]=event.getNamesOfProperties();
          if (properties!=null)
            for (int j=0; j<properties.length; j++)
              str+="<br>"+properties[j]+" = "+event.getPropertyValue(properties[j]);
        }
      }
    }
    str+="<p></p>";
    str+="</body></html>";
    setToolTipText(str);
  }

  public void mouseMoved(MouseEvent e) {
    clearLastDataInfo();
    if (tsObjects==null || tsObjects.isEmpty()) {
      super.mouseMoved(e);
      return;
    }
    PeriodicTSVisObject obj=null;
    posIdx=-1;
    // The first row whose getTSIndex returns a non-negative index wins, and that index addresses
    // the times and values of its series.
    for (int i=0; i<tsObjects.size() && obj==null; i++) {
      posIdx=tsObjects.elementAt(i).getTSIndex(e.getX(),e.getY());
      if (posIdx>=0)
        obj=tsObjects.elementAt(i);
    }
    if (obj==null) {
      super.mouseMoved(e);
      return;
    }
    lastObjSetId=obj.data.objSetId;
    defineToolTip(obj,obj.data.times.elementAt(posIdx),posIdx);

    // For events, the object id and name come from the event rather than from the series.
    if (obj.isNumeric() || obj.isQualitative()) {
      lastObjId=obj.data.objId;
      lastObjName=obj.data.objName;
    }
    if (posIdx>=0) {
      if (obj.isNumeric() || obj.isQualitative()) {
        lastAttrName=obj.data.attrName;
        if (obj.isNumeric())
          lastValue=((NumericTimeSeries)obj.data).getNumericValue(posIdx);
        else
          if (obj.isQualitative())
            lastQualitativeValue=(String)obj.data.getValue(posIdx);
      }
      else
        if (obj.data instanceof EventSeries) {
          EventData event=((EventSeries)obj.data).getValue(posIdx);
          if (event!=null){
            lastObjId=event.id;
            lastObjName=event.name;
            lastQualitativeValue=event.getPropertiesAsString();
          }
        }
      lastDataTime=obj.data.times.elementAt(posIdx);
    }
    super.mouseMoved(e);
    // The point event carries the object set and object id found above, with the data treater
    // blocked.
    ObjectEvent oevt=new ObjectEvent(this,ObjectEvent.point,e,lastObjSetId,lastObjId);
    oevt.setBlockDataTreater(true);
    supervisor.processObjectEvent(oevt);
  }

  public JToolTip createToolTip() {
    JToolTip tip = super.createToolTip();
    // Light grey background with black text for the HTML tooltips.
    tip.setBackground(new Color(240,240,240));
    tip.setForeground(Color.black);
    return tip;
  }


  public void destroy() {
    // Both listeners are removed before the superclass releases its own resources.
    if (tCycleSelection!=null)
      tCycleSelection.removePropertyChangeListener(this);
    if (timeMask!=null)
      timeMask.removeTimeMaskChangeListener(this);
    super.destroy();
  }
}
