/*
 * Holds static helpers shared by the table tools.
 */
package spade.analysis.tools.table_processing;

import spade.analysis.system.ESDACore;
import spade.vis.database.AttributeDataPortion;
import ui.TableManager;

/**
* Common steps of the table processing tools.
*/
public class TableProcessor {
  /**
  * Lets the user choose one of the tables of the system (without asking when there is only one).
  * Returns null when there are no tables or the user cancelled.
  */
  public static AttributeDataPortion selectTable(ESDACore core) {
    // Returns null when there is no core or data keeper, before any UI is built.
    if (core==null || core.getDataKeeper()==null) return null;
    TableManager tman=new TableManager();
    tman.setDataKeeper(core.getDataKeeper());
    tman.setUI(core.getUI());
    // A negative number from the manager means no table or a cancel; otherwise it indexes the data
    // keeper's tables.
    int tn=tman.selectTableNumber("Select the table");
    return (tn<0)?null:core.getDataKeeper().getTable(tn);
  }
}
