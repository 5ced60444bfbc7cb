/*
 * Indexes temporal data objects in a three-dimensional KD-tree keyed on the first two values plus
 * a timestamp parsed from attribute 2, with a sorted map by key for lookup, iteration and size.
 * insert groups objects sharing an identical point into one list in the tree; epsilonRangeQuery
 * asks the tree for nearby lists and flattens them into individual objects. Both depend on
 * coordinates, so an object with an unparseable date is never indexed, and querying with it
 * returns null.
 */
package spade.analysis.tools.index;

import edu.lorvoza.cs.levy.CG.KDTree;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import weka.clusterers.forOPTICSAndDBScan.DataObjects.DataObject;
import weka.clusterers.forOPTICSAndDBScan.Databases.Database;
import weka.core.Instances;
import weka.core.RevisionHandler;

public class TemporalIndexDatabase implements Database,Serializable,RevisionHandler {

  TreeMap map=new TreeMap();
  /**
   * Each tree key holds a list because several objects can share the same x, y and time.
   */
  KDTree<List<TemporalDataObject>> tree=new KDTree<List<TemporalDataObject>>(3);
  Instances instances=null;
  int id=0;
  
  /**
   * Constructor
   */
  public TemporalIndexDatabase(Instances data) {
    instances=data;
  }

  public boolean contains(DataObject dataObjectQuery) {
    return false;
  }

  public List coreDistance(int minpoints,double epsilon,DataObject dataObject) {
    return null;
  }

  public Iterator dataObjectIterator() {
    return map.values().iterator();
  }

  public List epsilonRangeQuery(double epsilon,DataObject queryDataObject) {
    try {
      // The query point is built exactly as insert builds keys, so its time is in milliseconds and
      // epsilon is passed to the tree unchanged.
      double coordinates[]=coordinates(queryDataObject);
      List<List<TemporalDataObject>> list=tree.nearestTemp(coordinates,epsilon);
      // The per-point lists are merged into one flat list, so callers receive the objects
      // themselves rather than the groups.
      List<TemporalDataObject> range=new ArrayList<TemporalDataObject>();
      for (List<TemporalDataObject> l:list) {
        for (TemporalDataObject geo:l) {
          range.add(geo);
        }
      }
      return range;      
    }
    catch(Exception t) {
      t.printStackTrace();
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

  /** The object's point in the tree: x, y and the date of attribute 2 in milliseconds. */
  protected double[] coordinates(DataObject dataObject) throws java.text.ParseException {
    double tmp=dataObject.getInstance().valueSparse(2);
    // Attribute 2 is read as a nominal value: the stored number is rounded to an index and mapped
    // to its label string.
    String dt1=dataObject.getInstance().attributeSparse(2).value((int)Math.round(tmp));
    SimpleDateFormat df1=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    try {
      // This parse only tests the pattern with seconds; its result is discarded and the string is
      // parsed again below with whichever pattern remains.
      df1.parse(dt1);
    }
    catch(Exception t) {
      // Fall back to a pattern without seconds
      df1.applyPattern("dd/MM/yyyy HH:mm");
    }
    // If the fallback pattern without seconds also fails, the ParseException escapes to the
    // caller.
    return new double[]{dataObject.getInstance().valueSparse(0),dataObject.getInstance().valueSparse(1),df1.parse(dt1).getTime()};
  }

  public void insert(DataObject dataObject) {
    id++;
    // Only TemporalDataObject instances are accepted; the cast precedes the try, so a wrong type
    // throws to the caller.
    TemporalDataObject obj=(TemporalDataObject)dataObject;
    try {
      double coordinates[]=coordinates(dataObject);
      // Coordinates are computed first, so an object whose date cannot be parsed is added to
      // neither the map nor the tree.
      map.put(dataObject.getKey(),dataObject);
      List<TemporalDataObject> res=tree.search(coordinates);
      if (res==null) {
        res=new ArrayList<TemporalDataObject>();
        res.add(obj);
        tree.insert(coordinates,res);
      }
      else {
        res.add(obj);
      }
    }
    catch(Exception t) {
      t.printStackTrace();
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
