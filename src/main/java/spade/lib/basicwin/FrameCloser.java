/*
 * Callback asked whether a given frame may be closed.
 */
package spade.lib.basicwin;

import java.awt.Frame;

/**
* Decides whether a frame may be closed.
*/
public interface FrameCloser {
  public boolean canCloseFrame(Frame frame);
}
