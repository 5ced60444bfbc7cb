/*
 * Bundles an object id with its geometry, thematic record and time reference. The time reference
 * falls back to that of a DataRecord record when none is set directly. The centre is the point
 * itself or the midpoint of the geometry bounds. makeCopy makes a new entity that shares the same
 * geometry, record and time reference objects.
 */
package spade.vis.database;

import spade.time.TimeReference;
import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealRectangle;

/**
* A spatial object: an identifier, a geometry, thematic data and a time
* reference.
*/
public class SpatialEntity {
  protected String id=null;
  protected Geometry geom=null;
  protected ThematicDataItem thema=null;
  protected TimeReference timeRef=null;

  public SpatialEntity(String id) { this.id=id; }

  public SpatialEntity(String id, Geometry geom) { this.id=id; this.geom=geom; }

  public String getId() { return id; }

  public void setId(String id) { this.id=id; }

  public Geometry getGeometry() { return geom; }

  public void setGeometry(Geometry geom) { this.geom=geom; }

  public ThematicDataItem getThematicData() { return thema; }

  public void setThematicData(ThematicDataItem thema) { this.thema=thema; }

  public TimeReference getTimeReference() {
    // A directly set reference takes priority; only when it is null does the entity defer to the
    // record.
    if (timeRef==null && thema instanceof DataRecord) return ((DataRecord)thema).getTimeReference();
    return timeRef;
  }

  public void setTimeReference(TimeReference tr) { timeRef=tr; }

  /** The centre of the geometry's bounds. */
  public RealPoint getCentre() {
    if (geom==null) return null;
    if (geom instanceof RealPoint) return (RealPoint)geom;
    RealRectangle r=geom.getBounds();
    // Bounds from (0,0) to (4,2) give the centre (2,1); a geometry without bounds gives null.
    return (r==null)?null:new RealPoint((r.rx1+r.rx2)/2,(r.ry1+r.ry2)/2);
  }

  public SpatialEntity makeCopy() {
    SpatialEntity s=new SpatialEntity(id,geom);
    s.thema=thema; s.timeRef=timeRef;
    return s;
  }
}
