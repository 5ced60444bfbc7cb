/*
 * Tracks the windows the system opens, so they can be listed by index and closed together.
 */
package spade.analysis.system;

import java.awt.Window;

/**
* Keeps the windows opened by the system.
*/
public interface WindowManager {
  public void registerWindow(Window w);

  public int getWindowCount();

  public Window getWindow(int idx);

  public void closeAllWindows();
}
