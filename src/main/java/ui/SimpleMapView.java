/*
 * Panel that hosts one MapCanvas over a given layer manager and exposes both through the MapViewer
 * interface. A static helper finds such a view inside a component tree.
 */
package ui;

import java.awt.*;

import spade.vis.dmap.DLayerManager;
import spade.vis.dmap.MapCanvas;
import spade.vis.map.MapDraw;
import spade.vis.map.MapViewer;
import spade.vis.space.LayerManager;

/**
* A map view: a map canvas over the layers of a layer manager.
*/
public class SimpleMapView extends Panel implements MapViewer {
  protected DLayerManager lman;
  /**
   * Each view creates one canvas, and getMapDrawer and getMapCanvas both return this same object.
   */
  protected MapCanvas canvas=new MapCanvas();

  public SimpleMapView(DLayerManager lman) {
    this.lman=lman;
    setLayout(new BorderLayout());
    canvas.setLayerManager(lman);
    add(canvas,BorderLayout.CENTER);
  }

  public MapDraw getMapDrawer() { return canvas; }

  public MapCanvas getMapCanvas() { return canvas; }

  public LayerManager getLayerManager() { return lman; }

  public Frame getMapFrame() {
    // Walks up the parents to the enclosing Frame and gives null while the view is not inside one.
    Container c=getParent();
    while (c!=null && !(c instanceof Frame)) c=c.getParent();
    return (Frame)c;
  }

  /** Shows the territory from (x1,y1) to (x2,y2). */
  public void showTerrExtent(float x1, float y1, float x2, float y2) { canvas.showTerrExtent(x1,y1,x2,y2); }

  /** The map view in the window (searching the nested containers), or null. */
  public static MapViewer findMapViewInContainer(Container c) {
    if (c==null) return null;
    // The search is depth-first in component order; a component that is itself a MapViewer is
    // returned before its children are searched.
    for (Component comp:c.getComponents()) {
      if (comp instanceof MapViewer) return (MapViewer)comp;
      if (comp instanceof Container) {
        MapViewer mv=findMapViewInContainer((Container)comp);
        if (mv!=null) return mv;
      }
    }
    return null;
  }
}
