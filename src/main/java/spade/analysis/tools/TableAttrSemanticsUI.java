/*
 * Builds a two-column form with one row per content: a label, starred when mandatory, and a choice
 * of the table's columns. The constructor either fills ch or leaves it null with err set, so
 * callers must check isOK before reading results. getColumnNumbers then turns each selection back
 * into a column index.
 */
package spade.analysis.tools;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import spade.vis.database.AttributeDataPortion;

/**
* Lets the user say which table columns hold the given contents (meanings). The first
* nMandatory contents must be specified; the others may be left unspecified (-1).
*/
public class TableAttrSemanticsUI extends Panel {
  protected Choice ch[]=null;
  protected int nMandatory=0;
  protected String err=null;

  public TableAttrSemanticsUI(AttributeDataPortion table, String contents[], int nMandatory) {
    super(new GridLayout(0,2));
    this.nMandatory=nMandatory;
    if (table==null || contents==null) {
      err="No table or no contents given!";
      return;
    }
    if (table.getAttrCount()<nMandatory) {
      err="The table has "+table.getAttrCount()+" columns but "+nMandatory+" are needed!";
      return;
    }
    ch=new Choice[contents.length];
    for (int i=0; i<contents.length; i++) {
      add(new Label(contents[i]+((i<nMandatory)?" *":"")));
      ch[i]=new Choice();
      // The placeholder shifts an optional choice's items by one, which
      // setPossibleColumnNamesForMeaning and getColumnNumbers both undo.
      if (i>=nMandatory) ch[i].add("-- not specified --");
      for (int j=0; j<table.getAttrCount(); j++)
        ch[i].add(table.getAttributeName(j));
      // mandatory contents are proposed in the order of the columns
      ch[i].select((i<nMandatory)?i:0);
      add(ch[i]);
    }
  }

  /** proposes for the content the first column having one of the given names (case ignored) */
  public void setPossibleColumnNamesForMeaning(int idx, String names[]) {
    if (ch==null || idx<0 || idx>=ch.length || names==null) return;
    // Names are tried in the given order, so the first listed name that matches any column wins;
    // optional choices skip item 0, the placeholder; with no match the selection stays as it was.
    for (String name:names)
      for (int j=(idx<nMandatory)?0:1; j<ch[idx].getItemCount(); j++)
        if (ch[idx].getItem(j).equalsIgnoreCase(name)) {
          ch[idx].select(j);
          return;
        }
  }

  public boolean isOK() { return err==null; }

  public String getErrorMessage() { return err; }

  /** for each content, the index of the chosen column or -1 */
  public int[] getColumnNumbers() {
    if (ch==null) return null;
    int cn[]=new int[ch.length];
    // Example: an optional content whose third column is picked has item 3 selected (after the
    // placeholder) and yields 2; the placeholder yields -1.
    for (int i=0; i<ch.length; i++)
      cn[i]=(i<nMandatory)?ch[i].getSelectedIndex():ch[i].getSelectedIndex()-1;
    return cn;
  }
}
