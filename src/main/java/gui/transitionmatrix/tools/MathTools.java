package gui.transitionmatrix.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * various useful math functions
 *linear scale(x,min,max) for exmaple means all values of x are transformed to [0..1]
 *missing versions of linearscale could be added;
 *linearScaleGaussian for example, log scale, exp scale
 */
public class MathTools
{
	/**
	 * default number of bins to use for histogram creation (multiple getHistogram methods)
	 */
	public static int defaultNrBins=30;
	
	/**
	 * little helper method to generate double[][] array given a float[][]
	 * @param fData data to convert
	 * @return converted data
	 */
	public static double[][] floatToDoubleArray(float[][] fData)
	{
		// All rows are sized by the first row: shorter rows throw and longer rows are cut.
		double[][] data = new double[fData.length][fData[0].length];
		for (int i = 0; i < fData.length; i++)
		{
			for (int j = 0; j < fData[0].length; j++)
			{
				data[i][j] = fData[i][j];
			}
		}
		return data;
	}
	
	public static double[] getHistogram(double[] values,int numBins, double min, double max) {
		double[] histogram = new double[numBins];

		// initialise histogram
		for (int bindex = 0; bindex < numBins; bindex++)
		{
			histogram[bindex] = 0;
		}
		// accumulate data from the values into the bins
		for (int i = 0; i < values.length; i++)
		{
			double norm_value = MathTools.linearScale(min, max,values[i]);
			// Scaled values map to bins 0..numBins-1 by rounding, so the first and last bins cover
			// half a bin width. E.g. 30 bins and 0.5 give round(14.5) = 15.
			int pos = (int) Math.round(norm_value *(numBins-1));
			if (pos < 0)
			{
				pos = 0;
				System.err.println("When this happens: Bug in Mathtools getHistogram");
			}
			// Only reachable when min equals max, because linearScale then returns min itself
			// instead of a fraction.
			if (pos >= numBins)
			{
				pos = numBins - 1;
				System.err.println("When this happens: Bug in Mathtools getHistogram");
			}
			histogram[pos]+=1;
		}
		
		// Divides by the value count so the bins sum to 1. An empty values array makes every bin
		// 0/0 = NaN.
		for(int i=0;i<numBins;i++)histogram[i]/=values.length;
		return histogram;
	}

	/** normalise value between 0..1 and assign interval
	 * @param values
	 * @param numBins
	 */
	public static double[] getHistogram(double[] values,int numBins) {
		double[] histogram = new double[numBins];

		// initialise histogram
		for (int bindex = 0; bindex < numBins; bindex++)
		{
			histogram[bindex] = 0;
		}
		// An empty values array throws here, since getMin reads index 0.
		double min=getMin(values);
		double max=getMax(values);
		
		for (int i = 0; i < values.length; i++)
		{
			double norm_value = MathTools.linearScale(min, max,values[i]);
			int pos = (int) Math.round(norm_value *(numBins-1));
			if (pos < 0)
			{
				pos = 0;
				System.err.println("When this happens: Bug in Mathtools getHistogram");
			}
			if (pos >= numBins)
			{
				pos = numBins - 1;
				System.err.println("When this happens: Bug in Mathtools getHistogram");
			}
			histogram[pos]+=1;
		}
		
		for(int i=0;i<numBins;i++)histogram[i]/=values.length;
		return histogram;
	}
	
	/**
	 * get min of bin with id binid
	 * @param binid
	 * @return
	 */
	public static double getMinForBinID(int binid ,int nrofbins, double min,double max)
	{
		double res=min;
		if(Math.abs(max-min)<1e-6)return res;
		// Bins split the range evenly. E.g. min 0, max 10, 5 bins give width 2, so bin 2 starts at
		// 4. Ranges under 1e-6 or with min above max return min unchanged.
		double binwidth=(Math.abs(max-min))/(double)(nrofbins);
		if(min<max)res=min+binwidth*(double)binid;
	
		return res;
	}
	
	/**
	 * get max of bin with id binid
	 * @param binid
	 * @return
	 */
	public static double getMaxForBinID(int binid ,int nrofbins, double min,double max)
	{
		double res=max;
		if(Math.abs(max-min)<1e-6)return res;
		double binwidth=(Math.abs(max-min))/(double)(nrofbins);
		// Counts back from max. With min 0, max 10, 5 bins, bin 2 ends at 10-2*(4-2) = 6, matching
		// getMinForBinID's start of 4.
		if(min<max)res=max-binwidth*((double)(nrofbins-1)-(double)binid);
		
		return res;
	}
	
	// returns cumulated Histogram c[i]=c[i-1]+h[i] with c[0]=h[0]
	public static double[] getCumulatedHistogram(double[] histogram)
	{
		// For a normalised histogram the last entry is about 1. Empty input gives an empty array.
		double[] cumulated_histogram=new double[histogram.length];
		for(int i=0;i<histogram.length;i++)
		{
			if(i==0)
				cumulated_histogram[i]=histogram[i];
				else
					cumulated_histogram[i]=cumulated_histogram[i-1]+histogram[i];
		}
	return cumulated_histogram;	
	}
	
