/*
 * Static helpers that find a frame to own dialogs and that revalidate the chain of containers
 * above a component.
 */
package spade.lib.basicwin;

import java.awt.*;

/**
* Finds frames of components.
*/
public class CManager {
  /** The frame containing the component, or null. */
  public static Frame getFrame(Component c) {
    while (c!=null && !(c instanceof Frame)) c=c.getParent();
    // The cast cannot fail because the loop stops only at null or at a Frame.
    return (Frame)c;
  }

  /** The frame containing the component, else any visible frame of the application. */
  public static Frame getAnyFrame(Component c) {
    Frame f=getFrame(c);
    return (f!=null)?f:getAnyFrame();
  }

  /** Any visible frame of the application; if none, a new invisible one. */
  public static Frame getAnyFrame() {
    Frame fr[]=Frame.getFrames();
    for (Frame f:fr) if (f.isShowing()) return f;
    // Falls back to the first frame, even if hidden, before creating a new one.
    if (fr.length>0) return fr[0];
    return new Frame();
  }

  public static void validateAll(Component c) {
    if (c==null) return;
    c.invalidate();
    Container p=c.getParent();
    // Every ancestor up to the top container is invalidated, and that top container is then
    // validated, so layout is redone along the whole path.
    while (p!=null) { p.invalidate(); c=p; p=p.getParent(); }
    c.validate();
  }
}
