package spade.analysis.tools.index;

/**
 *  This class represents a cluster that has occurred within a movement event
 */      
public class Cluster {
  
  /**
   * Starts at -1 and is returned by Event as its cluster ID when linked.
   */
  public int label=-1;
  /**
   *  The number of entries into this cluster
   */   
  public int entries=0;
  
}