	// looks up value in cumulated_histogram and returns the corresponding index
	public static int getHistogramIndex(double[] cumulatedNormalizedHistogram, double normalizedValue) {
		// Values below the first cumulative entry map to bin 0. A value with no matching interval
		// maps to the last index. E.g. cumulated [0.2,0.5,1.0] and 0.3 give 0.
		if(normalizedValue<cumulatedNormalizedHistogram[0])return 0;
		for (int i = 0; i < cumulatedNormalizedHistogram.length - 1; i++)
		{
			if (normalizedValue >= cumulatedNormalizedHistogram[i] && normalizedValue < cumulatedNormalizedHistogram[i + 1])
			{
				return i;
			}
		}
		// either its the last one or something went wrong
		return cumulatedNormalizedHistogram.length - 1;
	}

	// get the Minimum/Maximum of values
	public static double getMin(double[][] input)
	{
		// Every row must be non-empty, since getMin reads index 0 of each.
		double[] row_min = new double[input.length];
		for (int i = 0; i < input.length; i++)
		{
			row_min[i]=MathTools.getMin(input[i]);
		}
		return getMin(row_min);
	}

	// get the Minimum/Maximum of values
	public static double getMax(double[][] input)
	{
		double[] row_max = new double[input.length];
		for (int i = 0; i < input.length; i++)
		{
			row_max[i]=MathTools.getMax(input[i]);
		}
		return getMax(row_max);
	}

	// get the Minimum/Maximum of values
	public static double getMin(double[] input)
	{
		return input[getMinIndex(input)];
	}

	// get the Minimum/Maximum of values
	public static int getMin(int[] input)
	{
		return input[getMinIndex(input)];
	}

	// get the Minimum/Maximum of values
	public static double getMax(double[] input)
	{
		return input[getMaxIndex(input)];
	}

	// get the Minimum/Maximum of values
	public static int getMax(int[] input)
	{
		return input[getMaxIndex(input)];
	}

	// get the Index of the maximum of values
	public static int getMaxIndex(double[] vals)
	{
		// On ties the first index is kept. NaN never compares greater, so NaN entries are skipped
		// unless at index 0. An empty array throws.
		int maxIndex = 0;
		double max = vals[maxIndex];
		for (int i = 1; i < vals.length; i++)
		{
			if (vals[i] > max)
			{
				max = vals[i];
				maxIndex = i;
			}
		}
		return maxIndex;
	}

	// simple summation
	public static double getSum(double[] vals)
	{
		double theSum = 0;
		for (int i = 0; i < vals.length; i++)
		{
			theSum += vals[i];
		}
		return theSum;
	}

	// simple summation
	public static int getSum(int[] vals)
	{
		// The int sum wraps silently on overflow.
		int theSum = 0;
		for (int i = 0; i < vals.length; i++)
		{
			theSum += vals[i];
		}
		return theSum;
	}

	// get the Index of the maximum of values
	public static int getMaxIndex(int[] vals)
	{
		int maxIndex = 0;
		// Every int is exactly representable as a double, so the comparison is exact.
		double max = vals[maxIndex];
		for (int i = 1; i < vals.length; i++)
		{
			if (vals[i] > max)
			{
				max = vals[i];
				maxIndex = i;
			}
		}
		return maxIndex;
	}

	// get the Index of the minimum of values
	public static int getMinIndex(int[] vals)
	{
		int minIndex = 0;
		double min = vals[minIndex];
		for (int i = 1; i < vals.length; i++)
		{
			if (vals[i] < min)
			{
				min = vals[i];
				minIndex = i;
			}
		}
		return minIndex;
	}

	// get the Index of the minimum of values
	public static int getMinIndex(double[] vals)
	{
		int minIndex = 0;
		double min = vals[minIndex];
		for (int i = 1; i < vals.length; i++)
		{
			if (vals[i] < min)
			{
				min = vals[i];
				minIndex = i;
			}
		}
		return minIndex;
	}

	// get the entropy of a set
	public static <T> double entropy(Comparable<T>[] classes)
	{
		// TreeMap needs mutually comparable keys and rejects null keys under natural ordering.
		SortedMap<Comparable<T>, Integer> sm = new TreeMap<Comparable<T>, Integer>();
		for (int i = 0; i < classes.length; i++)
		{
			Object count = sm.get(classes[i]);
			if (count == null)
			{
				sm.put(classes[i], new Integer(1));
			}
			else
			{
				sm.put(classes[i], new Integer(((Integer) count).intValue() + 1));
			}
		}
		Collection<Integer> vals = sm.values();
		Integer[] IntVals = vals.toArray(new Integer[0]);
		double e = 0;
		for (int i = 0; i < IntVals.length; i++)
		{
			Integer I = IntVals[i];
			double p_i = ((double) I.intValue()) / classes.length;
			// Dividing by log10(2) gives log base 2, so the result is in bits. E.g. two equally
			// frequent classes give 1.0. An empty array gives 0.
			e += p_i * (Math.log10(1 / p_i) / Math.log10(2));
		}
		return e;
	}

	public static void printMostFrequentPatterns(String[] classes)
	{
		SortedMap<String, Integer> sm = new TreeMap<String, Integer>();
		for (int i = 0; i < classes.length; i++)
		{
			Object count = sm.get(classes[i]);
			if (count == null)
			{
				sm.put(classes[i], new Integer(1));
			}
			else
			{
				sm.put(classes[i], new Integer(((Integer) count).intValue() + 1));
			}
		}
		Collection<Integer> vals = sm.values();
		Object[] IntVals = vals.toArray();
		int[] frequency = new int[IntVals.length];
		for (int i = 0; i < IntVals.length; i++)
		{
			Integer I1 = (Integer) IntVals[i];
			frequency[i] = I1;
		}
		// On equal counts the smallest key wins, because TreeMap orders keys and getMaxIndex keeps
		// the first maximum.
		int maxIndex = getMaxIndex(frequency);
		Object[] keys = sm.keySet().toArray();
		String patternID = (String) keys[maxIndex];
	}

