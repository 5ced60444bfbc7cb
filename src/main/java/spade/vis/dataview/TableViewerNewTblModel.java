/*
 * Maps JTable rows and columns onto a data portion. Row r is the record at queryNumbers[r]. Column
 * 0 holds the record name, and each column c above 0 shows the attribute at visibleAttr[c-1].
 */
package spade.vis.dataview;

import javax.swing.table.AbstractTableModel;

import spade.lib.util.IntArray;
import spade.vis.database.AttributeDataPortion;

/**
* The table model of a table viewer: the rows are the records listed in
* queryNumbers (all if null), the columns the name and the visible
* attributes (all if null).
*/
public class TableViewerNewTblModel extends AbstractTableModel {
  protected AttributeDataPortion dt;
  protected IntArray visibleAttr, queryNumbers;

  public TableViewerNewTblModel(AttributeDataPortion dt, IntArray visibleAttr, IntArray queryNumbers) {
    this.dt=dt; this.visibleAttr=visibleAttr; this.queryNumbers=queryNumbers;
  }

  public int getRowCount() { return (queryNumbers!=null)?queryNumbers.size():dt.getDataItemCount(); }

  public int getColumnCount() { return 1+((visibleAttr!=null)?visibleAttr.size():dt.getAttrCount()); }

  /**
   * Column 1 is the first visible attribute; e.g. with visibleAttr 3, 7, column 2 shows attribute
   * 7.
   */
  protected int attrIdx(int col) { return (visibleAttr!=null)?visibleAttr.elementAt(col-1):col-1; }

  public String getColumnName(int col) {
    return (col==0)?"Name":dt.getAttributeName(attrIdx(col));
  }

  public Object getValueAt(int row, int col) {
    int rec=(queryNumbers!=null)?queryNumbers.elementAt(row):row;
    // A record that does not exist gives an empty name cell instead of an exception.
    if (col==0) return (dt.getDataItem(rec)==null)?null:dt.getDataItem(rec).getName();
    return dt.getAttrValue(attrIdx(col),rec);
  }
}
