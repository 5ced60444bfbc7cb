/*
 * Compares two stored cluster orderings by F-measure. main loads each ordering from a database
 * table through getClustering and cuts each into clusters at its own reachability threshold with
 * materialize. evaluateClusterings then writes precision, recall and F-measure matrices, a best
 * match per reference cluster and a size-weighted average to a log stream. Objects are matched
 * across the two orderings by integer id alone.
 */
package it.welbevex.di.sax.optics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * classe principale
 */
public class EvaluateClustering {

	public static void main(String[] args) {
		int ref_id = 54;
		int cl_id = 58;
		double ref_eps = 700;
		double sam_eps = 300;
		PrintStream out = null;
		try {
			// The log name embeds both ids and both thresholds, e.g.
			// cluster_evaluate54_58_700.0_300.0.log, because doubles print with a decimal part.
			out = new PrintStream(new File("cluster_evaluate" + ref_id + "_" + cl_id + "_" + ref_eps + "_" + sam_eps + ".log"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		EvaluateClustering ec = new EvaluateClustering();
		ArrayList<ClusterObject<Integer>> reference =  ec.getClustering(ref_id, out);
		ArrayList<ClusterObject<Integer>> clustering =  ec.getClustering(cl_id, out);
		ArrayList<ArrayList<ClusterObject<Integer>>> ref_clusters = ec.materialize(reference, ref_eps);
		// materialize always appends the noise list last, so one is subtracted to count real
		// clusters.
		out.println("There are "+ (ref_clusters.size()-1) + " reference clusters");
		ArrayList<ArrayList<ClusterObject<Integer>>> sam_clusters = ec.materialize(clustering, sam_eps);
		out.println("There are "+ (sam_clusters.size()-1) + " sample clusters");
		ec.evaluateClusterings(ref_clusters, sam_clusters, out, false);
	}

	/**
	 * Sum of size-weighted best-match F-measures. It is never reset, so repeated calls on one
	 * instance keep adding to it.
	 */
	double meanFMeasure = 0;
	
	/**
	 * Rows are reference clusters and columns are sample clusters, with the noise lists as the
	 * last row and column. Precision divides the shared count by the reference size and recall by
	 * the sample size, and an empty list or a pair with no shared objects yields NaN. When
	 * expandedResult is false, each reference cluster is paired with the first sample cluster of
	 * largest overlap. Its F-measure is weighted by reference size, so size 10 with precision 0.8
	 * and recall 0.5 adds about 6.15.
	 */
	protected void evaluateClusterings(ArrayList<ArrayList<ClusterObject<Integer>>> ref_clusters, 
			ArrayList<ArrayList<ClusterObject<Integer>>> sam_clusters, PrintStream out, boolean expandedResult) {
		DecimalFormat df = new DecimalFormat("0.00000");
		double[][] precision = new double[ref_clusters.size()][sam_clusters.size()]; 
		double[][] recall = new double[ref_clusters.size()][sam_clusters.size()];
		double[][] fmeasure = new double[ref_clusters.size()][sam_clusters.size()];
		int index = 0;
		int totalObjects = 0;
		for (int i=0; i<ref_clusters.size(); i++) {
			ArrayList<ClusterObject<Integer>> ref = ref_clusters.get(i);		
			totalObjects += ref.size();
			int maxIntersection = 0;
			int maxI = -1;
			int maxJ = -1;
			for (int j=0; j<sam_clusters.size(); j++) {
				ArrayList<ClusterObject<Integer>> sam = sam_clusters.get(j);
				int intersection = intersectionSize(ref, sam);
				precision[i][j] = 1d*intersection/ref.size();
				recall[i][j] = 1d*intersection/sam.size();
				fmeasure[i][j] = (double) 2*precision[i][j] * recall[i][j] / (precision[i][j] + recall[i][j]);
				if (!expandedResult && intersection > maxIntersection) {
					maxIntersection = intersection;
					maxI = i;
					maxJ = j;
				}
			}
			// maxI stays -1 when no sample cluster shares an object with this reference cluster,
			// so that cluster adds nothing to the sum while its size still counts.
			if (!expandedResult && maxI >= 0) {
				double localFMeasure = (double) 2*precision[maxI][maxJ] * recall[maxI][maxJ] / (precision[maxI][maxJ] + recall[maxI][maxJ])*ref_clusters.get(maxI).size();
				meanFMeasure += localFMeasure;
				out.println(maxI + "(" + ref_clusters.get(maxI).size() + ")" +'\t' + "+"
						 + '\t' + "->" + '\t' + maxJ + "(" + sam_clusters.get(maxJ).size() + ")" 
						+ "["+ maxIntersection + "]" + ":\t" + df.format(localFMeasure));
			}
		}
		out.println("Total objects:" + totalObjects);
		// The divisor counts all reference objects, noise included.
		out.println("Average FMeasure: " + meanFMeasure/totalObjects);
		out.println("FMeasure");
		printMatrix(fmeasure,out);
		out.println("Precision");
		printMatrix(precision,out);
		out.println("Recall");
		printMatrix(recall,out);
		out.println("Reference clusters");
		for (ArrayList<ClusterObject<Integer>> refs:ref_clusters) {
			out.println(index + " size:" + refs.size());
			index++;
		}
		index = 0;
		out.println("Reduced clusters");
		for (ArrayList<ClusterObject<Integer>> sams:sam_clusters) {
			out.println(index + " size:" + sams.size());
			index++;
		}
	}

	private void printMatrix(double[][] precision, PrintStream out) {
		int row_num = 0;
		DecimalFormat df = new DecimalFormat("##.###");
		for (double[] row:precision) {
			out.print(row_num++ + "\t");
			for (double val:row) {
				out.print(df.format(val) + "\t");
			}
			out.println();
		}
	}

	/**
	 * Counts every equal pair, so repeated ids count once per match: ref [1,1] and sam [1] give 2.
	 */
	protected int intersectionSize(ArrayList<ClusterObject<Integer>> ref,
			ArrayList<ClusterObject<Integer>> sam) {
		int result = 0;
		for (ClusterObject<Integer> cl1:ref) {
			for (ClusterObject<Integer> cl2:sam) {
				if (cl1.equals(cl2)) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * ritorna la partizione di un clustering
	 */
	protected ArrayList<ArrayList<ClusterObject<Integer>>> materialize(ArrayList<ClusterObject<Integer>> reference, double eps) {
		// Treats the list order as the cluster ordering. Each object whose reachability exceeds
		// eps closes the running cluster and goes to noise. With eps 5, reachabilities inf, 2, 3,
		// 9, 1, 1 give [2,3], [1,1] and noise [inf,9], and the noise list is always appended last.
		ArrayList<ArrayList<ClusterObject<Integer>>> result = new ArrayList<ArrayList<ClusterObject<Integer>>>();
		ArrayList<ClusterObject<Integer>> noise = new ArrayList<ClusterObject<Integer>>();
		ArrayList<ClusterObject<Integer>> currCluster = new ArrayList<ClusterObject<Integer>>();
		for (ClusterObject<Integer> clusterObject : reference) {
			if (clusterObject.getReachabilityDistance() > eps) { //add a new cluster
				if (currCluster.size() > 0) {
					result.add(currCluster);
					currCluster = new ArrayList<ClusterObject<Integer>>();
				}
				noise.add(clusterObject);
			} else {
				currCluster.add(clusterObject);
			}
		}
		if (currCluster.size() > 0) {
			result.add(currCluster);
		}
		result.add(noise);
		return result;
	}

	/**
	 * metodo che legge da db
	 * @return un arraylist di ClusterObject<Integer>
	 */
	protected ArrayList<ClusterObject<Integer>> getClustering(int cl_id, PrintStream out) {
		Connection connection =null;
		try {
			Class.forName("org.postgresql.Driver");
			connection =  DriverManager.getConnection("jdbc:postgresql://localhost:5432/milanoGPS", "postgres", "PASSWORD");
			connection.setAutoCommit(true);
			// The list keeps the order in which the result set yields the rows, and materialize
			// relies on that order.
			String source = "select * from clustering.clustering_logs where cl_id = " + cl_id; //clustering
			Statement stmt = connection.createStatement();
			System.out.print("Executing Db query....");
			ResultSet rs = stmt.executeQuery(source);
			System.out.println("done!!");
			ArrayList<ClusterObject<Integer>> clusterHistogram = new ArrayList<ClusterObject<Integer>>();		
			while (rs.next()) {
				int id = rs.getInt("oid");
				double rd = rs.getDouble("reachDistance");
				double cd = rs.getDouble("CoreDistance");
				ClusterObject<Integer> co = new ClusterObject<Integer>(new Integer(id));
				co.setCoreDistance(cd);
				co.setReachabilityDistance(rd);		
				clusterHistogram.add(co);
			}
			out.println(clusterHistogram.size() + " entries in the histogram");		
			System.out.println(new Date());
			return clusterHistogram;
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}


		// A missing driver or an SQL error is printed and leaves the caller with no clusters
		// instead of an exception.
		return new ArrayList<ClusterObject<Integer>>();
	}

}