	// calculate the MATHEMATICALLY correct Manhatten distances between two
	// points on the grid with x/y coordinates
	public static int getManhattanGridDistance(int x1, int y1, int x2, int y2)
	{
		return Math.abs(x1 - x2) + Math.abs(y1 - y2);
	}

	// trim a double or set it to max if bigger than max or min if smaller than
	// min
	public static double trim(double value, double min, double max)
	{
		if (value < min) return min;
		if (value > max) return max;
		return value;
	}

	// get the bi variate gaussian density function on value (x,y) given means
	// x_mean,y_mean and standard distriations x_var,y_var
	public static double get2DGaussProbability(double x, double y, double x_mean, double y_mean, double x_var,
			double y_var)
	{
		// x_var and y_var are squared in the exponent, so they act as standard deviations. At the
		// mean with both equal to 1 the density is 1/(2*PI), about 0.159. Zero gives infinite or
		// NaN results.
		double t1 = 1 / (2 * Math.PI * x_var * y_var);
		double t2 = -(((x - x_mean) * (x - x_mean)) / (x_var * x_var) + ((y - y_mean) * (y - y_mean)) / (y_var * y_var)) / 2;
		return t1 * Math.exp(t2);
	}

	// get the bi variate gaussian density function on value (x,y) given means
	// x_mean,y_mean and standard distriations x_var,y_var
	public static double get2DDiscreteGaussProbability(int x, int y, int x_mean, int y_mean, int x_var, int y_var)
	{
		double t1 = 1 / (2 * Math.PI * x_var * y_var);
		// Squared differences are int products and wrap when a difference exceeds 46340.
		double t2 = -(((double) ((x - x_mean) * (x - x_mean))) / (x_var * x_var) + ((double) ((y - y_mean) * (y - y_mean))) / (y_var * y_var)) / 2;
		return t1 * Math.exp(t2);
	}

	// calculate mean of a vector of doubles
	public static double getMean(double[] vals)
	{
		double sum = 0;
		if(vals==null)return sum;
		for (int i = 0; i < vals.length; i++)
		{
			sum += vals[i];
		}
		// Null returns 0, but an empty array returns 0/0 = NaN.
		return sum / vals.length;
	}

	// get the standard variance of a vector of doubles
	public static double getStandardVariance(double[] vals)
	{
		double squaressum = 0;
		if(vals==null)return squaressum;
		double mean = getMean(vals);
		for (int i = 0; i < vals.length; i++)
		{
			squaressum += Math.pow(vals[i] - mean, 2); 
		}
		// Population form, dividing by n. E.g. [1,3] has mean 2 and gives sqrt(2/2) = 1.
		return Math.sqrt(squaressum / (vals.length));
	}

	// getAbsolues summation
	public static double absSum(double[] input)
	{
		double sum = 0;
		if(input==null)return sum;
		for (int i = 0; i < input.length; i++)
		{
			sum += Math.abs(input[i]);
		}
		return sum;
	}

	// Utility function deliver a double[] array from a Double vector
	public static double[] getDoubleArrayFromVectorOfDoubles(Vector<Double> v)
	{
		if(v==null)return null;
		double[] da = new double[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			da[i] = v.get(i);
		}
		return da;
	}

	/**
	 * get Minkowski distance between two n dimensional double vectors
	 * @param v1 vector 1
	 * @param v2 vector 2
	 * @param p energy: 2 for standard Euclidian distance 1 for Manhatten distance
	 * @param component_weights_bmu_learning if bmu has high error, vector components (dimensions) have high importance
	 * @return Minkowski distance
	 */
	public static double getMinkowskiDistance(double[] v1, double[] v2, int p,double[] component_weights_bmu_learning)
	{
		double squaressum = 0;
		if (v1 == null || v2 == null||v1.length!=v2.length||component_weights_bmu_learning.length!=v1.length)
		{
			System.err.println("Utils.MathTools.getMinkowskiDistance: illegal arguments.");
			return 0;
		}
		double component_weights=0;
		for (int i = 0; i < v1.length; i++)
		{
			// Example with p 2, weights 1: (0,0) to (3,4) gives sqrt(9+16) = 5.
			squaressum += Math.pow(Math.abs(v1[i] - v2[i]), p)*component_weights_bmu_learning[i]; 
			component_weights+=component_weights_bmu_learning[i];
		}
		double exp=1d/p;
		double distance=Math.pow(squaressum,exp);
		// Dividing by the mean weight makes all weights of 1 equal the unweighted distance. A
		// total weight of 0 gives an infinite or NaN result.
		double component_weight_correction=component_weights/(double)(v1.length);
		distance/= component_weight_correction;
		return distance;
	}
	
	/**
	 * get Minkowski distance between two n dimensional double vectors
	 * @param v1 vector 1
	 * @param v2 vector 2
	 * @param p energy: 2 for standard Euclidian distance 1 for Manhatten distance
	 * @return Minkowski distance
	 */
	public static double getMinkowskiDistance(double[] v1, double[] v2, int p)
	{
		double squaressum = 0;
		if (v1 == null || v2 == null||v1.length!=v2.length)
		{
			System.err.println("Utils.MathTools.getMinkowskiDistance: illegal arguments.");
			return 0;
		}
		for (int i = 0; i < v1.length; i++)
		{
			squaressum += Math.pow(Math.abs(v1[i] - v2[i]), p); 
		}
		double distance=Math.pow(squaressum,1d/p);
		return distance;
	}
	
