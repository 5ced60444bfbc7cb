package cyvoNix.util.som;

public class MinkowskiDistance {
	
	/**
	 * Computes the weighted L_p distance, then divides by the mean weight when that is above 0.
	 * For (0,0) vs (3,4) with p 2: weights (1,1) give 5; weights (2,2) give sqrt(50)/2 ≈ 3.54.
	 * Null or mismatched input ends the JVM.
	 */
	public static double getMinkowskiDistance(double [] v1, double [] v2, double p, double[] component_weights_bmu_learning){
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
		if (component_weight_correction > 0.0)
			distance = distance / component_weight_correction;
		return distance;
	}
	
	
	/**
	 * Unweighted form; null or unequal-length vectors end the JVM.
	 */
	public static double getMinkowskiDistance(double [] v1, double [] v2, int p){
	// Minkowsi distance (L_p Distance Function)
	// for p = 1: Manhattan distance
	// for p = 2: Euclidean distance
	// for p > 2: Minkowski distance	
		
		// check input vectors
		double squaressum = 0.0;
		if(v1==null || v2==null || (v1.length!=v2.length)){
			System.err.println("Utils.MathTools.getMinkowskiDistance: illegal arguments.");
			System.exit(-1);
		}
		for(int i=0; i<v1.length; i++){
			squaressum += Math.pow(Math.abs(v1[i]-v2[i]), p); 
		}
		double exp = 1.0/(double) p;
		double distance = Math.pow(squaressum, exp);
		return distance;
	}
	

}
