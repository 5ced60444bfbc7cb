/*
 * Keeps a JTable view of a data portion in step with two outside sources. The filter decides which
 * record indexes form the rows, and the entity set's highlighter selection is mirrored in both
 * directions. Listeners are attached in addNotify and detached in removeNotify, so the viewer
 * reacts only while it is shown. reset recomputes the record list, builds a new model, then either
 * builds a new table or swaps the model, and re-marks the selected rows. The ownChange flag stops
 * these programmatic selection changes from being sent back to the highlighter as user choices.
 */
package spade.vis.dataview;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import spade.analysis.system.FilterManager;
import spade.analysis.system.Supervisor;
import spade.lib.util.IntArray;
import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

/**
* Shows the records of a table in a JTable: the active records (by the
* filter) and the visible attributes. The rows of the objects selected in
* the highlighter of the table's entity set are shown as selected rows; rows
* selected by the user become the selection of the highlighter. Filter
* changes are followed.
*/
public class TableViewerNew extends JPanel implements HighlightListener, PropertyChangeListener, ListSelectionListener {
  protected AttributeDataPortion dt;
  protected Supervisor supervisor;
  protected PropertyChangeListener owner;
  protected IntArray visibleAttr=null, queryNumbers=null;
  protected TableViewerNewTblModel tblModel=null;
  protected JTable tbl=null;
  protected Highlighter highlighter=null;
  protected FilterManager filterManager=null;
  /** true while the viewer itself changes the rows or their selection */
  protected boolean ownChange=false;

  public TableViewerNew(AttributeDataPortion dt, Supervisor supervisor, PropertyChangeListener owner) {
    super(new BorderLayout());
    this.dt=dt; this.supervisor=supervisor; this.owner=owner;
  }

  /** The table is built when the viewer is shown (after subclasses have been initialised). */
  public void addNotify() {
    if (supervisor!=null && highlighter==null) {
      highlighter=supervisor.getHighlighter(dt.getEntitySetIdentifier());
      if (highlighter!=null) highlighter.addHighlightListener(this);
    }
    if (filterManager==null && dt instanceof DataTable && (filterManager=((DataTable)dt).getFilterManager())!=null)
      filterManager.addFilterListener(this,dt.getEntitySetIdentifier());
    // The table is built once, on first display; later filter changes only swap the model.
    if (tbl==null) reset(true);
    super.addNotify();
  }

  public void removeNotify() {
    // Detaching both listeners keeps a hidden viewer from reacting; addNotify attaches them again
    // when the viewer is shown.
    if (highlighter!=null) highlighter.removeHighlightListener(this);
    highlighter=null;
    if (filterManager!=null) filterManager.removeFilterListener(this,dt.getEntitySetIdentifier());
    filterManager=null;
    super.removeNotify();
  }

  /** Marks the rows of the selected objects as the selected rows of the table. */
  protected void showSelection() {
    if (tbl==null || highlighter==null) return;
    // The previous flag is restored rather than cleared, because showSelection also runs inside
    // reset, which must keep the flag set until it finishes.
    boolean own=ownChange;
    ownChange=true;
    tbl.clearSelection();
    for (int row=0; row<tblModel.getRowCount(); row++) {
      // Model rows map to records through queryNumbers; e.g. with records 2, 5 and 9 active, model
      // row 1 is record 5. Converting to a view index covers a row sorter, if one is set.
      int rec=(queryNumbers!=null)?queryNumbers.elementAt(row):row;
      int vr=tbl.convertRowIndexToView(row);
      if (vr>=0 && highlighter.isObjectSelected(dt.getDataItemId(rec))) tbl.addRowSelectionInterval(vr,vr);
    }
    ownChange=own;
  }

  /** The user has selected rows: their objects become the selected objects of the highlighter. */
  public void valueChanged(ListSelectionEvent e) {
    // Events still adjusting during a drag, and changes made by the viewer itself, are ignored, so
    // only the final user selection is passed on.
    if (e.getValueIsAdjusting() || ownChange || highlighter==null) return;
    Vector ids=new Vector();
    for (int vr:tbl.getSelectedRows()) {
      int row=tbl.convertRowIndexToModel(vr);
      ids.addElement(dt.getDataItemId((queryNumbers!=null)?queryNumbers.elementAt(row):row));
    }
    // The highlighter's whole selection is replaced, not extended, with the objects of the
    // selected rows.
    highlighter.replaceSelectedObjects(this,ids);
  }

  /** A filter of the table's objects has changed: the active records are shown. */
  public void propertyChange(PropertyChangeEvent e) { if (tbl!=null) reset(false); }

  public void highlightSetChanged(Object source, String setId, Vector highlighted) {}

  public void selectSetChanged(Object source, String setId, Vector selected) { showSelection(); }

  /** Finds the active records and the attributes to show. */
  protected void setupNumbers() {
    visibleAttr=new IntArray(dt.getAttrCount(),10);
    for (int i=0; i<dt.getAttrCount(); i++) visibleAttr.addElement(i);
    queryNumbers=new IntArray(dt.getDataItemCount(),100);
    ObjectFilter f=dt.getObjectFilter();
    for (int i=0; i<dt.getDataItemCount(); i++)
      if (f==null || !f.areObjectsFiltered() || f.isActive(i)) queryNumbers.addElement(i);
  }

  public void createTableModel() { tblModel=new TableViewerNewTblModel(dt,visibleAttr,queryNumbers); }

  public JTable getTable() {
    if (tbl==null) {
      tbl=new JTable(tblModel);
      tbl.getSelectionModel().addListSelectionListener(this);
    } else tbl.setModel(tblModel);
    return tbl;
  }

  public void setupTableRenderers() {}

  /** Rebuilds the model (and, if rebuildTable, the table view). */
  public void reset(boolean rebuildTable) {
    // ownChange stays set while the model is replaced, because swapping the model clears the
    // JTable selection and fires selection events that must not reach the highlighter.
    ownChange=true;
    setupNumbers();
    createTableModel();
    if (tbl==null || rebuildTable) {
      removeAll();
      add(new JScrollPane(getTable()),BorderLayout.CENTER);
      setupTableRenderers();
    } else tbl.setModel(tblModel);
    // The selection is marked again because the new model's rows no longer match the old row
    // numbers.
    showSelection();
    ownChange=false;
    revalidate();
  }
}
