/*
 * Panel that builds a TSModelSet from table columns holding one time series per row when its
 * button is pressed. buildModels groups rows by the class column, averages each class into one
 * series, fits a model with HoltWintersModelling using the settings of the HWParametersUI, and
 * records per-object statistics for later rescaling. On success actionPerformed registers the set
 * with the core found in the supervisor's system settings; on failure the status label turns red
 * and keeps the message set by buildModels.
 */
package spade.analysis.tools.time_series;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.system.Supervisor;
import spade.time.TimeMoment;
import spade.vis.database.Attribute;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/**
* Builds Holt-Winters models of the time series in the columns colNs of a table (one column per
* value of the temporal parameter tPar), one model per class of objects defined by the column
* classColN (or one for all objects), on the class means. The cycles and smoothing parameters are
* set in an HWParametersUI. The resulting TSModelSet is registered as a processor of the system,
* so that TimeSeriesAnalysis can apply it.
*/
public class TimeModellingUI extends Panel implements ActionListener {
  protected DataTable table=null;
  protected Parameter tPar=null;
  protected int colNs[]=null;
  protected int classColN=-1;
  protected Supervisor supervisor=null;
  protected HWParametersUI hwUI=null;
  protected Label lStatus=null;
  /** the last built model set */
  public TSModelSet modelSet=null;

  public TimeModellingUI(DataTable table, Parameter tPar, int colNs[], int classColN) {
    super(new BorderLayout());
    // colNs[0] and the last element of colNs are taken as start and end times, so the array must
    // not be empty.
    this.table=table; this.tPar=tPar; this.colNs=colNs; this.classColN=classColN;
    add(new Label(table.getName()+": "+colNs.length+" time steps"+((classColN>=0)?
        ", classes by "+table.getAttributeName(classColN):"")),BorderLayout.NORTH);
    hwUI=new HWParametersUI();
    add(hwUI,BorderLayout.CENTER);
    Panel p=new Panel(new BorderLayout());
    Button b=new Button("Build models");
    b.addActionListener(this);
    p.add(b,BorderLayout.WEST);
    lStatus=new Label("");
    p.add(lStatus,BorderLayout.CENTER);
    add(p,BorderLayout.SOUTH);
  }

  public void setSupervisor(Supervisor supervisor) { this.supervisor=supervisor; }

  public HWParametersUI getParametersUI() { return hwUI; }

  public void actionPerformed(ActionEvent e) {
    TSModelSet ms=buildModels();
    // The colour is set before returning so that a failure shows the message written by
    // buildModels in red.
    lStatus.setForeground((ms==null)?Color.red:Color.black);
    if (ms==null) return;
    lStatus.setText("Built "+ms.name);
    // The set is registered only if the supervisor is set and its settings hold an ESDACore under
    // core; otherwise it is kept only in modelSet.
    Object core=(supervisor==null)?null:supervisor.getSystemSettings().getParameter("core");
    if (core instanceof ESDACore) ((ESDACore)core).registerProcessor(ms);
  }

  /** the values of the columns colNs in the record recN (NaN where missing) */
  static double[] getSeries(DataTable table, int colNs[], int recN) {
    double s[]=new double[colNs.length];
    for (int j=0; j<colNs.length; j++) s[j]=table.getNumericAttrValue(colNs[j],recN);
    return s;
  }

  /** class name -> record numbers; with no class column, all records are in the class "all" */
  static java.util.LinkedHashMap<String,Vector<Integer>> getClasses(DataTable table, int classColN) {
    java.util.LinkedHashMap<String,Vector<Integer>> cl=new java.util.LinkedHashMap<>();
    for (int i=0; i<table.getObjectCount(); i++) {
      // Rows whose class value is null are left out of every class; they later get an object entry
      // without a class.
      String c=(classColN<0)?"all":table.getAttrValueAsString(classColN,i);
      if (c==null) continue;
      // LinkedHashMap keeps the classes in order of first appearance, which is the order in which
      // models are built and failures reported.
      cl.computeIfAbsent(c,k->new Vector<>()).addElement(i);
    }
    return cl;
  }

  /** the means of the series of the records (NaN ignored) */
  static double[] getMeans(DataTable table, int colNs[], Vector<Integer> recs) {
    double m[]=new double[colNs.length];
    for (int j=0; j<colNs.length; j++) {
      double sum=0; int n=0;
      for (int r:recs) {
        double v=table.getNumericAttrValue(colNs[j],r);
        if (!Double.isNaN(v)) { sum+=v; n++; }
      }
      // A time step with no valid value in the class stays NaN in the mean series.
      m[j]=(n>0)?sum/n:Double.NaN;
    }
    return m;
  }

