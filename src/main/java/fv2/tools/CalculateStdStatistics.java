package fv2.tools;

import fv2.model.CalculatedValues;
import fv2.model.DataModel;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This Class providing Static Methods for calculating standard statistics (mean,
 * maximum, minimum, deviation) for the given DataModel saving them as
 * CalculatedValues.
 * 
 *
 */

public class CalculateStdStatistics {

	/**
	 * Calculates Standard Statistics for given Feature in DataModel
	 * @param model 
	 * @param fvname featurename
	 */
	public static void calculateStatistics(DataModel model, String fvname) {
		// Each step reads the feature values itself, so the three calls do not depend on one
		// another's results.
		calcMinAndMax(model,fvname);
		calcAvgAndSum(model,fvname);
		calcVariance(model,fvname);
		
	}
	/**
	 * Calculates Standard Statistics for all Features in DataModel
	 * @param model 
	 */
	public static void calculateStatistics(DataModel model) {
		calcMinAndMax(model);
		calcAvgAndSum(model);
		calcVariance(model);
		
	}
	/**
	 * Calculates Maximum and Minimum for given Feature in DataModel
	 * @param model
	 * @param fvname
	 */
	public static void calcMinAndMax(DataModel model, String fvname) {
		// sorted values: last is the maximum, first the minimum
			Vector<Double> features = (Vector) model.getFeatureValues(fvname, true);
			// An empty value list makes lastElement throw NoSuchElementException, so no MIN or MAX
			// is stored.
			model.setValue(CalculatedValues.MAX, model.getFeatureIndex(fvname), features.lastElement());
			model.setValue(CalculatedValues.MIN, model.getFeatureIndex(fvname), features.firstElement());
		
	}
	/**
	 * Calculates Maximum and Minimum for all Features in DataModel
	 * @param model
	 */
	public static void calcMinAndMax(DataModel model) {
		ArrayList<String> names = model.getFeaturenames();
		for(int i = 0; i<names.size();i++){
			calcMinAndMax(model,names.get(i));
		}
		
	}
	/**
	 * Calculates Average and Sum of all given Features in DataModel
	 * @param model
	 * @param fvname
	 */
	public static void calcAvgAndSum(DataModel model, String fvname) {
		Vector<Double> features = (Vector) model.getFeatureValues(fvname, false);
		double sum  = 0.0;
		for(int i=0;i<features.size();i++){
			sum+=features.get(i);
		}
		// SUM is stored before the same variable is reused for the average.
		model.setValue(CalculatedValues.SUM, model.getFeatureIndex(fvname), sum);
		// An empty list gives 0.0/0.0, so NaN is stored as AVG.
		sum = sum/(double)features.size();
		model.setValue(CalculatedValues.AVG, model.getFeatureIndex(fvname), sum);
		
	}
	/**
	 * Calculates Average and Sum for all Features in DataModel
	 * @param model
	 */
	public static void calcAvgAndSum(DataModel model) {
		ArrayList<String> names = model.getFeaturenames();
		for(int i = 0 ; i< names.size(); i++){
			calcAvgAndSum(model,names.get(i));
		}
		
	}
	/**
	 * Calculate Variance, Expectation and Deviation for given Feature in DataModel
	 * @param model
	 * @param fvname
	 */
	public static void calcVariance(DataModel model, String fvname) {
		int index = model.getFeatureIndex(fvname);
		Vector<Double> features = (Vector) model.getFeatureValues(fvname,false);
		// Each value gets weight 1/n, which gives the population variance (divide by n, not n-1).
		// For 2 and 4: expectation 3, variance (1+1)/2 = 1, deviation 1. On an empty list p is
		// infinite, but the loops never run, so all three results stay 0.0.
		double p = 1.0/(features.size());
		
		double expectation = 0.0;
		for(int i = 0; i<features.size();i++){
			// This is computed as a weighted sum, apart from AVG, so it can differ from AVG in the
			// last bits.
			expectation+= features.get(i)*p;
		}
		double variance = 0.0;
		for(int i = 0; i<features.size();i++){
			variance+=(features.get(i)-expectation)*(features.get(i)-expectation)*p;
		}
		double stddeviation = Math.sqrt(variance);
		model.setValue(CalculatedValues.EXPECTATION, index, expectation);
		model.setValue(CalculatedValues.VARIANCE, index, variance);
		model.setValue(CalculatedValues.STDDEVIATION, index, stddeviation);
	}
	/**
	 * Calculates Variance, Expectation and Deviation for all Features in DataModel
	 * @param model
	 */
	public static void calcVariance(DataModel model) {
		ArrayList<String> names = model.getFeaturenames();
		for(int i = 0 ; i< names.size(); i++){
			calcVariance(model,names.get(i));
		}
	}

}
