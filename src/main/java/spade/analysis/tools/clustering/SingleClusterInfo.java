/*
 * A cluster record whose specimens list is created on the first addSpecimen, so the count treats a
 * null list as empty and lookup returns null outside 0..count-1; null specimens are ignored.
 */
package spade.analysis.tools.clustering;

import java.util.Vector;

/**
* One cluster: its number and label, its original size, and its specimens (prototypes).
*/
public class SingleClusterInfo {
  public int clusterN=0, origSize=0;
  public String clusterLabel=null;
  public Vector<ClusterSpecimenInfo> specimens=null;

  public void addSpecimen(ClusterSpecimenInfo spec) {
    if (spec==null) return;
    if (specimens==null) specimens=new Vector<>(10,10);
    specimens.addElement(spec);
  }

  public int getSpecimensCount() { return (specimens==null)?0:specimens.size(); }

  public ClusterSpecimenInfo getClusterSpecimenInfo(int idx) {
    return (idx<0 || idx>=getSpecimensCount())?null:specimens.elementAt(idx);
  }
}
