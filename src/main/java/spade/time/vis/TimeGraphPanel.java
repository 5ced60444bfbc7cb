/*
 * Stacks time graphs and their summaries in one column and ties them all to a single shared
 * FocusInterval. The constructor takes the temporal parameter from the first graph and gives every
 * graph and summary the same focus. When that parameter has at least two time moments, it also
 * adds a label and two sliders for the start and end step. Moving a slider sets the focus, and
 * every focus change, from the sliders or from elsewhere, arrives in propertyChange, which aligns
 * the sliders, updates the label and repaints all views. destroy releases the graphs and summaries
 * and unregisters the tool.
 */
package spade.time.vis;

import java.awt.*;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import spade.analysis.system.Supervisor;
import spade.lib.basicwin.ColumnLayout;
import spade.time.FocusInterval;
import spade.time.TimeMoment;
import spade.vis.database.Parameter;
import spade.vis.spec.SaveableTool;

/**
* Shows time graphs (and their summaries) with a common focus interval,
* which the user changes with two sliders (start and end time step) and
* other components (e.g. the broker synchronisation) through
* getFocusInterval().setCurrInterval.
*/
public class TimeGraphPanel extends Panel implements SaveableTool, PropertyChangeListener, AdjustmentListener,
                                                     spade.lib.basicwin.Destroyable {
  protected Supervisor supervisor;
  protected TimeGraph graphs[];
  protected TimeGraphSummary summaries[];
  protected FocusInterval focus=new FocusInterval();
  /**
   * Taken from the first graph only; it stays null when there are no graphs, and then no sliders
   * are made.
   */
  protected Parameter tPar=null;
  protected Scrollbar sbStart=null, sbEnd=null;
  protected Label lInterval=new Label("",Label.CENTER);

  public TimeGraphPanel(Supervisor supervisor, TimeGraph graphs[], TimeGraphSummary summaries[]) {
    this.supervisor=supervisor;
    this.graphs=(graphs==null)?new TimeGraph[0]:graphs;
    this.summaries=(summaries==null)?new TimeGraphSummary[0]:summaries;
    setLayout(new BorderLayout());
    // Rows are counted before null summaries are skipped.
    Panel p=new Panel(new GridLayout(this.graphs.length+this.summaries.length,1));
    for (TimeGraph tg:this.graphs) {
      if (tPar==null) tPar=tg.getTemporalParameter();
      tg.setup();
      tg.setFocusInterval(focus);
      p.add(tg);
    }
    for (TimeGraphSummary ts:this.summaries) {
      if (ts==null) continue;
      ts.setup();
      ts.setFocusInterval(focus);
      p.add(ts);
    }
    add(p,BorderLayout.CENTER);
    makeGLView();
    if (tPar!=null && tPar.getValueCount()>1 && tPar.getFirstValue() instanceof TimeMoment) {
      focus.setDataInterval((TimeMoment)tPar.getFirstValue(),(TimeMoment)tPar.getLastValue());
      int n=tPar.getValueCount();
      // A visible amount of 1 with maximum n gives slider values 0..n-1, one per time step; for
      // n=10 the start slider sits at 0 and the end slider at 9.
      sbStart=new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,n);
      sbEnd=new Scrollbar(Scrollbar.HORIZONTAL,n-1,1,0,n);
      sbStart.addAdjustmentListener(this);
      sbEnd.addAdjustmentListener(this);
      Panel cp=new Panel(new ColumnLayout());
      cp.add(lInterval);
      cp.add(sbStart);
      cp.add(sbEnd);
      add(cp,BorderLayout.SOUTH);
      showInterval();
    }
    // Registered after the sliders exist, so propertyChange can rely on them.
    focus.addPropertyChangeListener(this);
  }

  /** the OpenGL drawing of the first graph, if the setting TIME_GRAPH_OPENGL is "true" */
  protected de.fraunhofer.iais.cgis.timegl.TimeGraph glGraph=null;

  protected void makeGLView() {
    if (graphs.length<1 || supervisor==null || supervisor.getSystemSettings()==null ||
        !"true".equalsIgnoreCase(supervisor.getSystemSettings().getParameterAsString("TIME_GRAPH_OPENGL"))) return;
    // Catching Throwable rather than Exception also covers Errors raised while building the view;
    // glGraph then stays null and the panel works without it.
    try {
      glGraph=new de.fraunhofer.iais.cgis.timegl.TimeGraph(graphs[0]);
      add(glGraph.drawable,BorderLayout.NORTH);
    } catch (Throwable e) {
      glGraph=null;
      System.err.println("No OpenGL drawing of time graphs: "+e);
    }
  }

  public String getTagName() { return "time_graph"; }

  public FocusInterval getFocusInterval() { return focus; }

  public TimeGraph[] getTimeGraphs() { return graphs; }

  /** The entity sets of the tables shown. */
  public List<String> getIdentitySetIds() {
    List<String> ids=new ArrayList<>();
    // Distinct set identifiers in graph order; graphs without a table or a set identifier are
    // skipped.
    for (TimeGraph tg:graphs)
      if (tg.getTable()!=null && tg.getTable().getEntitySetIdentifier()!=null &&
          !ids.contains(tg.getTable().getEntitySetIdentifier()))
        ids.add(tg.getTable().getEntitySetIdentifier());
    return ids;
  }

  protected void showInterval() {
    lInterval.setText(focus.getCurrIntervalStart()+" - "+focus.getCurrIntervalEnd());
  }

  /** The focus interval has changed: the sliders and graphs follow. */
  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource()!=focus) return;
    if (tPar!=null && sbStart!=null && graphs.length>0) {
      // The first graph's index range stands for all of them, since they share one focus.
      // Scrollbar.setValue does not fire adjustment events, so this does not loop back into
      // adjustmentValueChanged.
      int r[]=graphs[0].getFocusIndexRange();
      if (sbStart.getValue()!=r[0]) sbStart.setValue(r[0]);
      if (sbEnd.getValue()!=r[1]) sbEnd.setValue(r[1]);
    }
    showInterval();
    for (TimeGraph tg:graphs) tg.repaint();
    if (glGraph!=null) glGraph.drawable.repaint();
    for (TimeGraphSummary ts:summaries) if (ts!=null) ts.repaint();
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    int i1=sbStart.getValue(), i2=sbEnd.getValue();
    // When the sliders cross, the one just moved wins: dragging start to 7 while end is at 5 makes
    // both 7, and the resulting focus change pulls the end slider along through propertyChange.
    if (i1>i2) { if (e.getSource()==sbStart) i2=i1; else i1=i2; }
    focus.setCurrInterval((TimeMoment)tPar.getValue(i1),(TimeMoment)tPar.getValue(i2));
  }

  protected boolean destroyed=false;

  public boolean isDestroyed() { return destroyed; }

  /** Called when the window is closed: the graphs stop listening and the tool is unregistered. */
  public void destroy() {
    destroyed=true;
    for (TimeGraph tg:graphs) tg.destroy();
    for (TimeGraphSummary ts:summaries) if (ts!=null) ts.destroy();
    if (supervisor!=null) supervisor.removeTool(this);
  }
}
