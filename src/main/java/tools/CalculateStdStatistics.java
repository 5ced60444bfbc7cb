package tools;

import java.util.ArrayList;
import java.util.Collections;

import fv2.model.CalculatedValues;
import model.DataModel;

/**
 * Computes per-feature statistics and stores them in the model through setValue under the
 * CalculatedValues keys.
 */
public class CalculateStdStatistics {

	/**
	 * Calculates Minimum, Maximum, Average, Sum, Variance for one Feature of a Datamodel.
	 * @param model
	 * @param fvname
	 */
	public static void calculateStatistics(DataModel model, String fvname) {
		calcMinAndMax(model, fvname);
		calcAvgAndSum(model, fvname);
		calcVariance(model, fvname);

	}

	/**
	 * Calculates Minimum, Maximum, Average, Sum, Variance for each Feature of a Datamodel.
	 * @param model
	 */
	public static void calculateStatistics(DataModel model) {
		calcMinAndMax(model);
		calcAvgAndSum(model);
		calcVariance(model);
	}

	/**
	 * Calculates Minimum and Maximum for one Feature of a Datamodel.
	 * Go over the whole datamodel one time for this calculation.
	 * @param model
	 * @param fvname
	 */
	public static void calcMinAndMax(DataModel model, String fvname) {
		// a sorted copy, so the model's own column keeps the order of its entries
		ArrayList<Double> features = new ArrayList<Double>(model.getFeatureValues(fvname, false));
		Collections.sort(features);
		if (features.isEmpty() == false) {
			// MIN and MAX are taken as the first and last elements. This relies on the list being
			// in ascending order.
			model.setValue(CalculatedValues.MIN, model.getFeatureIndex(fvname), features.get(0));
			model.setValue(CalculatedValues.MAX, model.getFeatureIndex(fvname), features.get((features.size()-1)));
		} else {
			// A feature with no values gets NaN for both MIN and MAX.
			model.setValue(CalculatedValues.MIN, model.getFeatureIndex(fvname), Double.NaN);
			model.setValue(CalculatedValues.MAX, model.getFeatureIndex(fvname), Double.NaN);
		}
	}

	/**
	 * Calculates Minimum and Maximum for each Feature of a Datamodel.
	 * @param model
	 */
	public static void calcMinAndMax(DataModel model) {
		//ACHTUNG:
		//bei extrem großen Datenmengen wird die Applikation hier den Dienst versagen, da die getFeatureValue() methode
		//die Werte des Features in je einem ArrayList<Double> speichert! Da bei einer größeren Datenmenge es diesen hier
		//immer wieder aufruft, und dabei jedes mal eine neue ArrayList<Double> erzeugt wird, für jedes Feature, kann
		//es leicht passieren, dass man einen Memory Overflow erzeugt und die VM sich verabschiedet.
		//Genügend Speicher sollte also bei allzu großen Datensets zur Verfügung stehen! (Zumindest als Virtueller Speicher).
		ArrayList<String> names = model.getFeaturenames();
		for (int i=0; i<names.size(); i++) {
			// Each call fetches a new value list for the feature, so memory use grows with the
			// size of each feature.
			calcMinAndMax(model, names.get(i));
		}
	}

	/**
	 * Calculates Average and Sum for one Feature of a Datamodel.
	 * Go over the whole datamodel one time for this calculation.
	 * @param model
	 * @param fvname
	 */
	public static void calcAvgAndSum(DataModel model, String fvname) {
		ArrayList<Double> features = model.getFeatureValues(fvname, false);
		// summe bestimmen:
		double sum=0;
		for (int i=0; i<features.size();i++) {
			sum=sum+features.get(i);
		}
		model.setValue(CalculatedValues.SUM, model.getFeatureIndex(fvname), sum);
		// avg bestimmen:
		sum = sum / features.size();
		model.setValue(CalculatedValues.AVG, model.getFeatureIndex(fvname), sum);
	}

	/**
	 * Calculates Average and Sum for each Feature of a Datamodel.
	 * @param model
	 */
	public static void calcAvgAndSum(DataModel model) {
		ArrayList<String> names = model.getFeaturenames();
		for (int i=0; i<names.size(); i++) {
			calcAvgAndSum(model, names.get(i));
		}
	}

	/**
	 * Calculates the Expectation, Variance and Standard Deviation for one Feature of a Datamodel.
	 * @param model
	 * @param fvname
	 */
	public static void calcVariance(DataModel model, String fvname) {
		int index = model.getFeatureIndex(fvname);
		ArrayList<Double> features = model.getFeatureValues(fvname, false);
		// wir nehmen jedes element als gleichwahrscheinlich an, daher ist jede wahrscheinlichkeit exakt
		// bei allen elementen gleich,
		// und zwar: 1 durch anzahl der elemente. also: 1/n
		// -> p = 1/n
		double p = 1.0/features.size();
		
		double expectation = 0; //wird später summiert
		for (int i=0; i<features.size(); i++) {
			expectation += features.get(i) * p;
		}
		
		//hier wird die eigentliche Varianz bestimmt
		double variance = 0;
		for (int i=0; i<features.size(); i++) {
			variance += (features.get(i) - expectation) * (features.get(i) - expectation) * p;
		}
		
		//standard deviation ./. Standartabweichung
		double stddeviation=Math.sqrt(variance);
		
		
		//speichern der errechneten daten
		model.setValue(CalculatedValues.EXPECTATION, index, expectation);
		model.setValue(CalculatedValues.VARIANCE, index, variance);
		model.setValue(CalculatedValues.STDDEVIATION, index, stddeviation);
	}
	
	/**
	 * Calculates the Expectation, Variance and Standard Deviation for each Feature of a Datamodel.
	 * @param model
	 */
	public static void calcVariance(DataModel model) {
		ArrayList<String> names = model.getFeaturenames();
		for (int i=0; i<names.size(); i++) {
			calcVariance(model, names.get(i));
		}
	}
}
