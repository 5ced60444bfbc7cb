/*
 * A per-object record filled in stages: the OPTICS run sets the distances and clusterIdx, and the
 * classifier editor later rewrites clusterIdx while the saved originals allow a reset.
 */
package spade.analysis.tools.clustering;

/**
* An object of a layer in a density-based clustering: its identifier and index in the layer, the
* OPTICS distances (NaN when undefined), the cluster (-1: noise) and, after the refinement, the
* subcluster and the specimen (prototype) that represents it.
*/
public class DClusterObject implements Cloneable {
  public String id=null;
  /** index in the layer; -1 for an object from outside (e.g. to be classified) */
  public int idx=-1;
  /** the object itself (a DGeoObject), used for computing distances */
  public Object originalObject=null;
  public double reachabilityDistance=Double.NaN, coreDistance=Double.NaN;
  public int clusterIdx=-1, subIdx=-1;
  public boolean isSpecimen=false;
  public String specimenId=null;

  public DClusterObject(Object originalObject, String id, int idx) {
    this.originalObject=originalObject; this.id=id; this.idx=idx;
  }

  /**
   * Shallow copy: the copy shares originalObject and the strings with this one; the null branch is
   * never taken, since the class implements Cloneable.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  @Override
  public String toString() { return id; }
}
