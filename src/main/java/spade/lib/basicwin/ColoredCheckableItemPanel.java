package spade.lib.basicwin;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
* A panel with controls concerning a particular item that has a name,
* a color and a state (on/off). In addition to the color label and the name
* field of ColoredItemPanel, it contains a checkbox, or a radio button if a
* button group is given, for setting the state. Listeners of item state
* changes can be added.
*/
public class ColoredCheckableItemPanel extends ColoredItemPanel {
  /**
  * A checkbox or radio button to control the state of the represented object (on/off)
  */
  protected JToggleButton cb=null;
  
  /**
  * Creates the panel and places the given name in the name field
  */
  public ColoredCheckableItemPanel(String name, Color color, boolean state,
                                   ButtonGroup bg) {
    // Uses the empty superclass constructor, so the layout is built here, with the toggle placed
    // between the color label and the name field.
    self=this;
    setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
    lColor=makeColorLabel(color);
    add(lColor);
    // Radio buttons sharing one group are mutually exclusive; without a group, each item is
    // toggled independently by a checkbox.
    if (bg!=null) {
      cb=new JRadioButton();
      bg.add(cb);
    }
    else
      cb=new JCheckBox();
    cb.setSelected(state);
    add(cb);
    tfName=makeNameField(name,10);
    add(tfName);
  }
  /**
  * Returns the checkbox for controlling the state (on/off)
  */
  public JToggleButton getCheckControl() {
    return cb;
  }
  /**
  * Adds the given listener of item state changes to its internal checkbox/radiobutton
  */
  public void addItemListener(ItemListener l) {
    if (l==null || cb==null)
      return;
    cb.addItemListener(l);
  }
  /**
  * Removes the given listener of item state changes from its internal checkbox/radiobutton
  */
  public void removeItemListener(ItemListener l) {
    if (l==null || cb==null)
      return;
    cb.removeItemListener(l);
  }
  /**
  * Returns the item state (on/off)
  */
  public boolean getItemState() {
    return (cb!=null)?cb.isSelected():false;
  }

}
