package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.util.MathUtil;
import edu.sc.geography.datamining.util.SystemOutput;

/**
 * KernelSmoother class is used to calculate kernel rate based on bandwidth.
 * 
 * Inputs: 1. cancer panels 2. Population panels 3. kernel function string:
 * gaussian, triangular, uniform, quadratic, or quartic 4. bandwidth
 * array[number of observations]
 * Outputs: normalized and original KR
 * 
 */
public class KernelSmoother {
	// kernel weight look-up table
	double kw[][];
	// a list of locations need predicting
	int neighbors[][];
	// KR values
	double original_KR[][];
	// normalized KR values
	double normalized_KR[][];

	/**
	 * construtor
	 * 
	 * @param Neighbors
	 *            neighbors list within bandwidth for each point
	 */
	public KernelSmoother(int Neighbors[][]) {
		this.neighbors = Neighbors;
	}

	/**
	 * calculate kernel look-up table
	 * 
	 * @param cut
	 *            bandwidth for each observation; set to the distance of the
	 *            last neighbor
	 * @param fixed
	 *            not used
	 * @param neighbors
	 *            neighbors list for each point
	 * @param modelName
	 *            kernel model name: gaussian, triangular, uniform, quadratic,
	 *            quartic
	 * @param Centroids
	 *            the list of coordinates (Long, Lat) for centriods
	 */
	public void kernel_weight(double[] cut, boolean fixed, int[][] neighbors,
			String modelName, double[][] Centroids) {
		// kernel weights
		kw = new double[cut.length][]; // set the nhbr placeholders
		// Row i, slot 0 is never written and stays 0, because neighbors[i][0] is the point itself.
		double[][] tempDis = new double[cut.length][];
		double[] tempCentroid = new double[2];
		// calculate distance
		for (int i = 0; i < cut.length; i++) {
			tempDis[i] = new double[neighbors[i].length];

			// Start at 1 to skip the point itself. Its distance is the 0 already in tempDis[i][0].
			for (int j = 1; j < neighbors[i].length; j++) { // j=0 is the
																	// point itself
				tempCentroid = Centroids[neighbors[i][j]]; // coordinates for
															// each centroid

				tempDis[i][j] = Math
						.sqrt((Centroids[i][0] - tempCentroid[0])
								* (Centroids[i][0] - tempCentroid[0])
								+ (Centroids[i][1] - tempCentroid[1])
								* (Centroids[i][1] - tempCentroid[1]));
			}
		} // for-loop for distance calculation

		// C = (π²)^-0.5 = 1/π ≈ 0.318. It scales only the gaussian kernel.
		double C = Math.pow(Math.PI, 2);

		C = Math.pow(C, -.5);
		double z;
		for (int i = 0; i < cut.length; i++) {
			kw[i] = new double[neighbors[i].length];
			// The caller's cut array is overwritten in place with the distance to the last listed
			// neighbor. That makes z = 1 at that neighbor: distances 0, 2, 4 give z = 0, 0.5, 1.
			cut[i] = tempDis[i][neighbors[i].length - 1];

			for (int j = 0; j < neighbors[i].length; j++) {
				// A lone point or a zero bandwidth fixes z at 1 so the division below never uses a
				// zero cut.
				if (neighbors[i].length == 1 || cut[i] < 1e-9) {
					z = 1; // no neighbors (Among selected pops, no pops are
					// close enough)
					// then, apply full KR
				} else
					z = tempDis[i][j] / cut[i];

				// These names must match the model strings offered by KernelSmootherPanel. Worked
				// case at z = 0.5: triangular gives 0.5, quadratic 0.75·0.75 = 0.5625, quartic
				// 0.9375·0.5625 ≈ 0.527.
				if (modelName == "gaussian") {
					// gaussian
					kw[i][j] = C * Math.exp(-Math.pow(z, 2) / 2);
				} else if (modelName == "triangular") {
					// triangular
					kw[i][j] = (1 - z);
				} else if (modelName == "uniform") {
					// uniform
					kw[i][j] = 0.5;
				} else if (modelName == "quadratic") {
					// quadratic
					kw[i][j] = 0.75 * (1 - Math.pow(z, 2));
				} else if (modelName == "quartic") {
					// quartic
					kw[i][j] = 0.9375 * Math.pow((1 - Math.pow(z, 2)), 2);
				} else {
					System.out.print("Unsupported kernel function:"
							+ modelName);
					SystemOutput
							.println("Unsupported kernel function:" + modelName);
					// On an unknown model this returns mid-loop. Rows of kw after row i stay null,
					// and row i is only partly filled.
					return;
				}
			} // end of neighbors_i j-loop
		} // end of points_i i-loop
	} // done with Kernel Weight Look-Up Table

