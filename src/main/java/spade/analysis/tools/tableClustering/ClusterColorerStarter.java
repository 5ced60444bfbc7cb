/*
 * Collects the cluster column for ClusterColorerWithDistanceMatrix from a dialog over a table that
 * has a distance matrix. The extra last choice makes DistanceBoundedGrouping add and fill two new
 * columns, group number and distance to medoid. The new group column then has the index equal to
 * the old attribute count, which is what the colorer receives. The dialog's default distance is
 * the 10th percentile of the matrix distances.
 */
package spade.analysis.tools.tableClustering;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.analysis.tools.table_processing.TableProcessor;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;

/**
* Starts ClusterColorerWithDistanceMatrix from the tool menu: the user chooses a
* table with a distance matrix and its column with cluster labels, or lets
* DistanceBoundedGrouping make a new column with groups of objects lying within
* the given distance from the group medoids.
*/
public class ClusterColorerStarter extends BaseAnalyser {
  /**
  * The tool that colours the clusters
  */
  protected ClusterColorerWithDistanceMatrix colorer=null;

  @Override
  public void run(ESDACore core) {
    this.core=core;
    AttributeDataPortion tbl=TableProcessor.selectTable(core);
    if (tbl==null)
      return;
    // Only a DataTable can carry the distance matrix that both the grouping and the colorer need.
    if (!(tbl instanceof DataTable) || ((DataTable)tbl).getDistanceMatrix()==null) {
      showMessage("The table has no distance matrix!",true);
      return;
    }
    DataTable table=(DataTable)tbl;
    DistanceBoundedGrouping grouping=new DistanceBoundedGrouping();
    grouping.setTable(table);
    // Computed before the dialog to prefill the distance field, which is left empty if this
    // returns null.
    float perc[]=grouping.getDistancePercentiles(new int[]{10});
    Choice chCol=new Choice();
    for (int i=0; i<table.getAttrCount(); i++)
      chCol.add(table.getAttributeName(i));
    chCol.add("new: groups by distance to medoids");
    TextField tfDist=new TextField((perc==null)?"":String.valueOf(perc[0]),8),
              tfMinSize=new TextField("3",3);
    Panel p=new Panel(new GridLayout(3,2));
    p.add(new Label("Column with clusters:"));
    p.add(chCol);
    p.add(new Label("New groups: max distance to medoid:"));
    p.add(tfDist);
    p.add(new Label("New groups: min size:"));
    p.add(tfMinSize);
    OKDialog dia=new OKDialog(getFrame(),"Colour clusters by distance matrix",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled())
      return;
    int colIdx=chCol.getSelectedIndex();
    // An index equal to the attribute count is the extra "new" entry. For example, with 5 columns,
    // index 5 selects grouping, and the group column added below becomes column 5.
    if (colIdx>=table.getAttrCount()) {
      float maxDist;
      int minSize;
      try {
        maxDist=Float.parseFloat(tfDist.getText().trim());
        minSize=Integer.parseInt(tfMinSize.getText().trim());
      } catch (NumberFormatException e) {
        showMessage("Illegal distance or group size!",true);
        return;
      }
      // The two columns are added before grouping and are not removed if it fails; the group
      // column lands at colIdx.
      table.addAttribute("Group (distance "+maxDist+")",null,AttributeTypes.integer);
      table.addAttribute("Distance to medoid",null,AttributeTypes.real);
      // On failure the grouping object's err text is shown and the colorer is not started.
      if (!grouping.groupObjects(maxDist,minSize,colIdx)) {
        showMessage(grouping.err,true);
        return;
      }
    }
    // For an existing column, colIdx is used exactly as chosen.
    colorer=new ClusterColorerWithDistanceMatrix();
    colorer.setTable(table);
    colorer.setClusterColumnIdx(colIdx);
    colorer.run(core);
  }
}
