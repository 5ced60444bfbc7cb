/*
 * Non-modal window with a content and OK and optional Cancel buttons. Because it does not block,
 * it tells its owner listener that it has closed by sending a "closed" action event, after which
 * the owner can read wasCancelled.
 */
package spade.lib.basicwin;

import java.awt.*;
import java.awt.event.*;

/**
* A non-modal frame with a content and the buttons OK and (optionally)
* Cancel. When closed, it sends the command "closed" to its listener.
*/
public class OKFrame extends Frame implements ActionListener {
  protected ActionListener owner;
  protected boolean cancelled=false;
  protected Panel mainP=new Panel(new BorderLayout());

  public OKFrame(ActionListener owner, String title, boolean withCancel) {
    super(title);
    this.owner=owner;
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
      public void windowClosing(WindowEvent e) { close(true); }
    });
  }

  /**
   * Unlike OKDialog.addContent, earlier content is not removed first.
   */
  public void addContent(Component c) { mainP.add(c,BorderLayout.CENTER); }

  public boolean wasCancelled() { return cancelled; }

  protected void close(boolean cancel) {
    // cancelled is set before the owner is notified, so the owner's handler sees the final state.
    cancelled=cancel;
    dispose();
    if (owner!=null) owner.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"closed"));
  }

  public void actionPerformed(ActionEvent e) { close("cancel".equals(e.getActionCommand())); }
}