	/**
	 calculates the difference between the euclidean distances of two dimension vector
	 * @param v1
	 * @param v2
	 * @param node_Dimension
	 * @param calculate_each_dimension_on_its_own
	 * @param component_weights_bmu_learning
	 * @return
	 */
	public static double getEdgeSpeedDistance(double[] v1, double[] v2, int node_Dimension,boolean calculate_each_dimension_on_its_own,double[] component_weights_bmu_learning)
	{
		if (v1 == null || v2 == null||v1.length!=v2.length||node_Dimension<1)
		{
			System.err.println("Utils.MathTools.getEdgeSpeedDistance: illegal arguments.");
			return 0;
		}
		if(v1.length%node_Dimension!=0||v2.length%node_Dimension!=0)
		{
			System.err.println("Utils.MathTools.getEdgeSpeedDistance: illegal arguments.");
			return 0;
		}
		double distance=0;
		double component_weight=0;
		
		//speed vector for every node
		if(!calculate_each_dimension_on_its_own)
		{
			// Treats the vector as consecutive nodes of node_Dimension coordinates and compares
			// step lengths between node k and node k+1. E.g. node_Dimension 2 and length 6 give 3
			// nodes, 2 steps, i = 0 and 2. Each step is weighted by the weight at the first
			// coordinate of its starting node.
			for(int i=0;i<v1.length-node_Dimension;i+=node_Dimension)
			{
				double length1=0;
				double length2=0;
				component_weight+=component_weights_bmu_learning[i];
				for(int j=0;j<node_Dimension;j++)
				{
				length1+=Math.pow((v1[i+j]-v1[i+j+node_Dimension]),2)*component_weights_bmu_learning[i];
				length2+=Math.pow((v2[i+j]-v2[i+j+node_Dimension]),2)*component_weights_bmu_learning[i];
				}
				length1=Math.sqrt(length1);
				length2=Math.sqrt(length2);
				distance+=Math.abs(length1-length2);
			}
		// The mean weight divides by the number of nodes (v1.length/node_Dimension), not by the
		// number of steps.
		double component_weight_correction=component_weight/(double)(v1.length/node_Dimension);
		distance/= component_weight_correction;
		}
		else//speed vector components for every dimension on its own
		{
			// Per-coordinate variant: compares the signed change of the same coordinate between
			// consecutive nodes.
			for(int i=0;i<v1.length-node_Dimension;i++)
			{
				component_weight+=component_weights_bmu_learning[i];
				double length1=v1[i]-v1[i+node_Dimension];
				double length2=v2[i]-v2[i+node_Dimension];
				distance+=Math.abs(length1-length2);
			}
			double component_weight_correction=component_weight/(double)(v1.length);
			distance/= component_weight_correction;
		}
		return distance;
	}
	
	
	public static double getAngleDistance(double[] v1, double[] v2,int node_Dimension,boolean inner_Node_Angles_only,double[] SQRT_LUT_0_2,double[] ACOS_LUT)
	{
		// Any exception inside returns -1, so a caller must treat a negative result as failure
		// rather than as a distance.
		try{
		if (v1 == null || v2 == null||v1.length!=v2.length||node_Dimension<1)
		{
			System.err.println("Utils.MathTools.getEdgeSpeedDistance: illegal arguments.");
			return 0;
		}
		if(v1.length%node_Dimension!=0||v2.length%node_Dimension!=0)
		{
			System.err.println("Utils.MathTools.getEdgeSpeedDistance: illegal arguments.");
			return 0;
		}
		double v1_tmp[];double v2_tmp[];
		// With inner angles only, the input arrays are used directly. Otherwise each vector is
		// padded with one node of zeros in front and one node of ones at the end, so the first and
		// last segments also get an angle.
		if(inner_Node_Angles_only){v1_tmp=v1;v2_tmp=v2;}
		else{v1_tmp=new double[v1.length+2*node_Dimension];v2_tmp=new double[v2.length+2*node_Dimension];}
		//create artificial nodes
		
		if(!inner_Node_Angles_only)
		{
			for(int i=0;i<node_Dimension;i++){v1_tmp[i]=0;v1_tmp[v1_tmp.length-1-i]=1;v2_tmp[i]=0;v2_tmp[v2_tmp.length-1-i]=1;}
			for(int i=0;i<v1.length;i++)
			{
				v1_tmp[(node_Dimension)+i]=v1[i];
				v2_tmp[(node_Dimension)+i]=v2[i];
			}
		}
		// Each angle needs three consecutive nodes, so there are nodes minus 2 angles; with
		// padding, 4 data nodes become 6 and give 4 angles. Fewer than 2 nodes gives a negative
		// array size, which the catch below turns into -1.
		double[] angles1=new double[v1_tmp.length/node_Dimension-2];
		double[] angles2=new double[v1_tmp.length/node_Dimension-2];
		 
		for(int i=0;i<angles1.length;i++)
		{
			double[] direction1=new double[node_Dimension];
			double[] direction2=new double[node_Dimension];
			for(int j=0;j<direction1.length;j++)
			{
				direction1[j]=v1_tmp[(i+1)*node_Dimension+j]-v1_tmp[i*node_Dimension+j];
				direction2[j]=v1_tmp[(i+2)*node_Dimension+j]-v1_tmp[(i+1)*node_Dimension+j];
			}
			// The lengths below start as sums of squares. The cubic then replaces them, e.g. a
			// squared length of 1 becomes 0.1518-0.6542+1.3268+0.1852 = 1.0096.
			double directions_product=0;
			double direction1_length=0;
			double direction2_length=0;
			for(int j=0;j<direction1.length;j++)
			{
				directions_product+=direction1[j]*direction2[j];
				direction1_length+=Math.pow(direction1[j],2);
				direction2_length+=Math.pow(direction2[j],2);
			}
			
			// polynomial approximation of the square root
			if(direction1_length!=0)
				direction1_length=0.1518*direction1_length*direction1_length*direction1_length-0.6542*direction1_length*direction1_length+1.3268*direction1_length+0.1852;
			if(direction2_length!=0)
				direction2_length=0.1518*direction2_length*direction2_length*direction2_length-0.6542*direction2_length*direction2_length+1.3268*direction2_length+0.1852;
			//Cross Product
           double scalare_product=0;
           if(node_Dimension==2)
           {
        	   scalare_product+=direction2[0]*direction1[1];
        	   scalare_product+=direction2[1]*-direction1[0];
           }
       
					 // A zero-length step gives 1 and equal approximated lengths give -1;
					 // otherwise the value is the dot product over the product of the two lengths.
					 if((direction1_length*direction2_length)==0)angles1[i]=1;
					 else if(direction1_length==direction2_length)angles1[i]=-1;
					 else{
		 		 		angles1[i]=directions_product/(direction1_length*direction2_length);}
			
		}
	
		
		for(int i=0;i<angles2.length;i++)
		{
			double[] direction1=new double[node_Dimension];
			double[] direction2=new double[node_Dimension];
			for(int j=0;j<direction1.length;j++)
			{
				direction1[j]=v2_tmp[(i+1)*node_Dimension+j]-v2_tmp[i*node_Dimension+j];
				direction2[j]=v2_tmp[(i+2)*node_Dimension+j]-v2_tmp[(i+1)*node_Dimension+j];
			}
			double directions_product=0;
			double direction1_length=0;
			double direction2_length=0;
			for(int j=0;j<direction1.length;j++)
			{
				directions_product+=direction1[j]*direction2[j];
				direction1_length+=Math.pow(direction1[j],2);
				direction2_length+=Math.pow(direction2[j],2);
			}
			
			// polynomial approximation of the square root
			if(direction1_length!=0)
				 direction1_length=0.1518*direction1_length*direction1_length*direction1_length-0.6542*direction1_length*direction1_length+1.3268*direction1_length+0.1852;
			if(direction2_length!=0)
				direction2_length=0.1518*direction2_length*direction2_length*direction2_length-0.6542*direction2_length*direction2_length+1.3268*direction2_length+0.1852;
				
    //Cross Product
			double scalare_product=0;
		if(node_Dimension==2)
		{
			    scalare_product+=direction2[0]*direction1[1];
				scalare_product+=direction2[1]*-direction1[0];
		}
       
			 if((direction1_length*direction2_length)==0)angles2[i]=1;
			 else if(direction1_length==direction2_length)angles2[i]=-1;
			 else{
				angles2[i]=directions_product/(direction1_length*direction2_length);}
		}
		double distance=0;
		for(int i=0;i<angles1.length;i++)
		{
				distance+=Math.abs(angles1[i]-angles2[i]);
		}
		return distance;
		}catch(Exception e){e.printStackTrace();return -1;}
	}

