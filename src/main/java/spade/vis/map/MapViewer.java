/*
 * Groups a map drawer, its layer manager and the frame that shows them.
 */
package spade.vis.map;

import java.awt.Frame;

import spade.vis.space.LayerManager;

/**
* A map view: a map drawer over a layer manager, in a frame.
*/
public interface MapViewer {
  public MapDraw getMapDrawer();

  public LayerManager getLayerManager();

  public Frame getMapFrame();
}
