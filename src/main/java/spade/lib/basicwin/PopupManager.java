/*
 * Mouse listener that, when the mouse enters a component, shows a small undecorated window with
 * text near the pointer, and disposes it when the mouse leaves. At most one window is held in win,
 * because each show first disposes the previous one.
 */
package spade.lib.basicwin;

import java.awt.*;
import java.awt.event.*;

/**
* Shows a pop-up text window when the mouse stays over a component.
*/
public class PopupManager extends MouseAdapter {
  protected Component owner;
  protected String text;
  protected boolean keepHidden=false, onlyForActiveWindow=false;
  protected Window win=null;

  public PopupManager(Component c, String text, boolean active) {
    owner=c; this.text=text;
    // With active false no listener is attached, so the pop-up appears only when startShow is
    // called directly.
    if (c!=null && active) c.addMouseListener(this);
  }

  public void setText(String text) { this.text=text; }

  public void setKeepHidden(boolean value) { keepHidden=value; if (value) hide(); }

  public void setOnlyForActiveWindow(boolean value) { onlyForActiveWindow=value; }

  public void startShow(int x, int y) {
    // Nothing is shown while kept hidden, without text, or when the owner is not on screen, since
    // its screen location is needed below.
    if (keepHidden || text==null || owner==null || !owner.isShowing()) return;
    Frame f=CManager.getAnyFrame(owner);
    if (onlyForActiveWindow && f!=null && !f.isActive()) return;
    hide();
    win=new Window(f);
    TextCanvas tc=new TextCanvas();
    tc.setText(text);
    tc.setBackground(new Color(255,255,210));
    win.add(tc);
    win.pack();
    Point p=owner.getLocationOnScreen();
    // x and y are relative to the owner; the window appears 10 pixels right of and below that
    // point.
    win.setLocation(p.x+x+10,p.y+y+10);
    win.setVisible(true);
  }

  public void hide() {
    if (win!=null) { win.dispose(); win=null; }
  }

  public void mouseEntered(MouseEvent e) { startShow(e.getX(),e.getY()); }

  public void mouseExited(MouseEvent e) { hide(); }
}