	// simple summation
	public static double sum(double[] input)
	{
		double sum = 0;
		if(input==null)return sum;
		for (int i = 0; i < input.length; i++)
		{
			sum += input[i];
		}
		return sum;
	}

	/**
	 * Example: range 0..10, value 5, target 100..200 gives 150. For a zero-width source range the
	 * returned min is used as the fraction.
	 */
	public static double linearScale(double min, double max, double value,double target_min,double target_max) {
		double scaled=linearScale(min,max,value);
		double target=target_min+(target_max-target_min)*scaled;
		
		return target;
	}

	/**
	 * Mirrors within the range, e.g. min 0, max 10, value 3 gives 7.
	 */
	public static double reverseValue(double min, double max, double value) {
		return max-(value-min);
	}

	/**
	 * Scales in place; each row is read to the first row's length.
	 */
	public static void linearScale(double[][] matrix, double min, double max)
	{
		for (int x = 0; x < matrix.length; x++)
		{
			for (int y = 0; y < matrix[0].length; y++)
			{
				matrix[x][y] = linearScale(min, max, matrix[x][y]);

			}
		}
	}

	/** applies a simple linear interpolation,with input in [min..max] 
	 *  linearly "scales "to [0..1]
	 * @param min
	 * @param max
	 * @param value
	 * @return linear scaled value [0..1]
	 */
	public static double linearScale(double min, double max, double value) {
		// A zero-width range returns min itself, not a value in 0..1. Clamping runs before the
		// swap.
		if(max-min==0)return min;
		if (value < min) value = min;
		if (value > max) value = max;
		if(min>max){double safe=min;min=max;max=safe;}//swap if necessary
		// Example: min 2, max 6, value 5 gives 3/4 = 0.75.
		return (value - min) / (max - min);
	}

	/**
	 * Multiplies in place; the column count is taken from the first row.
	 */
	public static void multiplyMatrix(double[][] matrix, double factor)
	{
		for (int x = 0; x < matrix[0].length; x++)
		{
			for (int y = 0; y < matrix.length; y++)
			{
				matrix[y][x] *= factor;

			}
		}
	}

