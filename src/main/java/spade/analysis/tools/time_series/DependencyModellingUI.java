/*
 * Shows a label and a button. The button builds a DependencyModelSet from the columns colNs, whose
 * x positions are each column's value of tPar, and on success registers it with the core found in
 * the supervisor's settings. For each class, the model points are the class means at those x
 * values, skipping NaN means. Every object gets a ModelledObjectInfo with its series statistics,
 * and objects in no class get one with only id and name. The latest successful set stays in
 * modelSet.
 */
package spade.analysis.tools.time_series;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.system.Supervisor;
import spade.time.TimeCount;
import spade.vis.database.Attribute;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/**
* Models the dependency of an attribute on a numeric parameter tPar (the values of which are
* TimeCounts with numeric values): for each class of objects defined by classColN (or for all
* objects) the class means at the parameter values, interpolated between them. The resulting
* DependencyModelSet is registered as a processor of the system, so that TimeSeriesAnalysis can
* apply it.
*/
public class DependencyModellingUI extends Panel implements ActionListener {
  protected DataTable table=null;
  protected Parameter tPar=null;
  protected int colNs[]=null;
  protected int classColN=-1;
  protected Supervisor supervisor=null;
  protected Label lStatus=null;
  /** the last built model set */
  public DependencyModelSet modelSet=null;

  public DependencyModellingUI(DataTable table, Parameter tPar, int colNs[], int classColN) {
    super(new BorderLayout());
    this.table=table; this.tPar=tPar; this.colNs=colNs; this.classColN=classColN;
    // Shows the table, parameter and number of columns, and the class column when one is given.
    add(new Label(table.getName()+": dependency on "+tPar.getName()+", "+colNs.length+" values"+
        ((classColN>=0)?", classes by "+table.getAttributeName(classColN):"")),BorderLayout.NORTH);
    Panel p=new Panel(new BorderLayout());
    Button b=new Button("Build models");
    b.addActionListener(this);
    p.add(b,BorderLayout.WEST);
    lStatus=new Label("");
    p.add(lStatus,BorderLayout.CENTER);
    add(p,BorderLayout.SOUTH);
  }

  public void setSupervisor(Supervisor supervisor) { this.supervisor=supervisor; }

  public void actionPerformed(ActionEvent e) {
    DependencyModelSet ms=buildModels();
    // Red text marks a failure whose message buildModels has already put in the status line.
    lStatus.setForeground((ms==null)?Color.red:Color.black);
    if (ms==null) return;
    lStatus.setText("Built "+ms.name);
    // The core comes from the system settings parameter "core". Without a supervisor or such a
    // core, the set is built but not registered.
    Object core=(supervisor==null)?null:supervisor.getSystemSettings().getParameter("core");
    if (core instanceof ESDACore) ((ESDACore)core).registerProcessor(ms);
  }

  /** builds the models; null with a message in the status line on failure */
  public DependencyModelSet buildModels() {
    // x[j] is the parameter value of column j. Every column needs a numeric TimeCount value, or
    // building stops with that column named in the status line.
    double x[]=new double[colNs.length];
    for (int j=0; j<colNs.length; j++) {
      Object v=table.getAttribute(colNs[j]).getParamValue(tPar.getName());
      x[j]=(v instanceof TimeCount)?((TimeCount)v).getNumValue():Double.NaN;
      if (Double.isNaN(x[j])) {
        lStatus.setText("No numeric value of "+tPar.getName()+" for column "+table.getAttributeName(colNs[j]));
        return null;
      }
    }
    DependencyModelSet ms=new DependencyModelSet();
    // The dependent attribute is named after the first column's parent attribute when it has one,
    // otherwise after the column itself. Its type also comes from the first column.
    Attribute parent=table.getAttribute(colNs[0]).getParent();
    ms.depAttrName=(parent!=null)?parent.getName():table.getAttributeName(colNs[0]);
    ms.depAttrType=table.getAttributeType(colNs[0]);
    ms.indepVarName=tPar.getName();
    ms.classAttrName=(classColN>=0)?table.getAttributeName(classColN):null;
    ms.name="Dependency of "+ms.depAttrName+" on "+ms.indepVarName+" ("+table.getName()+")";
    ms.objSetName=table.getName();
    // Keeps classes in insertion order. Their record indices index objInfos directly, so they must
    // be below the object count.
    LinkedHashMap<String,Vector<Integer>> classes=TimeModellingUI.getClasses(table,classColN);
    ms.objInfos=new ModelledObjectInfo[table.getObjectCount()];
    for (String cn:classes.keySet()) {
      Vector<Integer> recs=classes.get(cn);
      double y[]=TimeModellingUI.getMeans(table,colNs,recs);
      int n=0;
      // Only non-NaN means become model points, so each class model can have its own set of x
      // values. For example, means [5, NaN, 7] at x [0,1,2] give points (0,5) and (2,7).
      for (double v:y) if (!Double.isNaN(v)) n++;
      // A class with no mean at all gets no model, and its objects get no info in this loop.
      if (n<1) continue;
      double xx[]=new double[n], yy[]=new double[n];
      for (int j=0, k=0; j<y.length; j++)
        if (!Double.isNaN(y[j])) { xx[k]=x[j]; yy[k++]=y[j]; }
      DependencyModelDescriptor md=new DependencyModelDescriptor();
      md.className=cn; md.indepVarName=ms.indepVarName; md.depVarName=ms.depAttrName;
      md.setValues(xx,yy);
      // Colour components are copied only when the class has a colour; otherwise they stay -1.
      Color c=TimeModellingUI.getClassColor(table,classColN,cn);
      if (c!=null) { md.classColorRed=c.getRed(); md.classColorGreen=c.getGreen(); md.classColorBlue=c.getBlue(); }
      ms.storeModel(md);
      for (int r:recs) {
        ModelledObjectInfo oi=new ModelledObjectInfo();
        oi.id=table.getDataItemId(r); oi.name=table.getDataItemName(r); oi.className=cn;
        // Each object's statistics come from its own series over the same columns, not from the
        // class means.
        TSModelSet.setStatistics(oi,TimeModellingUI.getSeries(table,colNs,r));
        ms.objInfos[r]=oi;
      }
    }
    // The set's isEmpty result decides failure.
    if (ms.isEmpty()) { lStatus.setText("No data to model!"); return null; }
    // Filling the gaps leaves objInfos with one non-null entry per table object, in table order.
    for (int i=0; i<ms.objInfos.length; i++)
      if (ms.objInfos[i]==null) {
        ms.objInfos[i]=new ModelledObjectInfo();
        ms.objInfos[i].id=table.getDataItemId(i); ms.objInfos[i].name=table.getDataItemName(i);
      }
    // Kept only after success, so a failed build leaves the previous set in place.
    modelSet=ms;
    return ms;
  }
}
