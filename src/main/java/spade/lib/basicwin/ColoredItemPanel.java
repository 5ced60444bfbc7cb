package spade.lib.basicwin;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* A panel with controls concerning a particular item that has a name and
* a color. The name is shown in a non-editable text field; if the user clicks
* on it, a dialog appears where the name can be changed. The color is shown
* by a label; if the user clicks on it, a color chooser appears and the user
* can select another color. Listeners for changes of the name and the color
* can be added.
*/
public class ColoredItemPanel extends JPanel
                              implements Comparable<ColoredItemPanel>
{
  /**
  * A label for displaying and editing the color
  */
  protected JLabel lColor=null;
  /**
  * A text field for displaying the name
  */
  protected JTextField tfName=null;
  /**
  * Reference to itself for the use in the mouse listeners
  */
  protected ColoredItemPanel self=null;
  /**
  * The previous item name (before editing)
  */
  protected String oldName=null;
  /**
  * The previous item color (before editing)
  */
  protected Color oldColor=null;
  /**
  * Listeners of changing the name or color (eg. after editing)
  */
  protected Vector<ChangeListener> changeListeners=null;
  
  /**
  * Constructs the panel without filling it with contents
  */
  public ColoredItemPanel() {
    // The panel is left empty, so a subclass must create lColor and tfName itself, because
    // getItemName and getItemColor dereference them.
    self=this;
  }
  
  /**
  * Creates the panel and places the given name and color in the name field and
  * the color field, correspondingly.
  */
  public ColoredItemPanel(String name, Color color) {
    self=this;
    setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
    lColor=makeColorLabel(color);
    add(lColor);
    tfName=makeNameField(name,10);
    add(tfName);
  }
  /**
  * Creates the label showing the color (a random one if none is given);
  * a click on the label opens a color chooser
  */
  protected JLabel makeColorLabel(Color color) {
    // Random hue with saturation 0.6-1.0 and brightness 0.7-1.0, which avoids greyish and dark
    // colors.
    if (color==null)
      color=Color.getHSBColor((float)Math.random(), 0.6f+0.4f*(float)Math.random(), 0.7f+0.3f*(float)Math.random());
    final JLabel lColor=new JLabel("color");
    lColor.setOpaque(true);
    lColor.setBackground(color);
    // The text color is the RGB complement of the background, e.g. (200,50,0) gives (55,205,255),
    // so the label stays readable.
    lColor.setForeground(new Color(255-color.getRed(),255-color.getGreen(),255-color.getBlue()));
    lColor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (!self.isEnabled())
          return;
        super.mouseClicked(e);
        // The first click of a double click still opens the chooser; only the second click is
        // ignored.
        if (e.getClickCount()>1)
          return;              // not interested in the double click
        // Reset before the dialog, so after a cancelled choice getOldColor returns null rather
        // than an earlier color.
        oldColor=null;
        JColorChooser cc=new JColorChooser(lColor.getBackground());
        OKDialog dia=new OKDialog(CManager.getAnyFrame(self),"Choose a color",true);
        dia.addContent(cc);
        dia.show();
        if (!dia.wasCancelled()) {
          Color color=cc.getColor();
          oldColor=lColor.getBackground();
          lColor.setBackground(color);
          lColor.setForeground(new Color(255-color.getRed(),255-color.getGreen(),255-color.getBlue()));
          self.notifyChange();
        }
      }
    });
    return lColor;
  }
  /**
  * Creates the non-editable field showing the name; a click on the field
  * opens a dialog for changing the name
  */
  protected JTextField makeNameField(String name, int nColumns) {
    final JTextField tfName=new JTextField(name,nColumns);
    tfName.setEditable(false);
    tfName.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (!self.isEnabled())
          return;
        super.mouseClicked(e);
        if (e.getClickCount()>1)
          return; //not interested in the double click
        // Cleared before asking, so after a cancel or blank input getOldName returns null.
        oldName=null;
        String result=(String)JOptionPane.showInputDialog(self, "Change the name:",
            tfName.getText(), JOptionPane.PLAIN_MESSAGE, null, null, tfName.getText());
        // Cancelled or blank input leaves the name unchanged and notifies nobody; an accepted name
        // is stored trimmed.
        if (result==null || result.trim().length()<1)
          return;
        oldName=tfName.getText();
        tfName.setText(result.trim());
        self.notifyChange();
      }
    });
    return tfName;
  }
  /**
  * Returns the item name contained in the text field
  */
  public String getItemName() {
    return tfName.getText();
  }
  /**
  * Returns the previous item name, before editing
  */
  public String getOldName() {
    return oldName;
  }
  /**
  * Returns the item color contained in the color label
  */
  public Color getItemColor() {
    return lColor.getBackground();
  }
  /**
  * Returns the previous item color, before editing
  */
  public Color getOldColor() {
    return oldColor;
  }
  
  /**
  * Adds a listener for changes of the name or color (eg. after editing)
  */
  public void addChangeListener(ChangeListener l) {
    if (l==null)
      return;
    // The list is created on the first add; duplicates are ignored.
    if (changeListeners==null)
      changeListeners=new Vector<ChangeListener>(5,5);
    if (!changeListeners.contains(l))
      changeListeners.add(l);
  }
  /**
  * Removes a listener of changes of the name or color (eg. after editing)
  */
  public void removeChangeListener(ChangeListener l) {
    if (l==null || changeListeners==null)
      return;
    changeListeners.remove(l);
  }
  /**
  * Notifies all registered change listeners about a change of the name or
  * the color (eg. after editing)
  */
  public void notifyChange() {
    if (changeListeners==null || changeListeners.isEmpty())
      return;
    ChangeEvent ce=new ChangeEvent(this);
    for (ChangeListener l:changeListeners)
      l.stateChanged(ce);
  }
  
  /**
  * Implementation of the Comparable interface, compares the item names
  */
  public int compareTo(ColoredItemPanel cp) {
    // Null names sort after non-null ones, and a null argument is treated like a null name.
    if (cp==null || cp.getItemName()==null)
      return (getItemName()==null)?0:-1;
    if (getItemName()==null)
      return 1;
    return getItemName().compareTo(cp.getItemName());
  }
}
