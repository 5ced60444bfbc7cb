package spade.lib.basicwin;

import java.awt.*;
import java.util.Vector;

/**
* A list for selecting several items (or one, if singleSelection).
*/
public class MultiSelector extends Panel {
  protected java.awt.List list;

  public MultiSelector(Vector items, boolean singleSelection) {
    setLayout(new BorderLayout());
    int n=(items==null)?0:items.size();
    list=new java.awt.List(Math.min(Math.max(n,3),15),!singleSelection);
    for (int i=0; i<n; i++) list.add(String.valueOf(items.elementAt(i)));
    add(list,BorderLayout.CENTER);
  }

  public int[] getSelectedIndexes() { return list.getSelectedIndexes(); }

  public String[] getSelectedItems() { return list.getSelectedItems(); }

  public void selectItems(int idx[]) {
    if (idx!=null) for (int i:idx) list.select(i);
  }
}