	public static int quantizeLength(int length, int offset, int quantum)
	{
		// Rounds offset+length to the nearest multiple of quantum, rounding ties down, then
		// removes the offset. E.g. offset 3, length 10, quantum 5: 13 rounds to 15, result 12.
		int left=(int) ((Math.floor(((double) (offset + length) ) / (double) quantum)) * quantum);
		int right=left+quantum;
		int q;
		if (offset+length <= (left+right)/2)q=left;
		else q = right;
		q-=offset;
		return q;
	}
	

	public static double[] getUniformHistogram(int nBins)
	{
		// normalize histogram
		double[] uh = new double[nBins];
		// Each bin gets 1/nBins, e.g. 4 bins give 0.25 each.
		for (int i = 0; i < nBins; i++) uh[i] = 1.0f / (double) nBins;
		return uh;
	}

	public static double getQuantileFromUnsortedArray(double[] unsorted_array, double q)
	{
		int length=unsorted_array.length;
		// Copies before sorting so the caller's array keeps its order.
		double[] sorted_array=new double[length];
		for(int i=0;i<length;i++)
		{
			sorted_array[i]=unsorted_array[i];
		}
		Arrays.sort(sorted_array);
		// Index is floor(q*n), clamped to the array. E.g. n 10, q 0.5 gives index 5; q 1 is
		// clamped to 9. An empty array throws.
		int q_index=(int)(q*(double)(length));
		if (q_index<0) q_index=0;
		if (q_index>length-1) q_index=length-1;
		return sorted_array[q_index];
	}

	public static double getQuantileFromSortedArray(double[] sorted_array, double q)
	{
		int length=sorted_array.length;
		int q_index=(int)(q*(double)(length));
		if (q_index<0) q_index=0;
		if (q_index>length-1) q_index=length-1;
		return sorted_array[q_index];
	}
	
	/**
	 * get a dim*dim float matrix filled with NaN
	 * @param dim
	 * @return
	 */
	public static float[][] getNaNFloatArray(int dim)
	{
		float[][] ga = new float[dim][];
		for (int x = 0; x < dim; x++)
		{
			ga[x] = new float[dim];
			for (int y = 0; y < dim; y++)
			{
				ga[x][y] = Float.NaN;
			}
		}
		return ga;
	}

	/**
	 * get a dim*dim float zero matrix
	 * @param dim
	 * @return
	 */
	public static float[][] getZeroFloatArray(int dim)
	{
		float[][] ga = new float[dim][];
		for (int x = 0; x < dim; x++)
		{
			ga[x] = new float[dim];
			for (int y = 0; y < dim; y++)
			{
				ga[x][y] = 0;
			}
		}
		return ga;
	}

	/**
	 * get a dim*dim int zero matrix
	 * @param dim
	 * @return
	 */
	public static int[][] getZeroIntArray(int dim)
	{
		int[][] ga = new int[dim][];
		for (int x = 0; x < dim; x++)
		{
			ga[x] = new int[dim];
			for (int y = 0; y < dim; y++)
			{
				ga[x][y] = 0;
			}
		}
		return ga;
	}

	/**
	 * downsample the array to the given length
	 */
	public static float[] sampleArray(float[] array, int length)
	{
		if (array == null || length >= array.length)
		{
			System.err.println("sampleArray: bad input");
			return null;
		}
		float[] sampledArray = new float[length];
		// Only downsamples; length must be below the array length. E.g. 10 values into 4 give step
		// 2.5 and indices 0, 3, 5, 8.
		float step = (float) array.length / length;
		for (int i = 0; i < length; i++)
		{
			int i_sample = Math.round(i * step);
			if (i_sample >= array.length) i_sample = array.length - 1;
			sampledArray[i] = array[i_sample];
		}
		return sampledArray;
	}

	public static void printArray(float[] array)
	{
		System.out.println("-array len=" + array.length);
		for (int i = 0; i < array.length; i++)
		{
			System.out.print(array[i] + ",");
		}
		System.out.println();
	}

	public static void printArray(double[] array)
	{
		System.out.println("-array len=" + array.length);
		for (int i = 0; i < array.length; i++)
		{
			System.out.print(array[i] + ",");
		}
		System.out.println();
	}
	
	/**
	 * utility function to verify that a given integer is included in a vector of integers
	 * @param vectorOfIntegers
	 * @param integer
	 * @return true if it was found
	 */
	public static boolean isIntegerPresent(Vector<Integer> vectorOfIntegers,int integer)
	{
		for(int i=0;i<vectorOfIntegers.size();i++)
		{
			if(vectorOfIntegers.get(i).intValue()==integer)return true;
		}
		return false;
	}
	
	/**
	 * utility function to verify that a given integer is included in an array of integers
	 * @param iarray
	 * @param integer
	 * @return true if it was found
	 */
	public static boolean isIntegerPresent(int[] iarray,int integer)
	{
		for(int i=0;i<iarray.length;i++)
		{
			if(iarray[i]==integer)return true;
		}
		return false;
	}	
	
	public static int[] getClassList(int start,int end)
	{
		int[] list=null;
		// Inclusive range, e.g. 3..5 gives [3,4,5]. Returns null when end is below start.
		if(end<start)return list;
		list=new int[end-start+1];
		for(int i=start;i<=end;i++)
		{
			list[i-start]=i;
		}
		return list;
	}
	
