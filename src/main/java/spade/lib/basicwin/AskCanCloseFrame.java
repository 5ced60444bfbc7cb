package spade.lib.basicwin;

import java.awt.Frame;

/**
* A Frame maintaining an association with a coordinator that can decide whether
* the linked frame can be closed
*/
public class AskCanCloseFrame extends Frame {
  /**
  * The object which should give its consent for closing the frame
  */
  protected FrameCloser closer=null;
  /**
  * Sets an association with an object that can decide whether the frame can be closed
  */
  public void setFrameCloser(FrameCloser closer) {
    this.closer=closer;
  }
  /**
  * Asks whether the frame can be closed. The answer depends on the association
  * with a coordinator (by default returns true)
  */
  public boolean canClose() {
    // Without a closer the frame may always be closed; with one, the closer alone decides.
    if (closer!=null)
      return closer.canCloseFrame(this);
    return true;
  }
}
