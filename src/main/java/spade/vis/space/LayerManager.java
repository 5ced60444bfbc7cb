/*
 * Layers are reached by index from 0 to getLayerCount()-1, or found by identifier.
 */
package spade.vis.space;

/**
* Keeps the layers of a map.
*/
public interface LayerManager {
  public int getLayerCount();

  public GeoLayer getGeoLayer(int idx);

  public int getIndexOfLayer(String layerId);
}
