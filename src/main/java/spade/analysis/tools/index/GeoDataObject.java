/*
 * Adapts a Weka Instance to the OPTICS/DBScan DataObject interface. It keeps the clustering state
 * (label, processed flag, core and reachability distances) that the clusterer sets and reads. The
 * distance passes the first two values of both instances to GeoDistance.geoDist.
 */
package spade.analysis.tools.index;

import edu.lorvoza.cs.levy.CG.GeoDistance;

import java.io.Serializable;

import weka.clusterers.forOPTICSAndDBScan.DataObjects.DataObject;
import weka.clusterers.forOPTICSAndDBScan.Databases.Database;
import weka.core.Instance;

/**
 * A data object for the OPTICS/DBScan clusterer whose first two attribute values are a longitude
 * and a latitude in degrees; the distance between two objects is in metres.
 */
public class GeoDataObject implements DataObject,Serializable {

  protected Instance instance;
  protected String key;
  protected Database database;
  /**
   * The initial state is unclassified, not processed, with both distances undefined.
   */
  protected int clusterLabel=DataObject.UNCLASSIFIED;
  protected boolean processed=false;
  protected double coreDistance=DataObject.UNDEFINED;
  protected double reachabilityDistance=DataObject.UNDEFINED;

  public GeoDataObject(Instance instance,String key,Database database) {
    this.instance=instance;
    this.key=key;
    this.database=database;
  }

  /**
   * Compares by identity, not value, so two objects built from equal instances are still
   * different. This overloads rather than overrides Object.equals, which also stays
   * identity-based.
   */
  public boolean equals(DataObject dataObject) {
    return this==dataObject;
  }

  public double distance(DataObject dataObject) {
    Instance other=dataObject.getInstance();
    // valueSparse reads by storage position, which for a dense instance equals the attribute
    // index. Arguments are this object's first and second values, then the other's.
    return GeoDistance.geoDist(instance.valueSparse(0),instance.valueSparse(1),other.valueSparse(0),other.valueSparse(1));
  }

  public Instance getInstance() {
    return instance;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key=key;
  }

  public void setClusterLabel(int clusterLabel) {
    this.clusterLabel=clusterLabel;
  }

  public int getClusterLabel() {
    return clusterLabel;
  }

  public void setProcessed(boolean processed) {
    this.processed=processed;
  }

  public boolean isProcessed() {
    return processed;
  }

  public void setCoreDistance(double coreDistance) {
    this.coreDistance=coreDistance;
  }

  public double getCoreDistance() {
    return coreDistance;
  }

  public void setReachabilityDistance(double reachabilityDistance) {
    this.reachabilityDistance=reachabilityDistance;
  }

  public double getReachabilityDistance() {
    return reachabilityDistance;
  }

  /**
   * Shows the key followed by the instance's own text.
   */
  public String toString() {
    return key+": "+instance;
  }
}
