package daltaro;

import daltaro.distance.ManhattanDistance;
import daltaro.sammon.SammonsProjection;

import io.IOUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import model.DataModel;

// testing class, not to be used by other entities
public class Main 
{

	private static final String LOAD_FILE = "d:/workspace/cyvoNix/inputData/comp3.fv2";
	private static final String TEST_FILE = "./data/fv/camera/test.fv2";
	// use featureValue 2 data format
	private static final String SAVE_FILE = "d:/workspace/cyvoNix/inputData/comp3.fv2_out.fv2";

	/**
	 * Min-max scales each feature to 0..1, e.g. 2, 4, 6 become 0, 0.5, 1. A constant feature
	 * becomes all 0; a null value throws on unboxing.
	 */
	public static void normalizeFeatures(DataModel dm) {
		// for all features
		// traverse all features to find minimum and maximum
		// then min-max normalize the feature
		
		for (String feature : dm.getFeaturenames()) {
			// -Double.MAX_VALUE, since Double.MIN_VALUE is the smallest positive value, not the
			// most negative.
			Double minValue = Double.MAX_VALUE,
					maxValue = -Double.MAX_VALUE;
			
			ArrayList<Double> featureValues = dm.getFeatureValues(feature, false);
			
			// find extrema
			for (Double value : featureValues) {
				if (minValue > value) {
					minValue = value;
				}
				
				if (maxValue < value) {
					maxValue = value;
				}
			}
			
			// normalize for all values
			Double difference = maxValue - minValue;
			for (int i = 0; i < featureValues.size(); i++) {
				Double newValue = featureValues.get(i) - minValue;
				if (difference != 0) {
					newValue /= difference;
				}
				featureValues.set(i, newValue);
			}
			
			// push back into DM
			dm.setFeatureValues(feature, featureValues);
		}
	}
	
	/**
	 * Tests data, not to be used in productive code!
	 * @return the data model loaded from the test file
	 */
	public static DataModel testData() {
		// If loading fails the model is returned as it is, possibly empty.
		DataModel dm = new DataModel();
		//try to load the data
        try {
        	// camera test data
			IOUtility.openDataIDataFormat(dm, new File(TEST_FILE));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dm;
	}
	
	public static void main(String args[])
	{
		DataModel dm = new DataModel();
		//try to load the data
        try {
        	// A failed load is only printed; processing goes on with whatever the model holds.
        	IOUtility.openDataIDataFormat(dm, new File(LOAD_FILE));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// normalize feature values
		normalizeFeatures(dm);
		
		//create sammon and call start
		SammonsProjection sp = new SammonsProjection(dm, new ManhattanDistance());
		DataModel dm_output = sp.start(2, 100);
		
		// normalize output image as well
		normalizeFeatures(dm_output);
		try {
			IOUtility.saveDataIDataFormat(dm_output, new File(SAVE_FILE));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
