package spade.analysis.tools.events;

/**
 * Implementations receive event groups together with one of the type constants below as the type
 * argument.
 */
public interface ClusterProcessor {
  /**
    Receives an EventGroup object which may actually form a significant
    cluster of events and decide if it really forms a cluster.
  */
  public static final int
      type_group=0,
      type_cluster=1,
      type_big_cluster=2;
  /**
   * The type argument is one of type_group, type_cluster or type_big_cluster.
   */
  public void checkProcessSignificantCluster(EventGroup eg,int type);
  /**
    Clears the data related to clustering and calculates new clusters according to
    the new minimum cluster size value set by the tool. For the processing,
    checkProcessSignificantCluster should be called.
  */
  public void changedMinSignClusterSize();
  /**
    Clears the data related to clustering and calculates new clusters according to
    the new group set and minimum cluster size values set by the tool. For the processing,
    checkProcessSignificantCluster should be called.
  */
  public void changedGroupMergeParameters();
}
