/*
 * Builds regions by greedy merging of contiguous units, ranking each merge of two neighbouring
 * clusters by its likelihood-ratio score. It reads counts from the cells reached through
 * connEdges, makes one cluster per unit and sets shared boundary lengths in contiguityGraph. It
 * then repeatedly merges the best pair, records the matching input edge in treeEdges, and adds new
 * pairs between the merged cluster and its neighbours. The final merge tree yields orderings and
 * encodings.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.data.HD.BasicInstanceInterface;
import edu.psu.geovista.datamining.ordering.GenericChain;
import edu.psu.geovista.datamining.ordering.GenericEdge;
import edu.psu.geovista.datamining.ordering.GenericOrderableInstanceInfo;
import edu.sc.geography.datamining.regionization.Regionalization;

import java.util.Arrays;
import java.util.Enumeration;

public class LLRRegionalization extends Regionalization{
	private boolean highLow = true;
	private double[] area;
	private double[] perimeter;

	/**
	 * construtor
	 */
	public LLRRegionalization() {
		super();
		System.out.println("LLR regionalization");
	}

	public void setHighLow(boolean highLow){
		this.highLow = highLow;
	}

	public void setArea(double[] area){
		this.area = new double[area.length];
		for(int i=0; i<this.area.length;i++){
			this.area[i] = Math.PI;
		}
	}

	public void setPerimeter(double[] perimeter){
		this.perimeter = new double[perimeter.length];
		for(int i=0; i<this.perimeter.length;i++){
			this.perimeter[i] = 2*Math.PI;
		}
	}
	protected void regionalize() {

		int n = contiguityGraphOriginal.length;

		LLRCluster[] clusters = new LLRCluster[n];
		double[] numerator = new double[n];
		double[] denomurator = new double[n];
		double totalNumerator = 0.0;
		double totalDenominator = 0.0;

		BasicCell[] cells = new BasicCell[n];
		// Cells are stored at their own id, so ids must run from 0 to n-1, and each unit must
		// appear in some connection edge or cells[i] stays null.
		for (int i = 0; i < connEdges.length; i++) {
			BasicCell cell = (BasicCell) connEdges[i].getOrg();
			cells[cell.getId()] = cell;
			cell = (BasicCell) connEdges[i].getDest();
			cells[cell.getId()] = cell;
		}
		for (int i = 0; i < n; i++) {
			BasicInstanceInterface[] instance = cells[i].getInstances();
			// Weight 0 is the population and the first value is a rate, so their product is the
			// case count.
			denomurator[i] = (double)(instance[0].getWeight(0));
			numerator[i] = instance[0].getOriginalElementValue(0) * denomurator[i];
			totalDenominator = totalDenominator + denomurator[i];
			totalNumerator = totalNumerator + numerator[i];
		}
		for (int i = 0; i < n; i++) {
			clusters[cells[i].getId()] = new LLRCluster(cells[i].getId(), numerator[i], denomurator[i], totalNumerator, totalDenominator, highLow, area[i], perimeter[i]);
		}
		// A chain per cluster lets findTopParent later tell which merged region a cluster is in.
		for (int i = 0; i < clusters.length; i++) { // initiate the
			// info
			// object
			clusters[i].setInfoObject(null);
			GenericOrderableInstanceInfo pinfo = new GenericOrderableInstanceInfo(
					clusters[i]);
			pinfo.chain = new GenericChain(clusters[i]);
			clusters[i].setInfoObject(pinfo);
		}
		//shared perimeter need to be adjusted: if c1 has 2 neighbors, then
		//assuming evenly split the shared length
		for (int i = 0; i < n; i++) {
			int tempCount = contiguityGraph[i].values().size();
			// The shared length with neighbour k is the smaller of each side's perimeter divided
			// by its neighbour count. For example, 2π over 4 neighbours gives π/2, and a neighbour
			// with 2 gives π, so π/2 is stored.
			float tempSharedPA = (float) (perimeter[i] / tempCount);
			Enumeration<Integer> keys = contiguityGraph[i].keys();
			while (keys.hasMoreElements()) {
				int k = keys.nextElement();
				float tempSharedPB, tempSharedPMin;
				contiguityGraph[i].remove(k);
				tempCount = contiguityGraph[k].values().size();
				tempSharedPB = (float) (perimeter[k] / tempCount);
				tempSharedPMin = Math.min(tempSharedPA, tempSharedPB);
				contiguityGraph[i].put(k, tempSharedPMin);

			}
		}

		LLRClusterPair[] connPairs = new LLRClusterPair[connEdges.length];

		for (int i = 0; i < connEdges.length; i++) {
			int oid = connEdges[i].getOrg().getId();
			int did = connEdges[i].getDest().getId();
			connPairs[i] = new LLRClusterPair(clusters[oid], clusters[did], contiguityGraph[oid].get(did));
		}

		Arrays.sort(connPairs);
		LLRClusterPair[] list = new LLRClusterPair[connPairs.length];
		// list is the pool that shrinks and grows with each merge, while connPairs keeps the
		// original pairs for building treeEdges.
		System.arraycopy(connPairs, 0, list, 0, list.length);
		treeEdges = new GenericEdge[n - 1];
		int count = 0;
		int totalvisits = 0;
		double totalmeasure = 0.0;
		boolean[] done = new boolean[n];

		try {
			int end = list.length;
			LLRClusterPair edge = list[0]; // list is sorted, so this is the best edge
			for (int eee = 0; eee < end; eee++) {// for each edge
				totalvisits++;
				LLRCluster o = edge.cluster1;
				LLRCluster d = edge.cluster2;
				int oid = o.getId();
				int did = d.getId();
				GenericChain po = GenericChain.findTopParent(o);
				GenericChain pd = GenericChain.findTopParent(d);
				try {
					if (po == pd) {
						throw new Exception("### should not reach here (po == pd?)");
					}
				} catch (Exception ee) {
					ee.printStackTrace();
					continue;
				}

				// find the original element in the tree edge
				for (int iii = 0; iii < connPairs.length; iii++) {
					totalvisits++;
					// Finds the original connection pair between the two merged ids, so treeEdges
					// holds input edges rather than merged pairs.
					GenericEdge connEdge = connPairs[iii];
					int connO = connEdge.getOrg().getId();
					int connD = connEdge.getDest().getId();

					int connOidrep = clusters[connO].getId();
					int connDidrep = clusters[connD].getId();

					if ((connOidrep == oid && connDidrep == did)
							|| (connOidrep == did && connDidrep == oid)) {
						treeEdges[count++] = connEdge;
						break;
					}
				}

				// root_chain ends as the chain of the last merge, which is the root of the whole
				// tree.
				root_chain = new GenericChain(po, pd, edge);
				final int newrep = edge.mergedcluster.getId();
				// both original clusters now refer to the merged cluster
				clusters[oid] = edge.mergedcluster;
				clusters[did] = edge.mergedcluster;
				totalmeasure = totalmeasure + edge.distance;

				// n units joined by n-1 merges form a single region, so the loop can stop.
				if (count == n - 1) {
					break;
				}

				// drop every edge touching either merged cluster
				for (int start = 0; start < end;) {
					totalvisits++;
					int a = list[start].cluster1.getId();
					int b = list[start].cluster2.getId();

					if (a == oid || a == did || b == oid || b == did) {
						list[start] = list[--end];
					} else {
						start++;
					}
				}

				// done marks cluster ids already given a new pair, so a neighbour made of several
				// units gets only one pair with the merged cluster.
				Arrays.fill(done, false);

				double tempSharedP = 0;

				for (int ppp = 0; ppp < n; ppp++) {
					totalvisits++;
					int temp = clusters[ppp].getId();

					if (temp == oid || temp == did) {
						clusters[ppp] = clusters[newrep]; // merge the clusters
					} else { // not yet merged cluster
						if (!done[temp]) {
							if (contiguityGraph[temp].containsKey(did)
									|| contiguityGraph[temp].containsKey(oid)) {
								// The new shared length sums the neighbour's lengths with both
								// merged parts. It is stored both ways, so later merges can sum it
								// again.
								tempSharedP = 0;
								if (contiguityGraph[temp].containsKey(did)){
									tempSharedP += contiguityGraph[temp].get(did);
								}
								if (contiguityGraph[temp].containsKey(oid)){
									tempSharedP += contiguityGraph[temp].get(oid);
								}

								final LLRClusterPair newedge = new LLRClusterPair(
										clusters[newrep], clusters[temp], tempSharedP);
								contiguityGraph[temp].put(newrep, new Float(tempSharedP));
								contiguityGraph[newrep].put(temp,new Float(tempSharedP));
								list[end++] = newedge;
							}

							done[temp] = true;
						}
					}
				}

				// Setting eee to -1 makes the loop restart after the increment, so merging goes on
				// while end is above zero.
				edge = findBestEdge(list, 0, end);
				eee = -1;
			}// end of for(int eee=0; eee < end; eee++) for popping the edge from
			// the list

			if (count < n - 1) {
				throw new Exception("count < n - 1: count =" + count + ", n-1="
						+ (n - 1));
			}

			// Each unit's id and encoding are copied in the order derived from the merge tree.
			orderedPoints = GenericChain.deriveOrderingAndEncoding(root_chain, n);
			orderings = new int[orderedPoints.length];
			encodings = new double[orderedPoints.length];
			for (int i = 0; i < orderings.length; i++){
				orderings[i] = orderedPoints[i].getId();
				encodings[i] = orderedPoints[i].getEncoding();
			}


		} catch (Exception ee) {
			ee.printStackTrace();
			// Any failure in regionalization is passed on to the caller.
			throw new IllegalStateException(ee);
		}
	}

	/**
	 * Linear scan for the pair that compareTo ranks first, the one with the largest distance. Ties
	 * keep the earliest, and an empty range returns list[start].
	 */
	protected LLRClusterPair findBestEdge(LLRClusterPair[] list, int start,
			int endExcl) {
		LLRClusterPair best = list[start];
		for (int i = start + 1; i < endExcl; i++) {
			if (list[i].compareTo(best) < 0) {
				best = list[i];
			}
		}

		return best;
	}

	public String toString(){
		return "LLR";
	}
}
