/*
 * Wraps a multi-selection AWT list and keeps order, which maps each list row to the index of its
 * item as given, so the selection still reports the given indexes after the Up and Down buttons
 * reorder the rows. getSelectedIndexes and selectItems translate through order, and
 * actionPerformed swaps neighbouring rows and their order entries together.
 */
package spade.lib.basicwin;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
* A list for selecting several items; if allowOrdering, the user can also change the order of
* the items (buttons "Up" and "Down" move the selected items), and the selected indexes (of the
* items as given) come in that order.
*/
public class MultiSelector extends Panel implements ActionListener {
  protected java.awt.List list;
  /** the indexes of the given items in their current order */
  protected int order[];

  public MultiSelector(Vector items, boolean allowOrdering) {
    setLayout(new BorderLayout());
    int n=(items==null)?0:items.size();
    // The list shows between 3 and 15 rows: 2 items give 3 rows, and 20 items give 15.
    list=new java.awt.List(Math.min(Math.max(n,3),15),true);
    order=new int[n];
    for (int i=0; i<n; i++) {
      list.add(String.valueOf(items.elementAt(i)));
      order[i]=i;
    }
    add(list,BorderLayout.CENTER);
    if (allowOrdering) {
      Panel p=new Panel(new GridLayout(0,1));
      for (String cmd:new String[]{"Up","Down"}) {
        Button b=new Button(cmd);
        b.addActionListener(this);
        p.add(b);
      }
      add(p,BorderLayout.EAST);
    }
  }

  public int[] getSelectedIndexes() {
    int pos[]=list.getSelectedIndexes();
    // Converts row positions to the given indexes: after item 2 has been moved to row 0, selecting
    // row 0 yields 2.
    for (int i=0; i<pos.length; i++) pos[i]=order[pos[i]];
    return pos;
  }

  /** the selected items, or null when nothing is selected */
  public String[] getSelectedItems() {
    String sel[]=list.getSelectedItems();
    return (sel==null || sel.length<1)?null:sel;
  }

  public void selectItems(int idx[]) {
    // Finds the row holding each given index and selects it; indexes that are not found are
    // ignored.
    if (idx!=null)
      for (int i:idx)
        for (int p=0; p<order.length; p++)
          if (order[p]==i) list.select(p);
  }

  /** moves the selected items one position up or down */
  public void actionPerformed(ActionEvent e) {
    boolean up=e.getActionCommand().equals("Up");
    int sel[]=list.getSelectedIndexes();
    // Moving up, the selected rows are handled from the top; moving down, from the bottom, so a
    // block of adjacent selected rows moves as one.
    for (int k=0; k<sel.length; k++) {
      int p=sel[up?k:sel.length-1-k], q=up?p-1:p+1;
      // A row at the edge stays put, and so does a row whose target is still selected: with rows 0
      // and 1 selected and Up, row 0 cannot move, so row 1 stays too.
      if (q<0 || q>=order.length || list.isIndexSelected(q)) continue;
      String s=list.getItem(p);
      int o=order[p];
      list.replaceItem(list.getItem(q),p);
      list.replaceItem(s,q);
      // order is swapped together with the texts so that getSelectedIndexes keeps reporting the
      // given indexes.
      order[p]=order[q]; order[q]=o;
      list.deselect(p);
      list.select(q);
    }
  }
}