	/**
	 * Every pair of geographical points
	 * 
	 * @param g
	 *            2D array for geographical coordination(Long/X, Lat/Y)
	 * @return distance each pair
	 */
	public static double[][] calDist(double[][] g) {
		// The diagonal stays 0. Only pairs j > i are computed, then mirrored into both cells.
		double[][] d = new double[g.length][g.length];
		for (int i = 0; i < g.length; i++)
			for (int j = i + 1; j < g.length; j++) {
				double temp = 0;
				temp = Math.pow(g[i][0] - g[j][0], 2)
						+ Math.pow(g[i][1] - g[j][1], 2);
				temp = Math.pow(temp, .5);

				d[i][j] = temp;
				d[j][i] = temp;
			}

		return d;
	}

	/**
	 * calculate kernel rate for each observation using kernel weight look-up
	 * table
	 * 
	 * @param CAN_Pop
	 *            is cancer panels of geography
	 * @param POP_Pop
	 *            is population panels of geography
	 * @return kernel rate
	 */
	public double[] kernelRate(double[] CAN_Pop, double[] POP_Pop) {
		// calculate kernel rate for each obs
		double[] rate = new double[CAN_Pop.length];

		// kernel_weight must run first. Row i of kw lines up entry by entry with neighbors[i], and
		// each entry is a case or population index.
		for (int i = 0; i < CAN_Pop.length; i++) {
			double canSum = 0, popSum = 0;
			for (int j = 0; j < kw[i].length; j++) {
				canSum = canSum + CAN_Pop[neighbors[i][j]] * kw[i][j];
				popSum = popSum + POP_Pop[neighbors[i][j]] * kw[i][j];
			}
			// A zero weighted population sum gives NaN or Infinity under double division. No
			// exception is thrown.
			rate[i] = canSum / popSum;
		}

		return rate;
	} // end of kernelRate method

	/**
	 * Calc KR rates for whole dataset and set the KR field to the KR rates for
	 * later use.
	 * 
	 * @param caseVar
	 *            2D array for cancer
	 * @param popVar
	 *            2D array for POP
	 * @param kernelLabel
	 *            whether each variable is smoothed
	 */
	public void kernelRate(double[][] caseVar, double[][] popVar,
			boolean[] kernelLabel) {
		// Input is laid out [observation][variable], and the results are stored as
		// [variable][observation]. caseVar needs at least one row.
		int n = caseVar.length;
		int sdlen = caseVar[0].length;
		double[][] temp_originalKR = new double[sdlen][n];
		double[][] temp_normalizedKR = new double[sdlen][n];

		double[] temp_cancer = new double[n];
		double[] temp_pop = new double[n];

		for (int d = 0; d < sdlen; d++) {
			for (int ins = 0; ins < n; ins++) {
				temp_cancer[ins] = caseVar[ins][d];
				temp_pop[ins] = popVar[ins][d];
			}

			// Only the first observation is tested. Returning here leaves original_KR and
			// normalized_KR as they were, because they are assigned only after the loop.
			if (Double.isNaN(temp_cancer[0]) || Double.isNaN(temp_pop[0])) {
				System.out.println("Some variable you selected contain NAN "
						+ d);
				return;
			}

			double[] temp_KR;
			// two choices for KRE
			if (kernelLabel[d] == false) {
				// no smoothing
				temp_KR = new double[n];
				for (int ins = 0; ins < n; ins++)
					temp_KR[ins] = temp_cancer[ins] / temp_pop[ins];
			} else {
				// smoothing
				temp_KR = kernelRate(temp_cancer, temp_pop);
			}
			// put unnormalized data into temp_originalKR for backward
			// visualization
			System.arraycopy(temp_KR, 0, temp_originalKR[d], 0, n);
			// put normalized data into temp_normalizedKR for MDS analysis
			normalizingData(temp_KR);
			// temp_KR was normalized in place just above. The unnormalized values were copied out
			// before that call.
			for (int ins = 0; ins < n; ins++) {
				temp_normalizedKR[d][ins] = temp_KR[ins];
			}

		}
		// Both fields are replaced together, and only after every variable has been processed.
		this.original_KR = temp_originalKR;
		this.normalized_KR = temp_normalizedKR;

	}

