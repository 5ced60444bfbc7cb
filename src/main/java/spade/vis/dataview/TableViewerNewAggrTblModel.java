/*
 * Reuses the column mapping of the viewer model but replaces the rows with three fixed summary
 * groups. Each cell is the mean of the attribute's Number values over the records of its group.
 * Every record is scanned for each cell.
 */
package spade.vis.dataview;

import java.util.Vector;

import spade.lib.util.IntArray;
import spade.vis.database.AttributeDataPortion;

/**
* The model of the aggregate rows of a table viewer: row 0 counts all
* records, row 1 the active (listed) ones, row 2 the selected ones; the
* columns are the visible attributes with the means of numeric values.
*/
public class TableViewerNewAggrTblModel extends TableViewerNewTblModel {
  /** the ids of the selected objects */
  protected Vector selIDs=null;
  /** the class numbers of the objects (by record index), if classified */
  protected int objClassNumbers[]=null;

  public TableViewerNewAggrTblModel(AttributeDataPortion dt, IntArray visibleAttr, IntArray queryNumbers) {
    super(dt,visibleAttr,queryNumbers);
  }

  /**
   * Both setters fire a full data change so that views recompute the means.
   */
  public void setSelectedIds(Vector ids) { selIDs=ids; fireTableDataChanged(); }

  public void setObjClassNumbers(int classNumbers[]) { objClassNumbers=classNumbers; fireTableDataChanged(); }

  public int getRowCount() { return 3; }

  public String getColumnName(int col) { return (col==0)?"Group":super.getColumnName(col); }

  protected boolean inRow(int row, int rec) {
    switch (row) {
      case 0: return true;
      // Membership in the active group is a linear search in queryNumbers, so each such cell costs
      // the record count times the listed count.
      case 1: return queryNumbers==null || queryNumbers.indexOf(rec)>=0;
      default: return selIDs!=null && selIDs.contains(dt.getDataItemId(rec));
    }
  }

  public Object getValueAt(int row, int col) {
    if (col==0) return (row==0)?"all":(row==1)?"active":"selected";
    int c=attrIdx(col), n=0;
    double sum=0;
    for (int rec=0; rec<dt.getDataItemCount(); rec++)
      if (inRow(row,rec)) {
        Object v=dt.getAttrValue(c,rec);
        if (v instanceof Number) { sum+=((Number)v).doubleValue(); n++; }
      }
    // Non-numeric values are skipped; e.g. values 2, "x", 4 give the mean 3, and a group with no
    // numbers gives null.
    return (n==0)?null:sum/n;
  }
}
