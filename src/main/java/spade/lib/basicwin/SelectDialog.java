/*
 * OK/Cancel dialog with a column of radio buttons in one group. Each option's id is kept in ids at
 * the same position as its checkbox in boxes, so the number of the checked box maps to its id.
 */
package spade.lib.basicwin;

import java.awt.*;
import java.util.Vector;

/**
* A dialog for choosing one of several options (radio buttons).
*/
public class SelectDialog extends OKDialog {
  protected Panel p=new Panel(new ColumnLayout());
  protected CheckboxGroup group=new CheckboxGroup();
  protected Vector<Checkbox> boxes=new Vector<>();
  protected Vector<String> ids=new Vector<>();

  public SelectDialog(Frame owner, String title, String text) {
    this(owner,title,text,null);
  }

  /**
   * The fourth argument is not used.
   */
  public SelectDialog(Frame owner, String title, String text, String ignored) {
    super(owner,title,true);
    if (text!=null) p.add(new Label(text));
    addContent(p);
  }

  public void addLabel(String text) { p.add(new Label(text)); }

  public void addComponent(Component c) { p.add(c); }

  public void addOption(String text, String id, boolean selected) {
    Checkbox cb=new Checkbox(text,group,selected);
    boxes.addElement(cb);
    ids.addElement(id);
    p.add(cb);
  }

  public int getSelectedOptionN() {
    for (int i=0; i<boxes.size(); i++) if (boxes.elementAt(i).getState()) return i;
    // Returns -1 when no option is checked.
    return -1;
  }

  public String getSelectedOptionId() {
    int n=getSelectedOptionN();
    // null when no option is checked.
    return (n<0)?null:ids.elementAt(n);
  }
}
