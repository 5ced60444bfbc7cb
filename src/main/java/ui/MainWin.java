/*
 * Top-level AWT frame with a border layout; DescartesUI.startWork sets its menu bar and close
 * handling.
 */
package ui;

import java.awt.*;

/**
* The main window of the system.
*/
public class MainWin extends Frame {
  public MainWin() {
    super("Visual analytics");
    setLayout(new BorderLayout());
  }
}