	public static boolean isEpsilonNeighborPresent(Vector<Double> vectorOfDoubles,double value,double epsilon)
	{
		if(vectorOfDoubles==null)return false;
		for(int i=0;i<vectorOfDoubles.size();i++)
		{
			double currentValue=vectorOfDoubles.get(i);
			if(Math.abs(currentValue-value)<=epsilon)return true;
		}
		return false;
	}
	
	public static boolean isEpsilonNeighborPresent(Vector<double[]> vectorOfDoubles,double[] value,double epsilon)
	{
		if(vectorOfDoubles==null)return false;
		for(int i=0;i<vectorOfDoubles.size();i++)
		{
			double[] currentValue=vectorOfDoubles.get(i);
			// Only the first two components are compared; both arrays need at least two.
			if((Math.abs(currentValue[0]-value[0])<=epsilon)&&(Math.abs(currentValue[1]-value[1])<=epsilon))return true;
		}
		return false;
	}
	
	public static double[] scaleVector(double[] input,int start,int end,double scale,boolean normalize,int lpnorm)
	{
		//get sum for normalization
		double norm_scale=1;
		if(normalize)
		{
			norm_scale=0;
			// The norm covers only the inclusive slice start..end. E.g. [3,4] with lpnorm 2 and
			// scale 1 gives [0.6,0.8]. An all-zero slice divides by 0.
			for(int i=start;i<=end;i++)
			{
				norm_scale+=Math.abs(Math.pow(input[i],lpnorm));
				
			}
			norm_scale=Math.pow(norm_scale,(1/(double)lpnorm));
		}
		
		double[] vector=new double[end-start+1];
		
		for(int i=start;i<=end;i++)
		{
			vector[i-start]=scale*input[i]/norm_scale;
		}
		return vector;
	}
	
	/**
	 * assigns each id to a histogram bin based on its value
	 * @param hmvalues value per id
	 * @param numBins histogram size
	 * @param min min of values
	 * @param max max of values
	 * @return
	 */
	public static ArrayList<Collection<Integer>> getHistogramDistribution(HashMap<Integer,Double> hmvalues,int numBins, double min, double max) {
		// Null or empty input returns an empty list, not null, and no bins are created.
		if(hmvalues==null){System.err.println(" getHistogramAufteilung: error null values");return new ArrayList<Collection<Integer>>();}
		if(hmvalues.isEmpty()){System.err.println(" getHistogramAufteilung: error emp;ty values");return new ArrayList<Collection<Integer>>();}
		Set<Integer> keys = hmvalues.keySet();

		ArrayList<Collection<Integer>> res=new ArrayList<Collection<Integer>>();
		// initialise histogram
		for (int bindex = 0; bindex < numBins; bindex++)
		{
		res.add(new HashSet<Integer>());
		}
		
		Iterator<Integer> iterator=keys.iterator();
		while(iterator.hasNext())
		{
			Integer id=iterator.next();
			double val=hmvalues.get(id);
			double norm_value = MathTools.linearScale(min, max,val);
			// Unlike getHistogram this multiplies by numBins, not numBins-1, so the top values
			// round past the end and are clamped. E.g. 10 bins and 0.96 give round(9.6) = 10,
			// stored in bin 9.
			int pos = (int) Math.round(norm_value*numBins);
			if (pos < 0)pos = 0;
			if (pos >= numBins)pos = numBins - 1;
			Collection<Integer> idsorig = res.get(pos);
			idsorig.add(id);
			res.set(pos, idsorig);
		}
		return res;
	}
	
	/**
	 * determine histrogram values for given distribution, taking for each bin the value of the last id found in hmvalues
	 * @param hmvalues hashmap with values
	 * @param histaufteilung given distribution
	 */
	public static double[] getHistValuesFromDistribution(HashMap<Integer,Double> hmvalues,ArrayList<Collection<Integer>> histaufteilung) {
		if(histaufteilung==null){return null;}
		if(histaufteilung.isEmpty()){return null;}
		double[] res=new double[histaufteilung.size()];
		
		for(int i=0;i<histaufteilung.size();i++)
		{
			Collection<Integer> ids=histaufteilung.get(i);
			Iterator<Integer> iterator=ids.iterator();
			while(iterator.hasNext())
			{
				Integer id=iterator.next();
				// When several ids of a bin are present, the last one in iteration order wins.
				// Bins with no known id stay 0.
				if(hmvalues.containsKey(id))
					res[i]=hmvalues.get(id);
			}
		}
			return res;
	}
	
	/**
	 * returns the size of each bin of the given histogram
	 * @param hm
	 */
	public static double[] getIdSizesForHistogram(ArrayList<Collection<Integer>> hm) {
		// Null or empty input returns null; null bins count as 0.
		if(hm==null){return null;}
		if(hm.isEmpty()){return null;}
		double[] res=new double[hm.size()];
		for(int i=0;i<res.length;i++)
		{
			if(hm.get(i)==null)res[i]=0;
			else
			res[i]=hm.get(i).size();
		}
		return res;
	}

	/**
	 * little helper method to generate float array given a double array
	 * @param fData data to convert
	 * @return converted data
	 */
	public static float[][] doubleToFloatArray(double[][] fData)
	{
		float[][] data = new float[fData.length][fData[0].length];
		for (int i = 0; i < fData.length; i++)
		{
			for (int j = 0; j < fData[0].length; j++)
			{
				data[i][j] = (float) fData[i][j];
			}
		}
		return data;
	}
	
