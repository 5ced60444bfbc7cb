/*
 * A mutable record shared by reference: the classifier editor changes distanceThr in place and
 * restores it from origDistanceThr, and classification accepts distances up to and including
 * distanceThr.
 */
package spade.analysis.tools.clustering;

/**
* A specimen (prototype) of a cluster: the object, the radius around it within which objects are
* assigned to its cluster (distanceThr; origDistanceThr as first computed), and the number of and
* mean distance to the original cluster members it represents.
*/
public class ClusterSpecimenInfo {
  public DClusterObject specimen=null;
  public double distanceThr=Double.NaN, origDistanceThr=Double.NaN, meanDistOrig=Double.NaN;
  public int nSimilarOrig=0;
}
