/*
 * Lets a refinement step plug into the clustering tool; the layer clustering tool calls a
 * refineClusters of this form with itself, its table, its new cluster column and -1 as the target.
 */
package spade.analysis.tools.clustering;

import spade.vis.database.DataTable;

/**
* Refines the clusters found by a LayerClusterer (the current clustering, with the cluster names
* in the column origClusterColN of the table); the refined clusters go to the column
* refinedClusterColN (a new column if -1). Returns the column of the refined clusters or -1.
*/
public interface ClusterRefiner {
  public int refineClusters(LayerClusterer lClusterer, DataTable table,
                            int origClusterColN, int refinedClusterColN);
}
