/*
 * Collects trajectories under unique ids, each filled through its own TrajectoryBuilder, and turns
 * them into a TrajectoriesData in build(). build keeps the order in which trajectories were
 * created and copies each trajectory's points into one array with segment start and end indices.
 * It projects positions in place and adds a normalized time attribute before wrapping the results
 * with the projection and tile handler. Setting a tile handler also replaces the projection with
 * the handler's own.
 */
package drametor.model.builder;

import java.awt.geom.Rectangle2D;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Point2f;

import drametor.geo.GeographicProjection;
import drametor.geo.MercatorProjection;
import drametor.model.TrajectoriesData;
import drametor.tiles.DefaultTileHandler;
import drametor.tiles.TileHandler;

/**
 * Builds a TrajectoriesData object from trajectories, segments and points.
 */
public class Builder {
  
  /**
   * The map gives lookup by id and the list keeps creation order, which becomes each trajectory's
   * index in build.
   */
  private HashMap<String, TrajectoryBuilder> trajectoryBuilders = new HashMap<>();
  private ArrayList<String> trajectoryIds = new ArrayList<>();
  private GeographicProjection geoProjection = new MercatorProjection ();
  private TileHandler tileHandler = new DefaultTileHandler ();

  public TrajectoryBuilder newTrajectory (String id)
  {
    // Rejecting duplicates keeps the list and the map in step.
    if (trajectoryBuilders.containsKey(id)) {
      throw new IllegalArgumentException ("Trajectory with id '" + id +"' already exists.");
    }
    trajectoryIds.add(id);
    TrajectoryBuilder tb = new TrajectoryBuilder ();    
    trajectoryBuilders.put(id, tb);
    return tb;
  }
  
 
  public TrajectoryBuilder getTrajectoryBuilder (String id)
  {
    if (!trajectoryBuilders.containsKey(id)) {
      throw new IllegalArgumentException ("No trajectory with id '" + id +"' exists.");
    }
    return trajectoryBuilders.get(id);  
  }

  public GeographicProjection getGeoProjection() {
    return geoProjection;
  }
  
  public void setGeoProjection (GeographicProjection geoProjection) {
    this.geoProjection = geoProjection;
  }


  public TileHandler getTileHandler() {
    return tileHandler;
  }


  public void setTileHandler(TileHandler tileHandler) {
    this.tileHandler = tileHandler;
    // A non-null handler overrides any projection set earlier, and a later setGeoProjection
    // overrides it again.
    if (tileHandler != null)
      geoProjection = tileHandler.getGeographicProjection();
  }  
  
  public Rectangle2D getBounds ()
  {
    // With no points the width and height come out as negative infinity.
    double minX = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;
    
    for (TrajectoryBuilder tb : trajectoryBuilders.values()) {
      for (SegmentBuilder sb : tb.segmentBuilders()) {
        // Reads current positions, so after build these are projected values, not raw degrees.
        for (TrajectoryPointImpl p : sb.trajectoryPoints()) {
          Point2f pt = p.getPosition();
          if (pt.x < minX) minX = pt.x;
          if (pt.y < minY) minY = pt.y;
          if (pt.x > maxX) maxX = pt.x;
          if (pt.y > maxY) maxY = pt.y;
        }
      }
    }
    return new Rectangle2D.Double (minX, minY, maxX-minX, maxY-minY);
  }
  
  /**
   * Builds a TrajectoriesData object.
   * <p>
   * Point positions are projected in place with the current geographic
   * projection, and each point gets a "FILTER" attribute holding its time
   * normalized over the whole time range.
   * @return the TrajectoriesData object
   */
  public TrajectoriesData build ()
  { 
    ArrayList<TrajectoryImpl> trajectoryImpls = new ArrayList<> ();
    
    for (int index=0; index<trajectoryIds.size(); index++)
    {
      String id = trajectoryIds.get(index);
      TrajectoryBuilder tb = trajectoryBuilders.get(id);   
      
      // A first counting pass sizes the point and segment arrays exactly.
      int pointCount=0;
      int segmCount=0;
      for (SegmentBuilder sb : tb.segmentBuilders()) {
        segmCount++;
        Iterator<TrajectoryPointImpl> pointIterator = sb.trajectoryPoints().iterator();
        while (pointIterator.hasNext()) {
          pointCount++;
          pointIterator.next();
        }    
      }
      
      TrajectoryPointImpl[] points = new TrajectoryPointImpl[pointCount];
      int[] segmentStarts = new int[segmCount];
      int[] segmentEnds = new int[segmCount];
      
      // prev and page carry across segment boundaries but restart for each trajectory.
      double prev = 0;
      int page = 0;
      
      pointCount=0;
      segmCount=0;
      for (SegmentBuilder sb : tb.segmentBuilders()) {
        // Start and end are inclusive indices into points, so an empty segment gets an end one
        // below its start.
        segmentStarts[segmCount] = pointCount;
        for (TrajectoryPointImpl p : sb.trajectoryPoints()) {
          // shift longitudes by whole turns when crossing the antimeridian
          if (pointCount>0) {
            // For example, prev 179 and x -179 give d = -358, so page becomes 1 and 181 is
            // projected, which continues eastward instead of jumping back.
            double d = p.getPosition().x - prev;
            if (Math.abs(d)>180) {
              page += d<0 ? 1 : -1;
            }
          }
          // prev keeps the raw longitude, so the next difference compares unshifted values.
          prev = p.getPosition().x;
          p.getPosition().x = (float) geoProjection.projectLon(p.getPosition().x + page*360);
          p.getPosition().y = (float) geoProjection.projectLat(p.getPosition().y);
          points[pointCount] = p;
          pointCount++;
        }
        segmentEnds[segmCount] = pointCount-1; 
        segmCount++;
      }
      TrajectoryImpl t = new TrajectoryImpl (id, index, points, segmentStarts, segmentEnds);
      
      for (String attr : tb.getAttributes()) {
        t.setAttribute(attr, tb.getAttribute(attr));
      }
      trajectoryImpls.add(t);
    }
    
    // Only the first and last point of each trajectory are checked for the earliest and latest
    // times.
    LocalDateTime min = LocalDateTime.MAX;
    LocalDateTime max = LocalDateTime.MIN;
    
    for (TrajectoryImpl t : trajectoryImpls) {
      // Empty trajectories are skipped because they have no first or last point.
      if (t.getPointCount()==0) {
        continue;
      }
      LocalDateTime m = t.getPoint(0).getTime();
      if (m.isBefore(min)) {
        min = m;
      }
      m = t.getPoint(t.getPointCount()-1).getTime();
      if (m.isAfter(max)) {
        max = m;
      }
    }   
    for (TrajectoryImpl t : trajectoryImpls) {
      for (int i=0; i<t.getPointCount(); i++) {
        long span = ChronoUnit.SECONDS.between(min, max);
        // With min 10:00 and max 10:10 the span is 600 s, so a point at 10:05 gets 300/600 = 0.5.
        // A zero span gives 0 to avoid dividing by zero.
        float val = span == 0 ? 0f : (float)ChronoUnit.SECONDS.between(min, t.getPoint(i).getTime()) /
                    (float)span;
        t.getPoint(i).setAttribute("FILTER", val);
      }
    }
    
    return new TrajectoriesDataImpl(trajectoryImpls, geoProjection, tileHandler);
  }
  
}
