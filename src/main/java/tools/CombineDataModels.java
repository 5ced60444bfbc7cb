package tools;

import model.DataModel;

public class CombineDataModels {
	
	/**
	 * Combines two datamodels; currently returns the first one unchanged.
	 * @param dm1
	 * @param dm2
	 * @return dm1
	 */
	public static DataModel fuseDataModels(DataModel dm1, DataModel dm2) {
		// The result is the dm1 object itself, so changes to the returned model also change dm1.
		return dm1;
	}
}
