/*
 * Passed by reference to the classifier editor and to each ObjectsToClustersAssigner built on it,
 * so radius edits reach the next classification. Classification casts distanceMeter to
 * LayerClusterer, so it must hold one. The order of clusterInfos fixes the editor's row order.
 */
package spade.analysis.tools.clustering;

import it.welbevex.di.sax.optics.DistanceMeter;

import java.util.Vector;

import spade.vis.database.DataTable;

/**
* The clusters of a set of objects (objContainer, e.g. a layer) with the table column holding the
* cluster names and the distance function used: the description of a classifier.
*/
public class ClustersInfo {
  public DataTable table=null;
  public int clustersColN=-1;
  public Object objContainer=null;
  public DistanceMeter distanceMeter=null;
  public Vector<SingleClusterInfo> clusterInfos=new Vector<>(20,10);

  public void addSingleClusterInfo(SingleClusterInfo info) {
    if (info!=null) clusterInfos.addElement(info);
  }

  public int getClustersCount() { return clusterInfos.size(); }

  public void clear() { clusterInfos.removeAllElements(); }
}
