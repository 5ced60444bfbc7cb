package belviMex;

import java.awt.Color;
import java.util.ArrayList;

public class SOMCellInfo {
	public int nObj = 0;
	public ArrayList<Integer> oIds = null;
	public double[] neuronFV = null; //neuron features
	public int protoId = 0; //best matching unit or prototype
	public Color cellColor = null;
	public double[] distances = null; //only with Minkowski/Euclidian p=2: 0 = top, 1 = left, 2 = bottom, 3=right, 4= top left, 5 = top right, 6 = bottom left, 7 = bottom right
	/**
	 * These stay NaN unless the cell has more than one object and at least one non-prototype
	 * object with features.
	 */
	public double maxDistToPrototype = Double.NaN;
	public double aveDistToPrototype = Double.NaN;
	
	public SOMCellInfo() {
	}
}
