/*
 * Holds a trajectory as a vector of spatial entities, each with a point or a shape whose centre
 * stands for the position, a time reference and optionally a data record. setTrack and addPosition
 * set the object's own geometry to the polyline through the whole track, while firstIdx and
 * lastIdx mark the window that draw shows. Time-interval versions share the track of the full
 * object and point back to it, and segment filtering is delegated to a combiner consulted per
 * position index.
 */
package spade.vis.dmap;

import java.awt.*;
import java.util.Vector;

import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.database.DataRecord;
import spade.vis.database.SpatialEntity;
import spade.vis.geometry.DrawableSymbol;
import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealPolyline;
import spade.vis.geometry.RealRectangle;
import spade.vis.map.MapContext;

/**
* A moving object: a trajectory, i.e. a sequence of positions (spatial
* entities with point geometries and time references, optionally with
* thematic data). A version of the object for a time interval has the full
* track with the interval as its window (firstIdx..lastIdx) and refers to the
* full object; the objects of a layer carry the window of its time filter.
*/
public class DMovingObject extends DGeoObject {
  protected Vector<SpatialEntity> track=null;
  protected String entityId=null;
  protected boolean geographic=false, showHull=false, glyphShowing=false;
  protected DMovingObject fullVersion=null;
  /**
   * In getLastIdx a lastIdx of -1 stands for the last position; a window with firstIdx greater
   * than lastIdx is empty.
   */
  protected int firstIdx=0, lastIdx=-1;
  protected DrawableSymbol positionGlyph=null;
  protected SpecialPoints specialPoints=null;
  protected LineSegmentAttributes segmAttr=null;
  protected DMovingObjectSegmFilterCombiner segmFilter=null;

  /**
   * The entity is created here so that setIdentifier can set the id without a null check.
   */
  public DMovingObject() { spe=new SpatialEntity(null); }

  public void setIdentifier(String id) { spe.setId(id); }

  public String getEntityId() { return entityId; }

  public void setEntityId(String id) { entityId=id; }

  public boolean isGeographic() { return geographic; }

  public void setGeographic(boolean value) { geographic=value; }

  public void setShowHull(boolean value) { showHull=value; }

  public Vector<SpatialEntity> getTrack() { return track; }

  public void setTrack(Vector track) {
    this.track=track;
    lastIdx=(track==null)?-1:track.size()-1;
    updateGeometry();
  }

  /** Adds a position with the time interval [t1,t2] and the data record (may be null). */
  public void addPosition(Geometry p, TimeMoment t1, TimeMoment t2, DataRecord rec) {
    if (p==null) return;
    if (track==null) track=new Vector<>(100,100);
    // Positions are numbered from 1 after the object's identifier; e.g. the third position of
    // object t7 gets the id t7_3. A missing end time makes the interval a single moment.
    SpatialEntity s=new SpatialEntity(getIdentifier()+"_"+(track.size()+1),p);
    s.setTimeReference(new TimeReference(t1,(t2==null)?t1:t2));
    s.setThematicData(rec);
    track.addElement(s);
    lastIdx=track.size()-1;
    updateGeometry();
  }

  /** The geometry of the object is the polyline through the positions. */
  protected void updateGeometry() {
    spe.setGeometry((track==null)?null:getPolyline(0,track.size()-1));
  }

  /** The polyline through the positions from idx1 to idx2. */
  protected RealPolyline getPolyline(int idx1, int idx2) {
    RealPolyline pl=new RealPolyline();
    // The count is clamped at zero, so an inverted range such as an empty window gives an empty
    // polyline.
    pl.p=new RealPoint[Math.max(0,idx2-idx1+1)];
    for (int i=0; i<pl.p.length; i++) pl.p[i]=getPositionAsPoint(idx1+i);
    return pl;
  }

  public int getPositionCount() { return (track==null)?0:track.size(); }

  public RealPoint getPositionAsPoint(int idx) {
    if (track==null || idx<0 || idx>=track.size()) return null;
    Geometry g=track.elementAt(idx).getGeometry();
    if (g instanceof RealPoint) return (RealPoint)g;
    // A position that is not a point is represented by the centre of its entity.
    return track.elementAt(idx).getCentre();
  }

  public TimeReference getPositionTime(int idx) {
    return (track==null || idx<0 || idx>=track.size())?null:track.elementAt(idx).getTimeReference();
  }

  public DataRecord getPositionData(int idx) {
    if (track==null || idx<0 || idx>=track.size()) return null;
    Object d=track.elementAt(idx).getThematicData();
    return (d instanceof DataRecord)?(DataRecord)d:null;
  }

  public TimeMoment getStartTime() {
    TimeReference tr=getPositionTime(0);
    return (tr==null)?null:tr.getValidFrom();
  }

  public TimeMoment getEndTime() {
    TimeReference tr=getPositionTime(getPositionCount()-1);
    return (tr==null)?null:tr.getValidUntil();
  }

  public TimeReference getTimeReference() {
    if (getPositionCount()<1) return super.getTimeReference();
    return new TimeReference(getStartTime(),getEndTime());
  }

  public long getDuration() {
    TimeMoment t1=getStartTime(), t2=getEndTime();
    return (t1==null || t2==null)?0:t2.subtract(t1);
  }

  /** The index of the last position that started at or before t, from startIdx on; -1 if none. */
  public int getPosIndexAroundTime(TimeMoment t, int startIdx) {
    if (t==null || track==null) return -1;
    int idx=-1;
    // The scan stops at the first position that starts after t, so it expects positions in time
    // order; positions without a start time are skipped. E.g. starts 0, 10, 20 and t=15 give 1; a
    // t earlier than every start gives -1.
    for (int i=Math.max(startIdx,0); i<track.size(); i++) {
      TimeReference tr=getPositionTime(i);
      if (tr==null || tr.getValidFrom()==null) continue;
      if (tr.getValidFrom().compareTo(t)>0) break;
      idx=i;
    }
    return idx;
  }

