/*
 * Stores events for a Weka density clusterer: each event is kept by key in a sorted map, and
 * events sharing the same first two attribute values are grouped into one EventList held in a
 * two-dimensional KD-tree. insert fills both structures; the map serves size, key lookup and
 * iteration, and epsilonRangeQuery asks the tree for the lists near a query point. Range results
 * are therefore grouped locations rather than single events.
 */
package spade.analysis.tools.index;

import edu.lorvoza.cs.levy.CG.KDTree;
import edu.lorvoza.cs.levy.CG.KeyDuplicateException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import weka.clusterers.forOPTICSAndDBScan.DataObjects.DataObject;
import weka.clusterers.forOPTICSAndDBScan.Databases.Database;
import weka.core.Instances;
import weka.core.RevisionHandler;

public class SpatialListIndexDatabase implements Database,Serializable,RevisionHandler {

  /*
   * A tree map that maps string keys to data objects.
   */
  TreeMap map=new TreeMap();
  
  /*
   * Spatial tree which provides spatial indexing for the items within the database
   */
  KDTree<EventList> tree=new KDTree<EventList>(2);
  
  
  /**The header information */  
  Instances instances=null;
  int id=0;
  
  /**
   * Constructor
   */
  public SpatialListIndexDatabase(Instances data) {
    instances=data;
  }
  
  public boolean contains(DataObject dataObjectQuery) {
    return true;
  }
  
  public List coreDistance(int minpoints,double epsilon,DataObject dataObject) {
    return null;
  }
  
  public Iterator dataObjectIterator() {
    return map.values().iterator();
  }
  
  public List epsilonRangeQuery(double epsilon,DataObject queryDataObject) {
    // The query must be a GeoDataObject; its first two values form the point, the same layout
    // insert uses for tree keys.
    GeoDataObject obj=(GeoDataObject)queryDataObject;
    try {
      double coordinates[]={obj.getInstance().valueSparse(0),obj.getInstance().valueSparse(1)};
      // Each element returned is an EventList, so a caller gets one entry per stored location,
      // however many events share it.
      List<EventList> list=tree.nearestGeo(coordinates,epsilon);
      return list;
    } catch (Exception ex) {
      // Any failure is printed and the method returns null instead of a list.
      ex.printStackTrace();
    }
    return null;
  }

  public double[] getAttributeMaxValues() {
    return null;
  }

  public double[] getAttributeMinValues() {
    return null;
  }

  public DataObject getDataObject(String key) {
    return (DataObject)map.get(key);
  }

  public Instances getInstances() {
    return instances;
  }

  public void insert(DataObject dataObject) {
    id++;
    // Only Event objects are accepted; the cast sits before the try block, so any other DataObject
    // throws to the caller.
    Event obj=(Event)dataObject;
    try {
      double coordinates[]={obj.getInstance().valueSparse(0),obj.getInstance().valueSparse(1)};
      // The map entry is written before the tree is touched, so the event still counts in size and
      // iteration if the tree step throws.
      map.put(dataObject.getKey(),dataObject);
      // Events at the same location share one list in the tree
      EventList res=tree.search(coordinates);
      if (res==null) {
        // The first event at a location supplies the instance and key of the new list.
        res=new EventList(obj.getInstance(),obj.getKey(),this);
        res.add(obj);
        tree.insert(coordinates,res);
      }
      else {
        res.add(obj);
      }
    } catch (KeyDuplicateException ex) {
      // A duplicate-key failure from the tree is dropped without output; the event is already in
      // the map by this point.
      return;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public List k_nextNeighbourQuery(int minpoints,double epsilon,DataObject dataObject) {
    return null;
  }

  public Iterator keyIterator() {
    return map.keySet().iterator();
  }

  public void setMinMaxValues() {
    
  }

  public int size() {
    return map.size();
  }

  public String getRevision() {
    return null;
  }

  public static void main(String args[]) {

  }
  
}
