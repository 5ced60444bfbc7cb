/*
 * Shows a text field and an Update button for entering a transparency value. Pressing Enter in the
 * field or clicking the button parses the text, clamps it to 1..255 and, only if it differs from
 * the stored value, stores it and sends an "alpha" property change event to every registered
 * listener. The value is kept in a static field, so all instances share it and a new control
 * starts from the last value set.
 */
package spade.lib.basicwin;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
* Control for setting the transparency (alpha) value, notifies its
* listeners about changes of the value
*/
public class AlphaControl extends Panel implements ActionListener {
  /**
   * Shared by every instance; starts at 40 until a control changes it.
   */
  public static int lastAlpha=40;
  private ArrayList<PropertyChangeListener> listeners=new ArrayList<PropertyChangeListener>(5);
  private TextField tfValue=null;
  
  public AlphaControl() {
    super();
    setLayout(new BorderLayout());
    add(new Label("alpha (1-255):"),BorderLayout.WEST);
    tfValue=new TextField(Integer.toString(lastAlpha),3);
    add(tfValue,BorderLayout.CENTER);
    Button b=new Button("Update");
    add(b,BorderLayout.EAST);
    tfValue.addActionListener(this);
    b.addActionListener(this);
  }
  
  public void actionPerformed(ActionEvent e) {
    try {
      // Text that is not an integer throws here; the empty catch below then leaves both the stored
      // value and the field text as they were.
      int alpha=Integer.parseInt(tfValue.getText());
      // Clamping example: "300" gives 255 and "0" or "-5" gives 1.
      if (alpha<1)
        alpha=1;
      else
      if (alpha>255)
        alpha=255;
      if (alpha==lastAlpha)
        return;
      if (alpha!=lastAlpha) {
        lastAlpha=alpha;
        // Writes the clamped value back, so typing 300 leaves 255 in the field.
        tfValue.setText(Integer.toString(lastAlpha));
        notifyListeners();
      }
    } catch (Exception ex) {}
  }
  
  public int getAlpha() {
    return lastAlpha;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener lst) {
    if (lst==null || listeners.contains(lst))
      return;
    listeners.add(lst);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener lst) {
    listeners.remove(lst);
  }
  
  public void notifyListeners() {
    if (listeners.isEmpty())
      return;
    // The old value is passed as null, so listeners read only the new value.
    PropertyChangeEvent e=new PropertyChangeEvent(this,"alpha",null,new Integer(lastAlpha));
    for (PropertyChangeListener lst:listeners)
      lst.propertyChange(e);
  }
  
}
