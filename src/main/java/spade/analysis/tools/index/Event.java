package spade.analysis.tools.index;

import weka.clusterers.forOPTICSAndDBScan.Databases.Database;
import weka.core.Instance;

/**
 *  This class represents a movement event present within the supplied data
 */      
public class Event extends GeoDataObject {
  
  public Event(Instance instance,String key,Database database) {
    super(instance,key,database);
  }
  
  /**
   * When set, this cluster's label overrides the one kept by the superclass.
   */
  public Cluster c=null;
  public long begin=0;
  public long end=0;
  public StringBuffer label=null;
  
  /**
   *  This method returns the cluster ID for the event 
   */  
  public int getClusterLabel() {
    // Falls back to the inherited label when no cluster is linked.
    if (c==null) return super.getClusterLabel();
    return c.label;
  }
  
}
