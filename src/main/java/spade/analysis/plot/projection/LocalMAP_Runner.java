/*
 * Reuses the PaCMAP script generation: the overridden type name selects pacmap.LocalMAP and names
 * the files, and the two hooks add a low_dist_thres line and keyword to the script.
 */
package spade.analysis.plot.projection;

/**
 * Running the LocalMAP algorithm
 */

public class LocalMAP_Runner extends PaCMAP_Runner {
	
	public double low_dist_thres = 10;
	
	
	public double getLow_dist_thres() {
		return low_dist_thres;
	}

	public void setLow_dist_thres(float low_dist_thres) {
		this.low_dist_thres = low_dist_thres;
	}

	@Override
	protected String getMethodSpecificString1() {
		return "low_dist_thres="+low_dist_thres;
	}
	
	@Override
	protected String getMethodSpecificString2() {
		// Passes the Python variable assigned by getMethodSpecificString1, so both hooks must stay
		// in step.
		return ", low_dist_thres=low_dist_thres";
	}
	
	@Override
	public String getProjectionTypeName() {
		return "LocalMAP";
	}

}
