/*
 * Gives tools one access point to the interactive side of the system: a frame to own their
 * dialogs, map viewers by index or id, the time controls, status-line messages and a position mark
 * set and erased on all maps.
 */
package spade.analysis.system;

import java.awt.Frame;

import spade.time.ui.TimeUI;
import spade.vis.map.MapViewer;

/**
* The user interface of the system: the main frame, map views, the status
* line and the time controls.
*/
public interface SystemUI {
  public Frame getMainFrame();

  public MapViewer getCurrentMapViewer();

  /** The map viewer with the given id ("main" the main one, "_blank_" a new one). */
  public MapViewer getMapViewer(String id);

  public MapViewer getMapViewer(int idx);

  public TimeUI getTimeUI();

  public void showMessage(String msg);

  public void showMessage(String msg, boolean error);

  public void clearStatusLine();

  public void markPositionOnMaps(float x, float y);

  public void erasePositionMarksOnMaps();
}
