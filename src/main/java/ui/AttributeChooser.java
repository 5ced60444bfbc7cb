/*
 * Offers AWT list dialogs for picking table columns, either one by one or as top-level attributes
 * whose time-dependent children are expanded later. selectTopLevelAttributes stores the chosen
 * attributes and the ids of the plain ones. selectParamValues then builds one AttrDescriptor per
 * chosen attribute and appends the ids of its child columns to the same list, and
 * getAttrDescriptors runs that expansion on demand. The table, chosen attributes, descriptors and
 * column ids are shared between calls, so a selection step must come before descriptors or column
 * ids are read.
 */
package ui;

import java.awt.*;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.Supervisor;
import spade.analysis.system.SystemUI;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.*;

/**
* Lets the user choose attributes (columns) of a table: top-level
* attributes and, for time- (parameter-) dependent ones, the values of the
* parameters; gives the ids of the chosen columns.
*/
public class AttributeChooser {
  protected DataTable table=null;
  protected DataKeeper dataKeeper=null;
  protected Supervisor supervisor=null;
  /**
   * choose passes the negation of selectOnlyOne as the list's multiple-mode flag, so setting it
   * gives single selection.
   */
  protected boolean selectOnlyOne=false, allowBack=false;
  protected Vector<Attribute> selectedAttrs=null;
  /**
   * Built by selectParamValues; null means they are not built yet for the current selectedAttrs.
   */
  protected Vector<AttrDescriptor> descriptors=null;
  /**
   * Ids of the concrete columns of the last selection; null before any selection completes or
   * after selectColumns is cancelled.
   */
  protected Vector<String> selectedColumnIds=null;

  public void setTable(DataTable table) { this.table=table; }

  public void setDataKeeper(DataKeeper dk) { dataKeeper=dk; }

  public void setSupervisor(Supervisor sup) { supervisor=sup; }

  public void setSelectOnlyOne(boolean value) { selectOnlyOne=value; }

  public void setAllowBack(boolean value) { allowBack=value; }

  /**
   * Clearing descriptors makes getAttrDescriptors rebuild them for the new attributes.
   */
  public void setSelectedAttributes(Vector attrs) { selectedAttrs=attrs; descriptors=null; }

  /** the descriptors of the chosen attributes (all parameter values, unless values were chosen) */
  public Vector<AttrDescriptor> getAttrDescriptors() {
    // On the first request this builds the descriptors with all of the table's parameters. It
    // gives null when no attributes are chosen or no table is set.
    return (descriptors==null && selectedAttrs!=null)?selectParamValues(null):descriptors;
  }

  public Vector getSelectedColumnIds() { return selectedColumnIds; }

  protected Frame frame(SystemUI ui) { return (ui==null)?null:ui.getMainFrame(); }

