/*
 * Holds the objects of one map layer and ties them to the rest of the system. Table records are
 * attached to objects with equal ids, and visualizers and drawing parameters give the colours.
 * Three filters decide which objects are active for drawing, picking and current bounds: the
 * entity set's combined filter, a time filter and a spatial filter. The time and spatial filters
 * are created lazily with the layer as their listener, so their changes, and those of the filter
 * manager, reach the layer's own listeners as an "ObjectFilter" event. The entity set id should be
 * set before filters are created, since the time and spatial filters copy it only at creation.
 */
package spade.vis.dmap;

import java.awt.*;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import spade.analysis.system.FilterManager;
import spade.time.TimeMask;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.database.*;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealRectangle;
import spade.vis.map.MapContext;
import spade.vis.mapvis.Visualizer;
import spade.vis.space.GeoLayer;
import spade.vis.spec.DataSourceSpec;

/**
* A map layer with geographic objects (DGeoObject, or DMovingObject for
* trajectories). It may be linked to a table with thematic data about its
* objects (the records have the same ids), has a visualizer giving colours,
* drawing parameters, and is filtered by the filters of its entity set, its
* time filter and its spatial filter. Changes are sent to listeners (e.g.
* "ObjectSet", "ObjectData", "DrawingParameters", "Visualization", "ObjectFilter").
*/
public class DGeoLayer implements GeoLayer, PropertyChangeListener {
  protected String id=null, name=null, setId=null;
  protected char type='P', subtype=0;
  protected boolean geographic=false, hasMovingObjects=false, hasAllObjects=true, linkedToTable=false;
  protected boolean layerDrawn=true, timeFilterToBeIgnored=false, timeMaskToBeIgnored=false;
  protected Vector<DGeoObject> geoObj=new Vector<>(100,100);
  protected DataTable dTable=null, stateTable=null;
  protected Visualizer visualizer=null, backgroundVisualizer=null, stateVisualizer=null;
  protected DrawingParameters drawParm=new DrawingParameters();
  protected FilterManager filterManager=null;
  protected CombinedFilter filter=null;
  protected TimeFilter timeFilter=null;
  protected SpatialFilter spatialFilter=null;
  protected TimeMask timeMask=null;
  protected SpecialParameters specialParameters=null;
  protected DataSourceSpec dataSource=null;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);

  public String getContainerIdentifier() { return id; }

  public void setContainerIdentifier(String id) { this.id=id; }

  public String getEntitySetIdentifier() { return setId; }

  public void setEntitySetIdentifier(String setId) {
    this.setId=setId;
    // Only the combined filter follows a later change of the id; the time and spatial filters keep
    // the id they were created with.
    if (filter!=null) filter.setEntitySetIdentifier(setId);
  }

  public String getName() { return (name!=null)?name:id; }

  public void setName(String name) { this.name=name; }

  public char getType() { return type; }

  public void setType(char type) { this.type=type; }

  /**
   * A layer with any moving object reports the subtype 'M' whatever subtype is stored.
   */
  public char getSubtype() { return (hasMovingObjects)?'M':subtype; }

  public boolean isGeographic() { return geographic; }

  public void setGeographic(boolean value) { geographic=value; }

  public void setHasMovingObjects(boolean value) { hasMovingObjects=value; }

  public boolean getHasMovingObjects() { return hasMovingObjects; }

  public void setHasAllObjects(boolean value) { hasAllObjects=value; }

  public void setLinkedToTable(boolean value) { linkedToTable=value; }

  public boolean getLayerDrawn() { return layerDrawn; }

  public void setLayerDrawn(boolean value) {
    // Listeners hear only of a real change.
    if (layerDrawn==value) return;
    layerDrawn=value;
    notifyPropertyChange("LayerDrawn",null,null);
  }

  public Object getDataSource() { return dataSource; }

  public void setDataSource(DataSourceSpec spec) { dataSource=spec; }

  // ------------- objects -------------

  public void addGeoObject(DGeoObject obj) { addGeoObject(obj,true); }

  public void addGeoObject(DGeoObject obj, boolean notify) {
    if (obj==null) return;
    geoObj.addElement(obj);
    // One moving object marks the whole layer as having moving objects, and nothing here resets
    // the flag when objects are replaced.
    if (obj instanceof DMovingObject) hasMovingObjects=true;
    // Each new object gets its table record at once if a table is already linked.
    attachData(obj);
    if (notify) notifyPropertyChange("ObjectSet",null,null);
  }

  public void setGeoObjects(Vector objects, boolean allObjects) {
    // Objects are added without notification, so listeners get a single ObjectSet event at the
    // end; elements that are not DGeoObject are dropped.
    geoObj=new Vector<>(100,100);
    if (objects!=null)
      for (Object o:objects) if (o instanceof DGeoObject) addGeoObject((DGeoObject)o,false);
    hasAllObjects=allObjects;
    notifyPropertyChange("ObjectSet",null,null);
  }

  public Vector getObjects() { return geoObj; }

  /** A copy for another map: the same objects, table, identifiers and drawing parameters. */
  public DGeoLayer makeCopy() {
    DGeoLayer l=new DGeoLayer();
    l.id=id; l.name=name; l.setId=setId; l.type=type; l.subtype=subtype; l.geographic=geographic;
    l.hasMovingObjects=hasMovingObjects; l.hasAllObjects=hasAllObjects; l.linkedToTable=linkedToTable;
    // The object vector is new but holds the same objects, so marks and time windows set on them
    // show in both layers. Filters, time mask and special parameters are not assigned, so the copy
    // starts unfiltered.
    l.layerDrawn=layerDrawn; l.geoObj=new Vector<>(geoObj); l.dTable=dTable; l.stateTable=stateTable;
    l.visualizer=visualizer; l.backgroundVisualizer=backgroundVisualizer; l.drawParm=drawParm;
    return l;
  }

  public int getObjectCount() { return geoObj.size(); }

  public DGeoObject getObject(int idx) { return (idx<0 || idx>=geoObj.size())?null:geoObj.elementAt(idx); }

  public Object getObjectAt(int idx) { return getObject(idx); }

  public String getObjectId(int idx) {
    DGeoObject o=getObject(idx);
    return (o==null)?null:o.getIdentifier();
  }

  public int getObjectIndex(String objId) {
    if (objId==null) return -1;
    // Linear search by id; if ids repeat, the first match wins.
    for (int i=0; i<geoObj.size(); i++) if (objId.equals(geoObj.elementAt(i).getIdentifier())) return i;
    return -1;
  }

  public DMovingObject findObjectById(String objId) {
    DGeoObject o=getObject(getObjectIndex(objId));
    // Null both when the id is missing and when the object is not a moving one.
    return (o instanceof DMovingObject)?(DMovingObject)o:null;
  }

  // ------------- thematic data -------------

  public DataTable getThematicData() { return dTable; }

  public boolean hasThematicData(DataTable table) { return table!=null && table==dTable; }

  /** Links the layer to the table: the objects get the records with the same ids. */
  public void setDataTable(DataTable table) {
    dTable=table;
    linkedToTable=table!=null;
    // The layer adopts the table's entity set id only when it has none, which lets the filters of
    // that set apply to the layer.
    if (table!=null && setId==null) setEntitySetIdentifier(table.getEntitySetIdentifier());
    // Objects without a matching record, and all objects when the table is null, keep the record
    // they had.
    for (DGeoObject o:geoObj) attachData(o);
    notifyPropertyChange("ObjectData",null,null);
  }

  protected void attachData(DGeoObject o) {
    if (dTable==null || o.getIdentifier()==null) return;
    DataRecord rec=dTable.getDataRecord(dTable.indexOf(o.getIdentifier()));
    if (rec!=null) o.setThematicData(rec);
  }

  public DataTable getStateDataTable() { return stateTable; }

  public void setStateDataTable(DataTable table) { stateTable=table; }

  // ------------- visualisation -------------

  public Visualizer getVisualizer() { return visualizer; }

  public void setVisualizer(Visualizer vis) {
    visualizer=vis;
    notifyPropertyChange("Visualization",null,vis);
  }

  public Visualizer getBackgroundVisualizer() { return backgroundVisualizer; }

  public void setBackgroundVisualizer(Visualizer vis) { backgroundVisualizer=vis; }

  /** The visualizer of the states of the objects (from the state table); null if none or if not wanted. */
  public Visualizer getStateVisualizer(boolean onlyIfShown) { return stateVisualizer; }

  public void setStateVisualizer(Visualizer vis) { stateVisualizer=vis; }

  public DrawingParameters getDrawingParameters() { return drawParm; }

  public void setDrawingParameters(DrawingParameters dp) { if (dp!=null) drawParm=dp; }

  public SpecialParameters getSpecialParameters() { return specialParameters; }

  public void setSpecialParameters(SpecialParameters sp) { specialParameters=sp; }

  // ------------- filtering -------------

  public FilterManager getFilterManager() { return filterManager; }

  public void setFilterManager(FilterManager fm) {
    filterManager=fm;
    if (filter!=null) filter.setFilterManager(fm);
    // Without an entity set id the layer does not subscribe, and setting the id later does not
    // subscribe it either.
    if (fm!=null && setId!=null) fm.addFilterListener(this,setId);
  }

  public ObjectFilter getObjectFilter() {
    // Created on first request with the id and filter manager current then; setEntitySetIdentifier
    // and setFilterManager keep it updated afterwards.
    if (filter==null) {
      filter=new CombinedFilter();
      filter.setEntitySetIdentifier(setId);
      filter.setFilterManager(filterManager);
    }
    return filter;
  }

  public TimeFilter getTimeFilter() {
    if (timeFilter==null) {
      timeFilter=new TimeFilter();
      timeFilter.setEntitySetIdentifier(setId);
      // The layer listens to its own time filter so that changes reach the moving objects and the
      // layer's listeners.
      timeFilter.addPropertyChangeListener(this);
    }
    return timeFilter;
  }

  public SpatialFilter getSpatialFilter() {
    if (spatialFilter==null) {
      spatialFilter=new SpatialFilter();
      spatialFilter.setEntitySetIdentifier(setId);
      spatialFilter.addPropertyChangeListener(this);
    }
    return spatialFilter;
  }

  public TimeMask getTimeMask() { return timeMask; }

  public void setTimeMask(TimeMask mask) { timeMask=mask; }

  public void setTimeFilterToBeIgnored(boolean value) { timeFilterToBeIgnored=value; }

  public void setTimeMaskToBeIgnored(boolean value) { timeMaskToBeIgnored=value; }

  public boolean areObjectsFiltered() {
    // Calling getObjectFilter creates the combined filter if it is missing; a time filter marked
    // as ignored does not count.
    return getObjectFilter().areObjectsFiltered() ||
        (!timeFilterToBeIgnored && timeFilter!=null && timeFilter.areObjectsFiltered()) ||
        (spatialFilter!=null && spatialFilter.areObjectsFiltered());
  }

  /** Whether the object passes the filters of the set, the time filter and the spatial filter. */
  public boolean isObjectActive(int idx) {
    DGeoObject o=getObject(idx);
    if (o==null) return false;
    // The combined filter is consulted only if it exists or a filter manager could feed it, so a
    // layer with neither does not create it here.
    if (filter!=null || filterManager!=null) {
      ObjectFilter f=getObjectFilter();
      if (f.areObjectsFiltered() && !f.isActive(o.getIdentifier())) return false;
    }
    // Each object is tested with its own time reference; an object without one passes, as
    // TimeFilter.isActive allows.
    if (!timeFilterToBeIgnored && timeFilter!=null && timeFilter.areObjectsFiltered() &&
        !timeFilter.isActive(o.getTimeReference())) return false;
    // doesSatisfyConstraints itself passes every geometry while the spatial filter is disabled or
    // has no area.
    if (spatialFilter!=null && !spatialFilter.doesSatisfyConstraints(o.getGeometry())) return false;
    return true;
  }

  public boolean isObjectActive(String objId) { return isObjectActive(getObjectIndex(objId)); }

  // ------------- time -------------

  public boolean hasTimeReferences() { return getTimeSpan()!=null; }

  public TimeReference getTimeSpan() {
    TimeMoment t1=null, t2=null;
    for (DGeoObject o:geoObj) {
      TimeReference tr=o.getTimeReference();
      if (tr==null || tr.getValidFrom()==null) continue;
      // The span runs from the earliest start to the latest end among objects that have a start;
      // e.g. [3,5] and [1,4] give [1,5].
      if (t1==null || t1.compareTo(tr.getValidFrom())>0) t1=tr.getValidFrom();
      if (t2==null || t2.compareTo(tr.getValidUntil())<0) t2=tr.getValidUntil();
    }
    // Null when no object has a start time, which makes hasTimeReferences false.
    return (t1==null)?null:new TimeReference(t1,t2);
  }

  // ------------- bounds -------------

  public RealRectangle getWholeLayerBounds() {
    RealRectangle r=null;
    for (DGeoObject o:geoObj) {
      RealRectangle b=o.getBounds();
      // The first bounds are copied into a new rectangle, so the result is never an object's own
      // rectangle.
      if (b!=null) r=(r==null)?new RealRectangle(b.rx1,b.ry1,b.rx2,b.ry2):r.union(b);
    }
    return r;
  }

  /**
   * Like the whole-layer bounds but over active objects only; null when no active object has
   * bounds.
   */
  public RealRectangle getCurrentLayerBounds() {
    RealRectangle r=null;
    for (int i=0; i<geoObj.size(); i++)
      if (isObjectActive(i)) {
        RealRectangle b=geoObj.elementAt(i).getBounds();
        if (b!=null) r=(r==null)?new RealRectangle(b.rx1,b.ry1,b.rx2,b.ry2):r.union(b);
      }
    return r;
  }

  // ------------- special points of moving objects -------------

  /**
  * Stores for each moving object the summary point (by the operation of the
  * MovementShowParameters: mean or median) of its positions within the time
  * filter; the new point goes to index 0 of its special points.
  */
  public void storeCurrentSpecialStatesOfObjects() {
    MovementShowParameters mp=(specialParameters instanceof MovementShowParameters)?
        (MovementShowParameters)specialParameters:null;
    // Without movement parameters, up to 20 summary points are kept per object.
    int maxKeep=(mp==null)?20:mp.maxNPointsToKeep;
    TimeMoment t1=(timeFilter==null)?null:timeFilter.getFilterPeriodStart(),
        t2=(timeFilter==null)?null:timeFilter.getFilterPeriodEnd();
    for (DGeoObject o:geoObj) {
      if (!(o instanceof DMovingObject)) continue;
      DMovingObject m=(DMovingObject)o;
      Vector<RealPoint> pts=new Vector<>();
      for (int i=0; i<m.getPositionCount(); i++) {
        TimeReference tr=m.getPositionTime(i);
        // With no filter period every position counts, and positions without a time reference
        // always count.
        if (tr!=null && (t1!=null || t2!=null) &&
            !TimeReference.doIntersect(tr.getValidFrom(),tr.getValidUntil(),t1,t2)) continue;
        pts.addElement(m.getPositionAsPoint(i));
      }
      RealPoint p=null;
      if (!pts.isEmpty()) {
        // Any operation other than the median, or no parameters at all, gives the mean of the
        // positions.
        if (mp!=null && mp.operation==MovementShowParameters.show_median) {
          float xs[]=new float[pts.size()], ys[]=new float[pts.size()];
          for (int i=0; i<xs.length; i++) { xs[i]=pts.elementAt(i).x; ys[i]=pts.elementAt(i).y; }
          java.util.Arrays.sort(xs); java.util.Arrays.sort(ys);
          // x and y are sorted separately and the element at half the count is taken, the upper
          // middle for even counts; e.g. x values 1, 4, 2, 8 sort to 1, 2, 4, 8 and give 4.
          p=new RealPoint(xs[xs.length/2],ys[ys.length/2]);
        } else {
          double sx=0, sy=0;
          for (RealPoint q:pts) { sx+=q.x; sy+=q.y; }
          p=new RealPoint(sx/pts.size(),sy/pts.size());
        }
      }
      SpecialPoints sp=m.getSpecialPoints();
      if (sp==null) { sp=new SpecialPoints(); m.setSpecialPoints(sp); }
      if (sp.prevPoints==null) sp.prevPoints=new Vector(maxKeep,10);
      // A null point is inserted when no position falls in the period, so each call adds one entry
      // for every moving object. Entries beyond maxKeep are dropped from the oldest end.
      sp.prevPoints.insertElementAt(p,0);
      while (sp.prevPoints.size()>maxKeep) sp.prevPoints.removeElementAt(sp.prevPoints.size()-1);
    }
  }

  public void clearSpecialHistory() {
    // Removing the special points object clears the whole history; the next store call starts a
    // new one.
    for (DGeoObject o:geoObj) if (o instanceof DMovingObject) ((DMovingObject)o).setSpecialPoints(null);
  }

  /**
  * A table with one record per position of the trajectories of the layer:
  * trajectory id, position number, x, y; the records have the time references
  * of the positions.
  */
  public static DataTable makeTrajectoryPositionDataTable(DGeoLayer layer) {
    if (layer==null) return null;
    DataTable t=new DataTable();
    t.setName("Positions of "+layer.getName());
    t.setContainerIdentifier(layer.getContainerIdentifier()+"_positions");
    // The ids get the suffix _positions, so the table forms its own entity set and the layer's
    // filters do not apply to it.
    t.setEntitySetIdentifier(layer.getEntitySetIdentifier()+"_positions");
    t.addAttribute("Trajectory id","traj_id",AttributeTypes.character);
    t.addAttribute("Position N","pos_n",AttributeTypes.integer);
    t.addAttribute("X","x",AttributeTypes.real);
    t.addAttribute("Y","y",AttributeTypes.real);
    for (int i=0; i<layer.getObjectCount(); i++) {
      if (!(layer.getObject(i) instanceof DMovingObject)) continue;
      DMovingObject m=(DMovingObject)layer.getObject(i);
      for (int j=0; j<m.getPositionCount(); j++) {
        // Record ids join the trajectory id and the 1-based position number; e.g. the third
        // position of t7 is t7_3, and pos_n holds the same number.
        DataRecord r=new DataRecord(m.getIdentifier()+"_"+(j+1));
        t.addDataRecord(r);
        r.setAttrValue(m.getIdentifier(),0);
        r.setNumericAttrValue(j+1,1);
        RealPoint p=m.getPositionAsPoint(j);
        r.setNumericAttrValue(p.x,2);
        r.setNumericAttrValue(p.y,3);
        r.setTimeReference(m.getPositionTime(j));
      }
    }
    return t;
  }

  // ------------- drawing -------------

  /** Draws the active objects; the colours come from the visualizer, else from the drawing parameters. */
  public void draw(Graphics g, MapContext mc) {
    // Nothing is drawn when the layer is switched off or its drawing parameters turn drawing off.
    if (!layerDrawn || (drawParm!=null && !drawParm.drawLayer)) return;
    for (int i=0; i<geoObj.size(); i++) {
      if (!isObjectActive(i)) continue;
      DGeoObject o=geoObj.elementAt(i);
      Color c=null;
      if (visualizer!=null) c=visualizer.getColorForObject(o.getIdentifier(),o.getData());
      // The fallback colour is the fill colour for area layers (type 'A'), otherwise the line
      // colour, and grey when there are no drawing parameters.
      if (c==null) c=(drawParm==null)?Color.gray:(type=='A')?drawParm.fillColor:drawParm.lineColor;
      o.draw(g,mc,c,drawParm);
    }
  }

  /** The ids of the active objects containing the point, within the tolerance. */
  public Vector<String> findObjectsAt(float x, float y, float tolerance) {
    Vector<String> v=new Vector<>();
    // Only active objects can be picked, so filtered-out objects never answer a click.
    for (int i=0; i<geoObj.size(); i++)
      if (isObjectActive(i) && geoObj.elementAt(i).contains(x,y,tolerance))
        v.addElement(geoObj.elementAt(i).getIdentifier());
    return v;
  }

  /** Marks the objects as highlighted or selected. */
  public void setObjectMarks(Vector highlighted, Vector selected) {
    for (DGeoObject o:geoObj) {
      // Each call resets every mark: objects absent from both lists lose their highlight and their
      // selection.
      o.setIsHighlighted(highlighted!=null && highlighted.contains(o.getIdentifier()));
      o.setIsSelected(selected!=null && selected.contains(o.getIdentifier()));
    }
  }

  // ------------- notification -------------

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }

  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

  public void notifyPropertyChange(String propName, Object oldValue, Object newValue) {
    pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this,propName,oldValue,newValue));
  }

  /**
  * Changes of the filters are passed on as "ObjectFilter", with the layer's filter as old value and "changed" as new value;
  * the moving objects first get the window of the time filter.
  */
  public void propertyChange(java.beans.PropertyChangeEvent e) {
    // Moving objects get the filter period as their time window before listeners are told, so they
    // already hold the new window when listeners react. An ignored time filter leaves the windows
    // unchanged.
    if (e.getSource()==timeFilter && !timeFilterToBeIgnored)
      for (DGeoObject o:geoObj)
        if (o instanceof DMovingObject)
          ((DMovingObject)o).setTimeWindow(timeFilter.getFilterPeriodStart(),timeFilter.getFilterPeriodEnd());
    // Events from other sources are ignored. The new value "changed" differs from the filter given
    // as the old value, so the event is always fired.
    if (e.getSource()==timeFilter || e.getSource()==spatialFilter || e.getSource()==filterManager)
      notifyPropertyChange("ObjectFilter",getObjectFilter(),"changed");
  }

  public String toString() { return getName(); }
}
