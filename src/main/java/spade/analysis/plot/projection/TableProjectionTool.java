/*
 * Lets the user choose a table that has data, a projection method and at least two numeric columns
 * through two modal dialogs, then builds a 2D projection plot and shows it in a window of its own.
 * run collects the choices, makeProvider turns the method index into a runner, and makePlot hands
 * the plot the runner, the application path, the table and the column indices before starting it.
 * The plot is registered with the supervisor before it is shown, so it joins the linked displays.
 */
package spade.analysis.plot.projection;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.DataTable;

/**
* Makes a 2D projection of the objects of a table by the values of the chosen
* numeric columns with the chosen method and shows it in a ProjectionPlotPanel.
*/
public class TableProjectionTool extends BaseAnalyser {
  /**
   * The order of these names must match the cases in makeProvider, because run passes the position
   * chosen in this list as the method index.
   */
  public static final String methods[]={"Sammon's mapping","t-SNE","UMAP","PaCMAP","LocalMAP","MDS","Any (scikit-learn)"};

  /**
  * Creates the projection provider for the method with the given index in methods
  */
  public static ProjectionProvider makeProvider(int methodIdx) {
    switch (methodIdx) {
      case 0: return new SammonsMappingRunner();
      case 1: return new TSNE_Runner();
      case 2: return new UMAP_Runner();
      case 3: return new PaCMAP_Runner();
      case 4: return new LocalMAP_Runner();
      case 5: return new MDS_Runner();
      // Any index outside 0..5, negative ones included, falls through to this general runner.
      default: return new AnyProj_Runner();
    }
  }

  /**
  * Makes the plot of the projection of the table by the given columns and starts the projection
  * @return the plot or null if the projection cannot be started
  */
  public static ProjectionPlot2D makePlot(ESDACore core, DataTable table, int colNs[], int methodIdx) {
    ProjectionPlot2D plot=new ProjectionPlot2D(true,true,core.getSupervisor(),core.getSupervisor());
    ProjectionProvider pp=makeProvider(methodIdx);
    // setIoFilePath is called only when a data keeper exists and knows its application path;
    // otherwise the provider keeps whatever path it has by default.
    if (core.getDataKeeper()!=null && core.getDataKeeper().getApplicationPath()!=null)
      pp.setIoFilePath(core.getDataKeeper().getApplicationPath());
    plot.setProjectionProvider(pp);
    plot.setMethodId("projection");
    plot.setDataSource(table);
    // setup receives absolute column indices of the table, not list positions; false means the
    // projection could not start, and run then reports it to the user.
    if (!plot.setup(colNs))
      return null;
    return plot;
  }

  @Override
  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    DataKeeper dk=core.getDataKeeper();
    Vector<DataTable> tables=new Vector<DataTable>(10,10);
    if (dk!=null)
      for (int i=0; i<dk.getTableCount(); i++)
        if (dk.getTable(i) instanceof DataTable && dk.getTable(i).hasData())
          tables.addElement((DataTable)dk.getTable(i));
    if (tables.isEmpty()) {
      showMessage("No tables with data found!",true);
      return;
    }
    Choice chTable=new Choice();
    for (DataTable t:tables)
      chTable.add(t.getName());
    // Preselects the last table found, which is the one with the highest index in the data keeper.
    chTable.select(tables.size()-1);
    Choice chMethod=new Choice();
    for (String m:methods)
      chMethod.add(m);
    Panel p=new Panel(new GridLayout(2,2));
    p.add(new Label("Table:"));
    p.add(chTable);
    p.add(new Label("Projection method:"));
    p.add(chMethod);
    OKDialog dia=new OKDialog(getFrame(),"Projection of table data",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    DataTable table=tables.elementAt(chTable.getSelectedIndex());

    // Shows at most 15 visible rows, and the second argument allows several items to be selected.
    List list=new List(Math.min(15,table.getAttrCount()),true);
    // Non-numeric columns are skipped, so a list position differs from a column index; numCols
    // maps one to the other, e.g. if only columns 1 and 3 are numeric, list item 1 stands for
    // column 3.
    Vector<Integer> numCols=new Vector<Integer>(table.getAttrCount());
    for (int i=0; i<table.getAttrCount(); i++)
      if (table.isAttributeNumeric(i)) {
        numCols.addElement(i);
        list.add(table.getAttributeName(i));
      }
    if (numCols.size()<2) {
      showMessage("The table has less than 2 numeric columns!",true);
      return;
    }
    p=new Panel(new BorderLayout());
    p.add(new Label("Select the columns to use:"),BorderLayout.NORTH);
    p.add(list,BorderLayout.CENTER);
    dia=new OKDialog(getFrame(),"Columns for the projection",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    int sel[]=list.getSelectedIndexes();
    if (sel==null || sel.length<2) {
      showMessage("At least 2 columns must be selected!",true);
      return;
    }
    int colNs[]=new int[sel.length];
    // Translates the selected list positions into table columns: selection {0,1} with numCols
    // [1,3] gives colNs {1,3}.
    for (int i=0; i<sel.length; i++)
      colNs[i]=numCols.elementAt(sel[i]);
    ProjectionPlot2D plot=makePlot(core,table,colNs,chMethod.getSelectedIndex());
    if (plot==null) {
      showMessage("Could not start the projection!",true);
      return;
    }
    // Registration happens before the window opens, so the plot is already known to the supervisor
    // when it first appears.
    core.getSupervisor().registerTool(plot);
    ProjectionPlotPanel pan=new ProjectionPlotPanel(plot);
    pan.setName(plot.getName());
    core.getDisplayProducer().showGraph(pan);
  }
}
