/*
 * Modal dialog holding one content component above an OK button and an optional Cancel button, and
 * recording whether it ended by cancelling. Callers add content and call show, which returns after
 * the dialog is disposed, then read wasCancelled.
 */
package spade.lib.basicwin;

import java.awt.*;
import java.awt.event.*;

/**
* A dialog with a content and the buttons OK and (optionally) Cancel.
*/
public class OKDialog extends Dialog implements ActionListener {
  protected boolean cancelled=false;
  protected Panel mainP=new Panel(new BorderLayout());

  public OKDialog(Frame owner, String title, boolean withCancel) {
    // A null owner is replaced by the frame that CManager.getAnyFrame returns.
    super((owner==null)?CManager.getAnyFrame():owner,title,true);
    setLayout(new BorderLayout());
    add(mainP,BorderLayout.CENTER);
    Panel bp=new Panel(new FlowLayout(FlowLayout.CENTER,10,3));
    Button b=new Button("OK");
    b.setActionCommand("OK");
    b.addActionListener(this);
    bp.add(b);
    if (withCancel) {
      b=new Button("Cancel");
      b.setActionCommand("cancel");
      b.addActionListener(this);
      bp.add(b);
    }
    add(bp,BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      // Closing the window counts as cancelling.
      public void windowClosing(WindowEvent e) { cancelled=true; dispose(); }
    });
  }

  public void addContent(Component c) {
    // Only one content is kept: a new one replaces the previous one.
    mainP.removeAll();
    mainP.add(c,BorderLayout.CENTER);
  }

  public void show() {
    pack();
    Dimension ss=Toolkit.getDefaultToolkit().getScreenSize(), d=getSize();
    // Centres the packed dialog on the screen, using 0 when the dialog is larger than the screen.
    setLocation(Math.max(0,(ss.width-d.width)/2),Math.max(0,(ss.height-d.height)/2));
    super.show();
  }

  public boolean wasCancelled() { return cancelled; }

  public void actionPerformed(ActionEvent e) {
    // Any command other than cancel, that is OK, clears the flag.
    cancelled="cancel".equals(e.getActionCommand());
    dispose();
  }
}
