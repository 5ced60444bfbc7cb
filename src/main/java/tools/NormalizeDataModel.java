/*
 * Rescales every feature of a DataModel with one shared linear map, using the smallest minimum and
 * the largest maximum over all features.
 */
package tools;

import java.util.ArrayList;
import java.util.Collections;

import fv2.model.CalculatedValues;
import model.DataModel;

public class NormalizeDataModel {
	
	
	public static void normalizeLinear(DataModel dm)
	{
		// Min and max are recomputed when the first stored maximum is not above the smallest
		// positive double.
		if( !(dm.getValue(CalculatedValues.MAX).get(0)>Double.MIN_VALUE))
		{
			CalculateStdStatistics.calcMinAndMax(dm);
		}
		ArrayList<Double> max_al = dm.getValue(CalculatedValues.MAX);
		Collections.sort(max_al);
		ArrayList<Double> min_al = dm.getValue(CalculatedValues.MIN);
		Collections.sort(min_al);
		double max = max_al.get(max_al.size()-1);
		double min = min_al.get(0);
		// For example, min -2 and max 6 give div 8, so a value of 2 becomes 0.5.
		double div = max - min;
		for(int i = 0;i< dm.getFeatureCount();i++)
		{
			ArrayList<Double> al = dm.getFeatureValues(dm.getFeatureName(i), false);
			for(int j = 0; j< al.size();j++)
			{
				double val = al.get(j);
				val -= min;
				val /=div;
				al.set(j, val);
			}
			dm.setFeatureValues(dm.getFeatureName(i),al);
		}
	}

}
