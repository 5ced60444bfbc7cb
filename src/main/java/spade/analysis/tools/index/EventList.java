/*
 * Puts the events at one location under a single clustering data object. Each added event gets a
 * reference to the shared Cluster, so relabelling the list relabels all its events at once.
 */
package spade.analysis.tools.index;

import java.util.ArrayList;

import weka.clusterers.forOPTICSAndDBScan.Databases.Database;
import weka.core.Instance;

/**
 * The events at one location. The clusterer labels the list, and each event in it reports the
 * label through the list's Cluster.
 */
public class EventList extends GeoDataObject {

  protected ArrayList<Event> events=new ArrayList<Event>();
  protected Cluster cluster=new Cluster();

  public EventList(Instance instance,String key,Database database) {
    super(instance,key,database);
    // Copies the initial label, UNCLASSIFIED from GeoDataObject, into the shared Cluster.
    cluster.label=getClusterLabel();
  }

  public void add(Event event) {
    events.add(event);
    event.c=cluster;
    // Adding the same event twice counts it twice.
    cluster.entries++;
  }

  public void setClusterLabel(int clusterLabel) {
    super.setClusterLabel(clusterLabel);
    cluster.label=clusterLabel;
  }
}