  /** Shows the items in a list; returns the chosen indexes (null if cancelled). */
  protected int[] choose(Vector<String> items, Vector<Integer> preselected, String prompt, SystemUI ui) {
    // An empty item list returns null before any dialog is shown, the same result as a cancel.
    if (items.isEmpty()) return null;
    // The number of visible rows is the item count clamped to 3..15: 1 item gives 3 rows, 7 items
    // give 7, and 40 give 15.
    java.awt.List list=new java.awt.List(Math.min(Math.max(items.size(),3),15),!selectOnlyOne);
    for (String s:items) list.add(s);
    // Preselected values are positions in items, not column indexes of the table.
    if (preselected!=null) for (int i:preselected) list.select(i);
    Panel p=new Panel(new BorderLayout());
    if (prompt!=null) p.add(new Label(prompt),BorderLayout.NORTH);
    p.add(list,BorderLayout.CENTER);
    OKDialog dia=new OKDialog(frame(ui),"Select attributes",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return null;
    // Confirming with nothing selected gives an empty array, so callers get an empty result rather
    // than null.
    return list.getSelectedIndexes();
  }

  public Vector selectColumns(AttributeDataPortion table, String prompt, SystemUI ui) {
    return selectColumns(table,null,null,false,prompt,ui);
  }

  /**
  * Asks for columns of the table; preselected ids are selected at first,
  * excluded ids are not offered; if onlyNumeric, only numeric columns. Returns the chosen
  * columns as Attribute objects; their ids are kept in getSelectedColumnIds().
  */
  public Vector selectColumns(AttributeDataPortion table, Vector preselectedIds, Vector excludeIds, boolean onlyNumeric,
                              String prompt, SystemUI ui) {
    // Only a DataTable replaces the stored table; any other data portion leaves the previous one
    // in place for later calls.
    if (table instanceof DataTable) this.table=(DataTable)table;
    selectedColumnIds=null;
    if (table==null) return null;
    Vector<String> items=new Vector<>(), ids=new Vector<>();
    Vector<Integer> pre=new Vector<>();
    for (int i=0; i<table.getAttrCount(); i++) {
      String id=table.getAttributeId(i);
      if (excludeIds!=null && excludeIds.contains(id)) continue;
      if (onlyNumeric && !AttributeTypes.isNumericType(table.getAttributeType(i))) continue;
      // The index is taken before the item is added, so it is the item's own position. With
      // columns A, B, C, where B is excluded and C preselected, items are A, C and pre holds 1.
      if (preselectedIds!=null && preselectedIds.contains(id)) pre.addElement(items.size());
      items.addElement(table.getAttributeName(i));
      ids.addElement(id);
    }
    int sel[]=choose(items,pre,prompt,ui);
    if (sel==null) return null;
    selectedColumnIds=new Vector<>();
    Vector<Attribute> attrs=new Vector<>();
    // Dialog indexes map back through ids, which runs parallel to items.
    for (int i:sel) {
      selectedColumnIds.addElement(ids.elementAt(i));
      attrs.addElement(table.getAttribute(ids.elementAt(i)));
    }
    return attrs;
  }

  public Vector selectTopLevelAttributes(DataTable table, String prompt, SystemUI ui) {
    return selectTopLevelAttributes(table,null,null,false,prompt,ui);
  }

  /** Asks for top-level attributes (a time-dependent attribute stands for all its columns). */
  public Vector selectTopLevelAttributes(DataTable table, Vector preselectedIds, Vector excludeIds,
                                         boolean onlyNumeric, String prompt, SystemUI ui) {
    this.table=table;
    // Earlier attributes and descriptors are dropped here, but selectedColumnIds is replaced only
    // once the dialog is confirmed.
    selectedAttrs=null; descriptors=null;
    if (table==null) return null;
    Vector<Attribute> top=new Vector<>();
    Vector<String> items=new Vector<>();
    for (Object o:table.getTopLevelAttributes()) {
      Attribute a=(Attribute)o;
      if (excludeIds!=null && excludeIds.contains(a.getIdentifier())) continue;
      if (onlyNumeric && !a.isNumeric()) continue;
      top.addElement(a);
      items.addElement(a.getName()+((a.hasChildren())?" (time-dependent)":""));
    }
    int sel[]=choose(items,null,prompt,ui);
    if (sel==null) return null;
    selectedAttrs=new Vector<>();
    selectedColumnIds=new Vector<>();
    for (int i:sel) {
      Attribute a=top.elementAt(i);
      selectedAttrs.addElement(a);
      // A time-dependent attribute adds no id here; selectParamValues adds the ids of its child
      // columns.
      if (!a.hasChildren()) selectedColumnIds.addElement(a.getIdentifier());
    }
    return selectedAttrs;
  }

  /**
  * For the chosen time-dependent attributes: the descriptors with all the
  * values of the parameters (the table's parameters if params is null); the
  * columns with these values become the chosen columns.
  */
  public Vector<AttrDescriptor> selectParamValues(Vector params) {
    if (table==null || selectedAttrs==null) return null;
    // Without explicit parameters, all the table's parameters are described.
    if (params==null) params=table.getParameters();
    descriptors=new Vector<>();
    // Existing ids, such as those of plain attributes, are kept and the child ids are appended to
    // them.
    if (selectedColumnIds==null) selectedColumnIds=new Vector<>();
    for (Attribute a:selectedAttrs) {
      AttrDescriptor ad=new AttrDescriptor();
      ad.attr=a;
      if (params!=null) {
        ad.parVals=new Vector[params.size()];
        for (int k=0; k<params.size(); k++) {
          Parameter p=(Parameter)params.elementAt(k);
          // the parameter's name, then its values (as the users of the descriptors read them)
          ad.parVals[k]=new Vector(p.getValues().size()+1);
          // For example, a parameter named P with values v1 and v2 yields the vector P, v1, v2.
          ad.parVals[k].addElement(p.getName());
          ad.parVals[k].addAll(p.getValues());
        }
      }
      ad.children=new Vector<>();
      // Every column whose parent is this very attribute object becomes a child, whatever its
      // parameter values.
      for (int c=0; c<table.getAttrCount(); c++) {
        Attribute ch=table.getAttribute(c);
        if (ch.getParent()==a) {
          ad.children.addElement(ch);
          // The contains check keeps the ids unique when the method runs more than once.
          if (!selectedColumnIds.contains(ch.getIdentifier())) selectedColumnIds.addElement(ch.getIdentifier());
        }
      }
      descriptors.addElement(ad);
    }
    return descriptors;
  }
}
