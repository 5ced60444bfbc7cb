/*
 * Builds link objects as straight lines between the centres of two place objects found by
 * identifier in the place layer. The start and end identifiers of each link are kept in a list
 * whose order follows the order in which links were added.
 */
package spade.vis.dmap;

import java.util.Vector;

import spade.vis.database.SpatialEntity;
import spade.vis.geometry.RealLine;
import spade.vis.geometry.RealPoint;

/**
* A layer of links (e.g. moves) between the objects (places, usually areas)
* of another layer; each link is drawn as a line between the centres of its
* start and end places.
*/
public class DLinkLayer extends DGeoLayer {
  protected DGeoLayer placeLayer=null;
  protected Vector<String[]> ends=new Vector<>(100,100);

  public DLinkLayer() { type='L'; }

  public DGeoLayer getPlaceLayer() { return placeLayer; }

  /**
   * The layer counts as geographic only when it has a place layer that is geographic.
   */
  public void setPlaceLayer(DGeoLayer layer) { placeLayer=layer; geographic=(layer!=null && layer.isGeographic()); }

  /** Adds the link from the place startId to endId; returns the new object or null if a place is unknown. */
  public DGeoObject addLink(String linkId, String startId, String endId) {
    if (placeLayer==null) return null;
    DGeoObject p1=placeLayer.getObject(placeLayer.getObjectIndex(startId)),
        p2=placeLayer.getObject(placeLayer.getObjectIndex(endId));
    // A link is created only when both places exist and have centres; otherwise nothing is
    // recorded.
    if (p1==null || p2==null) return null;
    RealPoint c1=p1.getSpatialData().getCentre(), c2=p2.getSpatialData().getCentre();
    if (c1==null || c2==null) return null;
    RealLine line=new RealLine();
    line.setup(c1.x,c1.y,c2.x,c2.y);
    SpatialEntity s=new SpatialEntity(linkId,line);
    DGeoObject o=new DGeoObject();
    o.setup(s);
    ends.addElement(new String[]{startId,endId});
    addGeoObject(o,false);
    attachData(o);
    return o;
  }

  public String getStartId(int idx) { return (idx<0 || idx>=ends.size())?null:ends.elementAt(idx)[0]; }

  public String getEndId(int idx) { return (idx<0 || idx>=ends.size())?null:ends.elementAt(idx)[1]; }
}
