/*
 * Keeps the ordered list of map layers plus at most one tile background layer held apart from that
 * list, and reports additions and removals to property change listeners. Counts, indexes, lookups
 * and the territory bounds cover only the list, never the tile layer. setSkipNotify lets a caller
 * suppress events while making several changes.
 */
package spade.vis.dmap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import spade.vis.geometry.RealRectangle;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

/**
* The layers of a map (drawn in the order of the list) and, optionally, a
* tile background layer (DOSMLayer). Changes are sent to listeners.
*/
public class DLayerManager implements LayerManager {
  protected Vector<DGeoLayer> layers=new Vector<>(10,10);
  protected DOSMLayer osmLayer=null;
  protected boolean skipNotify=false;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);

  public void addGeoLayer(DGeoLayer layer) {
    if (layer==null || layers.contains(layer)) return;
    // A tile layer replaces any earlier one and is not added to the list, so it never gets an
    // index.
    if (layer instanceof DOSMLayer) osmLayer=(DOSMLayer)layer;
    else layers.addElement(layer);
    notifyPropertyChange("LayerAdded",null,layer,true,true);
  }

  public void removeGeoLayer(int idx) {
    if (idx<0 || idx>=layers.size()) return;
    DGeoLayer l=layers.remove(idx);
    notifyPropertyChange("LayerRemoved",l,null,true,true);
  }

  public int getLayerCount() { return layers.size(); }

  public GeoLayer getGeoLayer(int idx) { return (idx<0 || idx>=layers.size())?null:layers.elementAt(idx); }

  public int getIndexOfLayer(String layerId) {
    if (layerId==null) return -1;
    for (int i=0; i<layers.size(); i++) if (layerId.equals(layers.elementAt(i).getContainerIdentifier())) return i;
    return -1;
  }

  public DOSMLayer getOSMLayer() { return osmLayer; }

  public void setOSMLayer(DOSMLayer layer) { osmLayer=layer; }

  public RealRectangle getWholeTerritoryBounds() {
    RealRectangle r=null;
    for (DGeoLayer l:layers) {
      RealRectangle b=l.getWholeLayerBounds();
      // Layers without bounds are skipped; the result is null if no layer has bounds.
      if (b!=null) r=(r==null)?b:r.union(b);
    }
    return r;
  }

  public void setSkipNotify(boolean value) { skipNotify=value; }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

  /**
  * Tells the listeners (e.g. the map canvas) about a change; mapRedraw says
  * whether the map must be redrawn, legendRedraw whether the legend must be.
  */
  public void notifyPropertyChange(String propName, Object oldValue, Object newValue,
                                   boolean mapRedraw, boolean legendRedraw) {
    if (skipNotify) return;
    // When the new value is null and the map must be redrawn, Boolean.TRUE is sent in its place,
    // so listeners get a non-null new value; e.g. a removal sends the removed layer as old value
    // and TRUE as new.
    pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this,propName,oldValue,
        (newValue==null && mapRedraw)?Boolean.TRUE:newValue));
  }
}