  public int getPosIndexAroundTime(TimeMoment t) { return getPosIndexAroundTime(t,0); }

  /** The first and last indexes of the positions within [t1,t2], or null. */
  public int[] getPosIndexRangeForTimeInterval(TimeMoment t1, TimeMoment t2) {
    if (track==null) return null;
    int i1=-1, i2=-1;
    for (int i=0; i<track.size(); i++) {
      TimeReference tr=getPositionTime(i);
      if (tr==null) continue;
      // Positions whose intervals meet [t1,t2] set the range; e.g. intervals [0,5], [5,10],
      // [10,15] with t1=6, t2=12 give {1,2}. Positions lying between the two found indexes are
      // included even if they do not meet the interval.
      if (TimeReference.doIntersect(tr.getValidFrom(),tr.getValidUntil(),t1,t2)) {
        if (i1<0) i1=i;
        i2=i;
      }
    }
    return (i1<0)?null:new int[]{i1,i2};
  }

  public int getFirstIdx() { return firstIdx; }

  public int getLastIdx() { return (lastIdx<0)?getPositionCount()-1:lastIdx; }

  public DMovingObject getFullObjectVersion() { return (fullVersion==null)?this:fullVersion; }

  /** Keeps the positions within [t1,t2] as the window; an empty window (firstIdx>lastIdx) if there are none. */
  public void setTimeWindow(TimeMoment t1, TimeMoment t2) {
    int r[]=getPosIndexRangeForTimeInterval(t1,t2);
    // With no matching position both indexes sit past the end, e.g. a count of 5 gives firstIdx 5
    // and lastIdx 4, which draw turns into an empty polyline.
    firstIdx=(r==null)?getPositionCount():r[0];
    lastIdx=(r==null)?getPositionCount()-1:r[1];
  }

  /** A version with the full track and the positions within [t1,t2] as its window (empty if there are none). */
  public DMovingObject getObjectVersionForTimeInterval(TimeMoment t1, TimeMoment t2) {
    // Starting from the full version keeps every version one step from the full object, even when
    // this is called on a version.
    DMovingObject full=getFullObjectVersion();
    DMovingObject v=full.makeShallowCopy();
    v.track=full.track; // its geometry, copied with the entity, is already that of the full track
    v.fullVersion=full;
    v.setTimeWindow(t1,t2);
    return v;
  }

  /**
   * Copies the entity, label, entity id, geographic flag and glyph settings only; the track,
   * window, hull flag, special points, segment attributes and filter stay at their defaults.
   */
  protected DMovingObject makeShallowCopy() {
    DMovingObject m=new DMovingObject();
    m.spe=spe.makeCopy();
    m.label=label; m.entityId=entityId; m.geographic=geographic;
    m.positionGlyph=positionGlyph; m.glyphShowing=glyphShowing;
    return m;
  }

  public DGeoObject makeCopy() {
    DMovingObject m=makeShallowCopy();
    // The copy gets a new vector holding the same position entities, and setTrack resets its
    // window to the whole track and rebuilds its geometry; it has no full version, so it counts as
    // its own.
    if (track!=null) m.setTrack(new Vector<>(track));
    return m;
  }

  public DrawableSymbol getPositionGlyph() { return positionGlyph; }

  public void setPositionGlyph(DrawableSymbol glyph) { positionGlyph=glyph; }

  public void setPositionGlyphShowing(boolean value) { glyphShowing=value; }

  public SpecialPoints getSpecialPoints() { return specialPoints; }

  public void setSpecialPoints(SpecialPoints sp) { specialPoints=sp; }

  public LineSegmentAttributes getLineSegmentAttributes() { return segmAttr; }

  public void setLineSegmentAttributes(LineSegmentAttributes attr) { segmAttr=attr; }

  public DMovingObjectSegmFilterCombiner getSegmFilterCombiner() { return segmFilter; }

  public void setSegmFilterCombiner(DMovingObjectSegmFilterCombiner c) { segmFilter=c; }

  public boolean hasSegmFilter() { return segmFilter!=null && !segmFilter.areAllSegmentsActive(); }

  public boolean isSegmActive(int idx) { return segmFilter==null || segmFilter.isSegmentActive(idx); }

  public boolean isAnySegmActive() {
    if (segmFilter==null) return true;
    // With a filter set, the object is active if any position index passes it.
    for (int i=0; i<getPositionCount(); i++) if (segmFilter.isSegmentActive(i)) return true;
    return false;
  }

  public RealRectangle getBounds() {
    Geometry g=getGeometry();
    return (g==null)?null:g.getBounds();
  }

  /** Draws the window of the track as a line and its last position as a dot, with the position glyph if it is shown. */
  public void draw(Graphics g, MapContext mc, Color fill, DrawingParameters dp) {
    // Only the window is drawn, while the geometry and getBounds cover the whole track; the last
    // window position is also drawn as a dot and anchors the glyph.
    RealPolyline pl=getPolyline(firstIdx,getLastIdx());
    drawGeometry(g,mc,pl,fill,dp,highlighted,selected);
    RealPoint p=(pl.p.length<1)?null:pl.p[pl.p.length-1];
    if (p!=null) drawGeometry(g,mc,p,fill,dp,highlighted,selected);
    if (p!=null && glyphShowing && positionGlyph!=null) positionGlyph.draw(g,mc.scrX(p.x),mc.scrY(p.y),0,0);
  }
}
