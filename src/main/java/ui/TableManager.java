/*
 * Returns the index of a project table, asking the user in a modal list dialog only when there is
 * more than one.
 */
package ui;

import java.awt.*;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.SystemUI;
import spade.lib.basicwin.OKDialog;

/**
* Lets the user choose one of the tables of the project.
*/
public class TableManager {
  protected DataKeeper dk=null;
  protected SystemUI ui=null;

  public void setDataKeeper(DataKeeper dk) { this.dk=dk; }

  public void setUI(SystemUI ui) { this.ui=ui; }

  /** The index of the chosen table; -1 if there are none or the user cancelled. */
  public int selectTableNumber(String title) {
    if (dk==null || dk.getTableCount()<1) return -1;
    // A single table is chosen without showing any dialog.
    if (dk.getTableCount()==1) return 0;
    // The list shows at most 10 visible rows.
    java.awt.List list=new java.awt.List(Math.min(dk.getTableCount(),10));
    for (int i=0; i<dk.getTableCount(); i++) list.add(dk.getTable(i).getName());
    // The first table is preselected, so confirming without a click gives 0.
    list.select(0);
    OKDialog dia=new OKDialog((ui==null)?null:ui.getMainFrame(),title,true);
    dia.addContent(list);
    dia.show();
    // getSelectedIndex may also give -1 when no item is selected.
    return (dia.wasCancelled())?-1:list.getSelectedIndex();
  }
}
