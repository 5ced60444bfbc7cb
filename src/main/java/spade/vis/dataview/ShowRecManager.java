/*
 * Builds the pop-up text for a table record: the record name, then one "name: value" line per
 * additional attribute id.
 */
package spade.vis.dataview;

import java.util.Vector;

import spade.analysis.system.Supervisor;
import spade.vis.database.DataTable;

/**
* Shows the records of the objects pointed at (in pop-ups): besides the
* attributes of the display, the additional attributes set here.
*/
public class ShowRecManager {
  protected Supervisor supervisor;
  protected DataTable table;
  protected Vector popupAddAttrs=null;

  public ShowRecManager(Supervisor supervisor, DataTable table) {
    this.supervisor=supervisor; this.table=table;
  }

  public void setPopupAddAttrs(Vector attrIds) { popupAddAttrs=attrIds; }

  public Vector getPopupAddAttrs() { return popupAddAttrs; }

  /** The text of the pop-up for the record: its name and the values of the additional attributes. */
  public String getRecordText(int recIdx) {
    // With no table or an out-of-range index the result is null, not empty text.
    if (table==null || recIdx<0 || recIdx>=table.getDataItemCount()) return null;
    StringBuilder sb=new StringBuilder(table.getDataItemName(recIdx));
    if (popupAddAttrs!=null)
      for (Object a:popupAddAttrs) {
        // Ids the table does not contain give a negative index and are skipped, so the list may
        // name attributes the table lacks.
        int c=table.getAttrIndex(a.toString());
        if (c>=0) sb.append("\n").append(table.getAttributeName(c)).append(": ").append(table.getAttrValueAsString(c,recIdx));
      }
    return sb.toString();
  }
}
