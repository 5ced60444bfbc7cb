package eltator.tools;

import gov.nasa.worldwind.view.orbit.BasicOrbitView;

// Extended BasicOrbitView Class to make FarDistance and NearDistance available to public

public class FarNear  extends BasicOrbitView {
	
	/**
	 * The overrides below store the clip distances directly. The compute methods return them as
	 * stored rather than recalculating them.
	 */
	public FarNear () {
		super();
	}

	// Set FarClipDistance
	@Override
	public void setFarClipDistance(double distance) {
		farClipDistance = distance;
	}
	
	// Set NearClipDistance
	@Override
	public void setNearClipDistance(double distance) {
		nearClipDistance = distance;
	}
	
	// Overwrite Method to get FarClipDistance
	@Override
	protected double computeFarClipDistance() {
		return farClipDistance;
	}
	
	// Overwrite Method to get NearClipDistance
	@Override
	protected double computeNearClipDistance() {
		return nearClipDistance;
	}

}