	/**
	 * normalize all elements in the matrix between 0..1
	 * @param data matrix
	 * @param min  min value
	 * @param max max value
	 * @return normalized matrix
	 */
	public static double[][] normalizeMatrix(double[][] data, double min, double max)
	{
		// Modifies the given matrix in place and returns the same array.
		for (int i = 0; i < data.length; i++)
		{
			for (int j = 0; j < data[0].length; j++)
			{
				data[i][j] = MathTools.linearScale(min, max, data[i][j]);
			}
		}
		return data;
	}
	
	/** get maximum of matrix
	 * @param cellValues matrix
	 * @return maximum number (double)
	 */
	public static Number getMax(Number[][] cellValues)
	{
		if(cellValues==null)return null;
		// Skips null, NaN and infinite cells. Returns -Double.MAX_VALUE when none qualify. Every
		// row is read to the first row's length.
		Number maxi=-Double.MAX_VALUE;
		for(int i=0;i<cellValues.length;i++)
		{
			for(int j=0;j<cellValues[0].length;j++)
			{
				if(cellValues[i][j]!=null&&!Double.isNaN(cellValues[i][j].doubleValue())&&!Double.isInfinite(cellValues[i][j].doubleValue())&&cellValues[i][j].doubleValue()>maxi.doubleValue())maxi=cellValues[i][j];
			}
		}
		return maxi;
	}
	
	/** get maximum of vector
	 * @param cellValues vector
	 * @return maximum number (double)
	 */
	public static Number getMax(Number[] cellValues)
	{
		if(cellValues==null)return null;
		Number maxi=-Double.MAX_VALUE;
		for(int i=0;i<cellValues.length;i++)
		{	
		if(cellValues[i]!=null&&!Double.isNaN(cellValues[i].doubleValue())&&!Double.isInfinite(cellValues[i].doubleValue())&&cellValues[i].doubleValue()>maxi.doubleValue())maxi=cellValues[i];
		}
		return maxi;
	}
	
	/** get minimum of vector
	 * @param cellValues vector
	 * @return minimum number (double)
	 */
	public static Number getMin(Number[] cellValues)
	{
		if(cellValues==null)return null;
		// Returns Double.MAX_VALUE when no finite non-null value is present.
		Number maxi=Double.MAX_VALUE;
		for(int i=0;i<cellValues.length;i++)
		{
			if(cellValues[i]!=null&&!Double.isNaN(cellValues[i].doubleValue())&&!Double.isInfinite(cellValues[i].doubleValue())&&cellValues[i].doubleValue()<maxi.doubleValue())maxi=cellValues[i];
		}
		return maxi;
	}

	/** get minimum of matrix
	 * @param cellValues matrix
	 * @return minimum number (double)
	 */
	public static Number getMin(Number[][] cellValues)
	{
		if(cellValues==null)return null;
		// Same rules as getMin(Number[]), with every row read to the first row's length.
		Number mini=Double.MAX_VALUE;
	
			for(int i=0;i<cellValues.length;i++)
			{
				for(int j=0;j<cellValues[0].length;j++)
				{
				if(cellValues[i][j]!=null&&!Double.isNaN(cellValues[i][j].doubleValue())&&!Double.isInfinite(cellValues[i][j].doubleValue())&&cellValues[i][j].doubleValue()<mini.doubleValue())mini=cellValues[i][j];
				}
			}
			return mini;
		}

	/** flip the rows of the matrix
	 * @param densitygridvalues matrix
	 * @return vertically flipped copy
	 */
	public static float[][] flipVertical(float[][] densitygridvalues)
	{
			// Returns a new array; rows are assumed as long as the first row.
			float[][] result =new float [densitygridvalues.length][densitygridvalues[0].length]; 
			for(int i=0;i<densitygridvalues.length;i++)
			{
				for(int j=0;j<densitygridvalues[0].length;j++)
				{
				result[i][j]=densitygridvalues[densitygridvalues.length-i-1][j];
				}
			}
			return result;
		}
	
	/** flip the columns of the matrix
	 * @param densitygridvalues matrix
	 * @return horizontally flipped copy
	 */
	public static float[][] flipHorizontal(float[][] densitygridvalues)
	{
			float[][] result =new float [densitygridvalues.length][densitygridvalues[0].length]; 
			for(int i=0;i<densitygridvalues.length;i++)
			{
				for(int j=0;j<densitygridvalues[0].length;j++)
				{
				result[i][j]=densitygridvalues[i][densitygridvalues[0].length-j-1];
				}
			}
			return result;
		}

	public static float[][] transpose(float[][] densitygridvalues)
	{
			// A 2x3 input gives a 3x2 result; rows are assumed as long as the first row.
			float[][] result =new float [densitygridvalues[0].length][densitygridvalues.length]; 
			for(int i=0;i<densitygridvalues.length;i++)
			{
				for(int j=0;j<densitygridvalues[0].length;j++)
				{
				result[j][i]=densitygridvalues[i][j];
				}
			}
			return result;
		}

	public static Number[][] getNumberTablefromDouble(double[] indegreedistribution)
	{
		// Builds a one-row table of boxed Double values.
		Number[][] res=new Number[1][indegreedistribution.length];
		for(int i=0;i<indegreedistribution.length;i++)
		{
			res[0][i]=indegreedistribution[i];
		}
		return res;
	}

	public static Number[][] getNumberTablefromDouble(double[][] values) 
	{
		Number[][] res=new Number[values.length][values[0].length];
		for(int j=0;j<values.length;j++)
		{
			for(int i=0;i<values[j].length;i++)
			{
				res[j][i]=values[j][i];
			}
		}
		return res;
	}

}
