/*
 * Builds the time control panel. It holds a choice of time-dependent table attributes, buttons
 * that open a time graph, a periodic view or a globe view, and a time filter that is created when
 * first asked for. Registered sets widen one shared overall span (spanStart..spanEnd). The filter
 * is a FocusInterval over that span, driven by two scrollbars. Each scrollbar move sets the focus
 * interval. Its property-change events come back to propertyChange, which pushes the current
 * interval into each layer's time filter or into a per-table TimeFilter.
 */
package spade.time.ui;

import java.awt.*;
import java.awt.event.*;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.JScrollPane;

import spade.analysis.system.ESDACore;
import spade.lib.basicwin.RowLayout;
import spade.time.FocusInterval;
import spade.time.SelectionInTimeCycles;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.data.NumericTimeSeries;
import spade.time.data.QualitativeTimeSeries;
import spade.time.data.TimeSeries;
import spade.time.vis.PeriodicTSCanvas;
import spade.time.vis.TimeGraph;
import spade.time.vis.TimeGraphPanel;
import spade.time.vis.TimeGraphSummary;
import spade.vis.database.*;
import spade.vis.dmap.DGeoLayer;

/**
* The time controls of the system. It is created when the project has
* time-referenced objects or tables with time-dependent attributes. It offers
* the time displays of a chosen time-dependent attribute (time graph,
* periodic view) and the time filter: a focus interval that filters the
* time-referenced objects of all registered sets.
*/
public class TimeFunctionsUI extends Panel implements TimeUI, ActionListener, PropertyChangeListener,
                                                      AdjustmentListener {
  protected ESDACore core;
  /**
   * Holds the layers and tables whose time span is known; only these are filtered by
   * applyTimeFilter.
   */
  protected Vector<Object> timeSets=new Vector<>();
  protected Vector<DataTable> temporalTables=new Vector<>();
  /**
   * Holds one TimeFilter per DataTable in timeSets. Each is created on first use and matched to
   * its table through its object container.
   */
  protected Vector<TimeFilter> tableFilters=new Vector<>();
  protected FocusInterval focus=null;
  protected SelectionInTimeCycles cycles=new SelectionInTimeCycles('h');
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);
  protected Choice chAttr=new Choice();
  protected Button bTimeGraph=null;
  /**
   * Each element is {DataTable, Attribute}, and its index equals the index of the matching item in
   * chAttr. The two must therefore always be appended together.
   */
  protected Vector<Object[]> attrChoices=new Vector<>();
  protected Scrollbar sbStart=null, sbEnd=null;
  protected Label lFilter=new Label("");
  /**
   * The union of the time spans of all registered sets. Both stay null until a set with a time
   * reference is added, and until then no time filter is built.
   */
  protected TimeMoment spanStart=null, spanEnd=null;

  public TimeFunctionsUI(ESDACore core) {
    this.core=core;
    setLayout(new RowLayout(4,2));
    add(new Label("Time:"));
    add(chAttr);
    // The action command equals the button label, and actionPerformed dispatches on these strings.
    for (String cmd:new String[]{"Time graph","Periodic view","Time filter","Globe view"}) {
      Button b=new Button(cmd);
      b.setActionCommand(cmd);
      b.addActionListener(this);
      add(b);
      if (cmd.equals("Time graph")) bTimeGraph=b;
    }
    add(lFilter);
    // Re-evaluates whether the time graph button is enabled whenever another attribute is picked.
    chAttr.addItemListener(e->offerTimeGraph());
  }

  /** Registers a table or layer with time-referenced objects. */
  public void addTimeReferencedSet(Object set) {
    // Null and duplicates are ignored. A set that is neither a DGeoLayer nor a DataTable, or that
    // has no time span, is also not registered.
    if (set==null || timeSets.contains(set)) return;
    TimeReference tr=(set instanceof DGeoLayer)?((DGeoLayer)set).getTimeSpan():
        (set instanceof DataTable)?((DataTable)set).getTimeSpan():null;
    if (tr==null) return;
    timeSets.addElement(set);
    extendSpan(tr.getValidFrom(),tr.getValidUntil());
  }

  /** Registers a table with time-dependent attributes (children for the values of a temporal parameter). */
  public void addTemporalTable(DataTable table) {
    // A table is taken once, and only if it has a temporal parameter. Every top-level attribute
    // that has children and depends on that parameter becomes one entry.
    if (table==null || temporalTables.contains(table) || !table.hasTemporalParameter()) return;
    temporalTables.addElement(table);
    Parameter tPar=table.getTemporalParameter();
    for (Object o:table.getTopLevelAttributes()) {
      Attribute a=(Attribute)o;
      if (a.hasChildren() && a.dependsOnParameter(tPar)) {
        attrChoices.addElement(new Object[]{table,a});
        chAttr.add(table.getName()+": "+a.getName());
        chAttr.invalidate();
      }
    }
    offerTimeGraph();
  }

  /** The time graph is offered only for a numeric attribute; the periodic view for every one. */
  protected void offerTimeGraph() {
    // With nothing selected (index -1) the button stays enabled; actionPerformed then reports that
    // there are no attributes.
    int idx=chAttr.getSelectedIndex();
    bTimeGraph.setEnabled(idx<0 || ((Attribute)attrChoices.elementAt(idx)[1]).isNumeric());
  }

  /**
   * Widens the span to include t1..t2; for example, a span of 10..50 extended with 5..40 becomes
   * 5..50. A null bound leaves that side unchanged. An existing focus interval is given the new
   * data interval.
   */
  protected void extendSpan(TimeMoment t1, TimeMoment t2) {
    if (t1!=null && (spanStart==null || spanStart.compareTo(t1)>0)) spanStart=t1;
    if (t2!=null && (spanEnd==null || spanEnd.compareTo(t2)<0)) spanEnd=t2;
    if (focus!=null) focus.setDataInterval(spanStart,spanEnd);
  }

  public int getTimeDependentAttributeCount() { return attrChoices.size(); }

  public FocusInterval getTimeFilterFocusInterval() { return focus; }

  public SelectionInTimeCycles getSelectionInTimeCycles() { return cycles; }

  /**
  * Creates the time filter: a focus interval over the time span of all
  * registered sets; its changes filter the objects of the sets.
  */
  public void makeTimeFilterUI(boolean show) {
    // The filter is built at most once, and only after some set supplied a span start. Slider
    // resolution is the span length in time units, capped at 10000. For example, a span of 300
    // units gives 300 steps, and one of 50000 gives 10000.
    if (focus==null && spanStart!=null) {
      focus=new FocusInterval();
      focus.setDataInterval(spanStart,spanEnd);
      focus.addPropertyChangeListener(this);
      long len=Math.max(1,spanEnd.subtract(spanStart));
      int n=(int)Math.min(len,10000);
      // With visible amount 1 and maximum n+1, the thumb values run 0..n. The start thumb begins
      // at 0 and the end thumb at n, so together they cover the whole span.
      sbStart=new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,n+1);
      sbEnd=new Scrollbar(Scrollbar.HORIZONTAL,n,1,0,n+1);
      sbStart.addAdjustmentListener(this);
      sbEnd.addAdjustmentListener(this);
      Panel p=new Panel(new GridLayout(2,1));
      p.add(sbStart); p.add(sbEnd);
      p.setPreferredSize(new Dimension(200,30));
      add(p);
      // Sends the new focus interval, as the new value, to the listeners registered on this panel.
      pcs.firePropertyChange("open_time_filter_controls",null,focus);
    }
    if (show) {
      // Without any time references, the label says so instead of showing an interval.
      lFilter.setText((focus==null)?"no time references":focus.getCurrIntervalStart()+" - "+focus.getCurrIntervalEnd());
      validate();
    }
  }

  /**
   * Maps a thumb position 0..n linearly onto the span, recovering n from the start scrollbar's
   * maximum. For example, with a span of 50000 units and n=10000, position 2500 gives start +
   * 12500.
   */
  protected TimeMoment momentAt(int pos) {
    long len=Math.max(1,spanEnd.subtract(spanStart));
    int n=sbStart.getMaximum()-1;
    TimeMoment t=spanStart.getCopy();
    t.add(Math.round((double)pos*len/Math.max(n,1)));
    return t;
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    int i1=sbStart.getValue(), i2=sbEnd.getValue();
    // If the thumbs cross, the interval collapses to the position of the thumb just moved. The
    // other scrollbar itself is not moved.
    if (i1>i2) { if (e.getSource()==sbStart) i2=i1; else i1=i2; }
    focus.setCurrInterval(momentAt(i1),momentAt(i2));
  }

  /** Applies the focus interval to the time filters of the registered sets. */
  protected void applyTimeFilter() {
    // When the focus has no time limits, both bounds are passed as null.
    TimeMoment t1=(focus.hasTimeLimits())?focus.getCurrIntervalStart():null,
        t2=(focus.hasTimeLimits())?focus.getCurrIntervalEnd():null;
    for (Object set:timeSets) {
      if (set instanceof DGeoLayer) ((DGeoLayer)set).getTimeFilter().setFilterPeriod(t1,t2);
      else if (set instanceof DataTable) {
        DataTable t=(DataTable)set;
        TimeFilter tf=null;
        // Searches linearly for the table's existing filter; this lookup keeps a table from
        // getting a second filter.
        for (TimeFilter f:tableFilters) if (f.getObjectContainer()==t) tf=f;
        if (tf==null) {
          tf=new TimeFilter();
          tf.setObjectContainer(t);
          tf.setEntitySetIdentifier(t.getEntitySetIdentifier());
          tableFilters.addElement(tf);
          // A new filter is attached through the table's filter manager when it has one. Otherwise
          // it is added to the table's object filter, which is then cast to CombinedFilter.
          if (t.getFilterManager()!=null) t.getFilterManager().addFilter(t.getEntitySetIdentifier(),tf);
          else ((CombinedFilter)t.getObjectFilter()).addFilter(tf);
        }
        tf.setFilterPeriod(t1,t2);
      }
    }
    lFilter.setText(focus.getCurrIntervalStart()+" - "+focus.getCurrIntervalEnd());
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Only events from the focus interval re-apply the filter, and this happens after every
    // scrollbar move.
    if (e.getSource()==focus) applyTimeFilter();
  }

  /** Opens a time graph with its summary for the attribute of the table. */
  public TimeGraphPanel openTimeGraph(DataTable table, Attribute attr) {
    // Returns null without showing anything for a non-numeric attribute or a table without a
    // temporal parameter. Otherwise a time graph and a summary are configured identically and put
    // into one panel. The panel is registered as a tool before it is shown.
    if (table==null || attr==null || !attr.isNumeric() || !table.hasTemporalParameter()) return null;
    TimeGraph tg=new TimeGraph();
    TimeGraphSummary ts=new TimeGraphSummary();
    for (TimeGraph g:new TimeGraph[]{tg,ts}) {
      g.setTable(table);
      g.setSupervisor(core.getSupervisor());
      g.setAttribute(attr);
      g.setTemporalParameter(table.getTemporalParameter());
    }
    TimeGraphPanel tgp=new TimeGraphPanel(core.getSupervisor(),new TimeGraph[]{tg},new TimeGraphSummary[]{ts});
    tgp.setName("Time graph: "+attr.getName());
    core.getSupervisor().registerTool(tgp);
    core.getDisplayProducer().showGraph(tgp);
    return tgp;
  }

  /** One numeric (or qualitative) time series per record of the table, for the time-dependent attribute. */
  public static Vector<TimeSeries> makeTimeSeries(DataTable table, Attribute attr) {
    // Always returns a vector. It is empty when the table has no temporal parameter or attr is
    // null; otherwise it holds one series per record, even if the attribute has no child columns.
    Vector<TimeSeries> v=new Vector<>();
    Parameter tPar=table.getTemporalParameter();
    if (tPar==null || attr==null) return v;
    // colNs[i] is the column of the child for the i-th parameter value, or -1. Values without a
    // column are skipped below, so times and values always stay the same length.
    int colNs[]=new int[tPar.getValueCount()];
    java.util.Arrays.fill(colNs,-1);
    for (int c=0; c<table.getAttrCount(); c++) {
      Attribute a=table.getAttribute(c);
      if (a.getParent()!=attr) continue;
      int idx=tPar.getValueIndex(a.getParamValue(tPar.getName()));
      if (idx>=0) colNs[idx]=c;
    }
    boolean numeric=attr.isNumeric();
    java.util.Hashtable<String,java.awt.Color> valueColors=new java.util.Hashtable<>(); // one colour a value, in all rows
    for (int r=0; r<table.getDataItemCount(); r++) {
      TimeSeries ts=(numeric)?new NumericTimeSeries():new QualitativeTimeSeries();
      // All qualitative series share this table, so a given value gets the same colour in every
      // row.
      if (!numeric) ((QualitativeTimeSeries)ts).valueColors=valueColors;
      ts.objId=table.getDataItemId(r); ts.objName=table.getDataItemName(r);
      ts.objSetId=table.getEntitySetIdentifier(); ts.attrName=attr.getName(); ts.attrId=attr.getIdentifier();
      ts.times=new Vector<>();
      Vector<Double> nv=new Vector<>();
      Vector<String> qv=new Vector<>();
      for (int i=0; i<colNs.length; i++) {
        if (colNs[i]<0) continue;
        // Times follow the order of the parameter values.
        ts.times.addElement((TimeMoment)tPar.getValue(i));
        if (numeric) nv.addElement(table.getNumericAttrValue(colNs[i],r));
        else qv.addElement(table.getAttrValueAsString(colNs[i],r));
      }
      if (numeric) ((NumericTimeSeries)ts).values=nv; else ((QualitativeTimeSeries)ts).values=qv;
      v.addElement(ts);
    }
    return v;
  }

  public PeriodicTSCanvas openPeriodicView(DataTable table, Attribute attr) {
    Vector<TimeSeries> v=makeTimeSeries(table,attr);
    // Returns null when the table yields no records.
    return (v.isEmpty())?null:showPeriodicView(v,attr.getName());
  }

  public void showTimeSeries(Vector<TimeSeries> series) { showPeriodicView(series,"Time series"); }

  /**
   * The pane's height is the canvas height plus 30, clamped to 120..500. For example, a preferred
   * height of 200 gives 230, and one of 800 gives 500.
   */
  protected PeriodicTSCanvas showPeriodicView(Vector<TimeSeries> series, String title) {
    if (series==null || series.isEmpty()) return null;
    PeriodicTSCanvas c=new PeriodicTSCanvas();
    c.setSupervisor(core.getSupervisor());
    for (TimeSeries ts:series) c.addTimeSeries(ts);
    c.setTimeFocus(null,null);
    c.update();
    JScrollPane sp=new JScrollPane(c);
    sp.setName("Periodic view: "+title);
    sp.setPreferredSize(new Dimension(650,Math.min(500,Math.max(c.getPreferredHeight()+30,120))));
    core.getDisplayProducer().showGraph(sp);
    return c;
  }

  /** the time position shared by the time displays (e.g. the globe view) */
  protected spade.time.TimePositionNotifier positionNotifier=new spade.time.TimePositionNotifier();

  /** The class of the 3D globe view of trajectories (a TimeVisToolFrame). */
  public static final String GLOBE_VIEW_CLASS="spade.time.vis.TrajGlobeViewFrame";

  /** Opens the globe view of the first layer of trajectories; returns it or null. */
  public spade.time.vis.TimeVisToolFrame openGlobeView() {
    // Only the first layer of subtype 'M' is used. The view class is loaded by name, so any
    // failure to load, construct or initialize it is shown as a message and null is returned.
    for (Object set:timeSets)
      if (set instanceof DGeoLayer && ((DGeoLayer)set).getSubtype()=='M')
        try {
          spade.time.vis.TimeVisToolFrame f=(spade.time.vis.TimeVisToolFrame)Class.forName(GLOBE_VIEW_CLASS)
              .getDeclaredConstructor().newInstance();
          f.initialize(core.getSupervisor(),(DGeoLayer)set,positionNotifier);
          return f;
        } catch (Throwable ex) {
          if (core.getUI()!=null) core.getUI().showMessage("No globe view: "+ex,true);
          return null;
        }
    if (core.getUI()!=null) core.getUI().showMessage("No trajectories!",true);
    return null;
  }

  public void actionPerformed(ActionEvent e) {
    String cmd=e.getActionCommand();
    // The time filter and globe view need no attribute; the other two commands use the selected
    // entry of attrChoices.
    if ("Time filter".equals(cmd)) { makeTimeFilterUI(true); return; }
    if ("Globe view".equals(cmd)) { openGlobeView(); return; }
    int idx=chAttr.getSelectedIndex();
    if (idx<0) { core.getUI().showMessage("No time-dependent attributes!",true); return; }
    DataTable t=(DataTable)attrChoices.elementAt(idx)[0];
    Attribute a=(Attribute)attrChoices.elementAt(idx)[1];
    if ("Time graph".equals(cmd)) openTimeGraph(t,a);
    else if ("Periodic view".equals(cmd)) openPeriodicView(t,a);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { if (pcs!=null) pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { if (pcs!=null) pcs.removePropertyChangeListener(l); }
}