	/**
	 * Calc KR rates for whole dataset and set the KR field to the KR rates for
	 * later use.
	 * 
	 * @param caseVar
	 *            2D array for cancer
	 * @param popVar
	 *            2D array for POP
	 */
	public void kernelRate(double[][] caseVar, double[][] popVar) {
		int n = caseVar.length;
		// Same layout as the overload above, except every variable is smoothed.
		int sdlen = caseVar[0].length;
		double[][] temp_originalKR = new double[sdlen][n];
		double[][] temp_normalizedKR = new double[sdlen][n];

		double[] temp_cancer = new double[n];
		double[] temp_pop = new double[n];

		for (int d = 0; d < sdlen; d++) {
			for (int ins = 0; ins < n; ins++) {
				temp_cancer[ins] = caseVar[ins][d];
				temp_pop[ins] = popVar[ins][d];
			}
			if (Double.isNaN(temp_cancer[0]) || Double.isNaN(temp_pop[0]))
				return;

			double[] temp_KR;
			temp_KR = kernelRate(temp_cancer, temp_pop);
			// put unnormalized data into temp_originalKR for backward
			// visualization
			System.arraycopy(temp_KR, 0, temp_originalKR[d], 0, n);
			// put normalized data into temp_normalizedKR for MDS analysis
			normalizingData(temp_KR);
			for (int ins = 0; ins < n; ins++) {
				temp_normalizedKR[d][ins] = temp_KR[ins];
			}

		}
		this.original_KR = temp_originalKR;
		this.normalized_KR = temp_normalizedKR;

	}

	/**
	 * get double array for KR (Kernel Rate)
	 * 
	 * @return original KR
	 */
	public double[][] getOriginalKR() {
		return this.original_KR;
	}

	/**
	 * get double array for NKR (Normalized Kernel Rate)
	 * 
	 * @return normalized KR
	 */
	public double[][] getNormalizedKR() {
		return this.normalized_KR;
	}

	/**
	 * Normalize the values in place (mean-stddev normalization).
	 * 
	 * @param vi
	 *            values to normalize
	 */
	public void normalizingData(double[] vi) {
		double[] values = vi;
		double maxvalue = MathUtil.getMax(values);
		double minvalue = MathUtil.getMin(values);

		// A constant variable would have a zero standard deviation, so it is left unnormalized.
		if (Double.compare(maxvalue, minvalue) == 0) {// we should avoid this
			// from the start
			System.out.println("This varialbe has only one value: "
					+ minvalue);
			return;
		}

		double dev = MathUtil.getStdDev(values);
		double mean = MathUtil.getMean(values);

		for (int i = 0; i < values.length; i++) {
			// each value needs to be: (value - mean)/stddev
			values[i] = (values[i] - mean) / dev;
		}

		System.out.println("Mean-StdDev Normalization: mean=" + (float) mean
				+ ", stddev=" + (float) dev);
	}

	public static void main(String args[]) {
	}
} // end of KernelSmoother class
