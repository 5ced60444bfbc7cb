package fv2.tools;

import fv2.model.DataModel;

/**
 * This class is meant to offer methods to combine two dataModels.
 *
 */
public class CombineDataModels {
	
	/**
	 * Meant to combine two DataModels; currently returns the first
	 * DataModel unchanged.
	 * @param dm1 DataModel
	 * @param dm2 DataModel
	 * @return dataModel
	 */
	public static DataModel fuseDataModels(DataModel dm1, DataModel dm2){

		// The result is the dm1 object itself, so later changes to it also change dm1. dm2 is
		// never read.
		return dm1;
		
	}

}
