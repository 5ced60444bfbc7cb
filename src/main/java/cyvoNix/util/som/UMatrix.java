/*
 * Computes a U-matrix: for each grid cell, the mean weighted distance from its prototype to those
 * of its up to eight surrounding cells, with a Euclidean norm (p=2) through getMinkowskiDistance.
 */
package cyvoNix.util.som;

import cyvoNix.som.Som;

import java.util.Date;

public class UMatrix {
	
	public double[][] calculateUMatrix(Som som, double[] ComponentWeightsBMUFinding) {
		// calculate U-Matrix based on Minkowski (default = Euclidean) distance

		double pNorm = 2.0;

		Date date = new Date();
		System.out.println(date + ", " + date.getTime()
				+ ": SomTools.calculateUMatrix()");
		double distances_sum = 0.0;
		int distances_count = 0;
		double[][] Distances = new double[som.xdim][som.ydim];
		int[][] Distances_count = new int[som.xdim][som.ydim];
		double MinDistNormalization = Double.MAX_VALUE; // TODO: delete not used
		double MaxDistNormalization = Double.MIN_VALUE; // TODO: delete not used
		double PrototypeMinimumDistance = Double.MAX_VALUE;
		double PrototypeMaximumDistance = Double.MIN_VALUE;
		for (int x = 0; x < som.xdim; x++) {
			for (int y = 0; y < som.ydim; y++) {
				// Offsets -1..1 in both axes, minus the cell itself and cells off the grid, give 3
				// neighbours at a corner, 5 on an edge and 8 inside.
				for (int i = -1; i < 2; i++) {
					for (int j = -1; j < 2; j++) {
						int node2_x = x + i;
						int node2_y = y + j;
						if (node2_x > -1 && node2_x < som.xdim && node2_y > -1
								&& node2_y < som.ydim && (node2_x != x || node2_y != y)) {
							double d = getMinkowskiDistance(som.som[x][y],
									som.som[node2_x][node2_y], pNorm, ComponentWeightsBMUFinding);
							Distances[x][y] += d;
							Distances_count[x][y]++;
							distances_sum += d;
							distances_count++;
							if (d > PrototypeMaximumDistance)
								PrototypeMaximumDistance = d;
							if (d < PrototypeMinimumDistance)
								PrototypeMinimumDistance = d;
						}
					}
				}
				// Averages over the neighbours found; a 1x1 grid has none and gives 0/0, which is
				// NaN.
				Distances[x][y] = Distances[x][y]/(double) (Distances_count[x][y]);
				if(Distances[x][y] > MaxDistNormalization) MaxDistNormalization = Distances[x][y];
				if(Distances[x][y] < MinDistNormalization) MinDistNormalization = Distances[x][y];
			}
		}
		return Distances;
	}
	
	/**
	 * Sums weighted |difference|^p, takes the p-th root and divides by the mean weight: v1=(0,0),
	 * v2=(3,4) with weights (1,1) give 5, with (2,2) give sqrt(50)/2, about 3.54.
	 */
	public double getMinkowskiDistance(double [] v1, double [] v2, double p, double[] component_weights_bmu_learning){
		// Minkowsi distance (L_p Distance Function)
		// for p = 1: Manhattan distance
		// for p = 2: Euclidean distance
		// for p > 2: Minkowski distance	
			
			// check input vectors
			double squaressum = 0.0;
			if(v1==null || v2==null 
					|| (v1.length!=v2.length) 
					|| (component_weights_bmu_learning.length != v1.length)){
				System.err.println("Utils.MathTools.getMinkowskiDistance: illegal arguments.");
				// Null vectors or mismatched lengths end the whole JVM instead of throwing.
				System.exit(-1);
			}
			double component_weights = 0.0;
			for(int i=0; i<v1.length; i++){
				squaressum += Math.pow(Math.abs(v1[i]-v2[i]), p) * component_weights_bmu_learning[i]; 
				component_weights += component_weights_bmu_learning[i];
			}
			double exp = 1.0/p;
			double distance = Math.pow(squaressum, exp);
			double component_weight_correction = component_weights / v1.length;
			// A weight sum of zero or below skips the division and leaves the root as is.
			if (component_weight_correction > 0.0)
				distance = distance / component_weight_correction;
			return distance;
		}

}