  /** the colour of the class value in the class column, if it has one */
  static Color getClassColor(DataTable table, int classColN, String className) {
    if (classColN<0) return null;
    Attribute at=table.getAttribute(classColN);
    String vals[]=at.getValueList();
    Color cols[]=at.getValueColors();
    // Finds the class in the attribute's value list and returns the colour at the same position;
    // the shorter of the two lists bounds the search.
    if (vals!=null && cols!=null)
      for (int i=0; i<vals.length && i<cols.length; i++)
        if (className.equals(vals[i])) return cols[i];
    return null;
  }

  static TimeMoment getTime(DataTable table, Parameter tPar, int colN) {
    // The time of a column is the value of the temporal parameter attached to it; values that are
    // not TimeMoments count as missing.
    Object v=table.getAttribute(colN).getParamValue(tPar.getName());
    return (v instanceof TimeMoment)?(TimeMoment)v:null;
  }

  /** builds the models with the current parameters; null with a message in the status line on failure */
  public TSModelSet buildModels() {
    TSModelSet ms=new TSModelSet();
    ms.startTime=getTime(table,tPar,colNs[0]);
    ms.endTime=getTime(table,tPar,colNs[colNs.length-1]);
    if (ms.startTime==null || ms.endTime==null) {
      lStatus.setText("The time series has no time references!"); return null;
    }
    ms.nSteps=colNs.length;
    // timeStep is the average spacing, rounded and at least 1: 100 units over 11 columns gives 10;
    // with one column it stays 1.
    if (colNs.length>1) ms.timeStep=Math.max(1,Math.round(1.0*ms.endTime.subtract(ms.startTime)/(colNs.length-1)));
    // The attribute name comes from the parent of the time-dependent columns when there is one,
    // otherwise from the first column.
    Attribute parent=table.getAttribute(colNs[0]).getParent();
    ms.attrName=(parent!=null)?parent.getName():table.getAttributeName(colNs[0]);
    ms.attrType=table.getAttributeType(colNs[0]);
    ms.classAttrName=(classColN>=0)?table.getAttributeName(classColN):null;
    ms.name="Holt-Winters model of "+ms.attrName+" ("+table.getName()+")";
    ms.objSetName=table.getName();
    java.util.LinkedHashMap<String,Vector<Integer>> classes=getClasses(table,classColN);
    // Indexed by row number so each object keeps its table position; rows left empty are filled
    // after the loop.
    ms.objInfos=new ModelledObjectInfo[table.getObjectCount()];
    int nAdd=hwUI.getNAdditionalTimeSeries();
    for (String cn:classes.keySet()) {
      Vector<Integer> recs=classes.get(cn);
      double series[]=getMeans(table,colNs,recs);
      double more[][]=null;
      if (nAdd>0) {
        // Up to nAdd individual series of the class, taken from its first rows, are passed to the
        // modelling along with the class mean.
        more=new double[Math.min(nAdd,recs.size())][];
        for (int i=0; i<more.length; i++) more[i]=getSeries(table,colNs,recs.elementAt(i));
      }
      HoltWintersModelling hwm=new HoltWintersModelling();
      // A failure for any class aborts the whole build, discarding the models already built in
      // this call, and modelSet keeps its previous value.
      if (!hwm.buildModel(series,0,more,hwUI)) {
        lStatus.setText(cn+": "+((hwm.err==null)?"the model could not be built":hwm.err));
        return null;
      }
      // addModel computes the class statistics and residual deviation from the same mean series
      // the model was fitted on; object predictions are rescaled from these.
      ms.addModel(cn,hwm.getModel(),series);
      Color c=getClassColor(table,classColN,cn);
      if (c!=null) ms.classColors.put(cn,c);
      for (int r:recs) {
        ModelledObjectInfo oi=new ModelledObjectInfo();
        oi.id=table.getDataItemId(r); oi.name=table.getDataItemName(r); oi.className=cn;
        // Each object's quartiles come from its own series and are the target of the rescaling in
        // TSModelSet.predict.
        TSModelSet.setStatistics(oi,getSeries(table,colNs,r));
        ms.objInfos[r]=oi;
      }
    }
    // Rows skipped for having no class get an entry with identifier and name only, so objInfos has
    // no null elements; their null class makes predictions fall back to the all model.
    for (int i=0; i<ms.objInfos.length; i++)
      if (ms.objInfos[i]==null) {
        ms.objInfos[i]=new ModelledObjectInfo();
        ms.objInfos[i].id=table.getDataItemId(i); ms.objInfos[i].name=table.getDataItemName(i);
      }
    modelSet=ms;
    return ms;
  }
}
