/*
 * Holds the OPTICS state of one input object: a processed flag, its reachability and its core
 * distance, both starting at positive infinity. Ordering follows reachability, while equality
 * follows the wrapped object, so two wrappers of equal inputs are equal whatever their distances.
 */
package it.welbevex.di.sax.optics;

/**
 * Data wrapper for the clustering algorithms.
 */
public class ClusterObject <T> implements Comparable<ClusterObject<T>> {

	protected boolean processed;
	protected double reachabilityDistance;
	protected double coreDistance;
	protected T originalObject;
	
	public ClusterObject(T originalObject) {
		this.originalObject = originalObject;
		processed = false;
		reachabilityDistance = Double.POSITIVE_INFINITY;
		coreDistance = Double.POSITIVE_INFINITY;
	}
	
	
	public double getCoreDistance() {
		return coreDistance;
	}

	public void setCoreDistance(double coreDistance) {
		this.coreDistance = coreDistance;
	}

	/**
	 * @return the originalObject
	 */
	public T getOriginalObject() {
		return originalObject;
	}

	/**
	 * @param originalObject the originalObject to set
	 */
	public void setOriginalObject(T originalObject) {
		this.originalObject = originalObject;
	}

	/**
	 * @return the processed
	 */
	public boolean isProcessed() {
		return processed;
	}

	/**
	 * @param processed the processed to set
	 */
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * @return the reachabilityDistance
	 */
	public double getReachabilityDistance() {
		return reachabilityDistance;
	}

	/**
	 * @param reachabilityDistance the reachabilityDistance to set
	 */
	public void setReachabilityDistance(double reachabilityDistance) {
		this.reachabilityDistance = reachabilityDistance;
	}

	/**
	 * Double.compareTo gives a total order, so positive infinity sorts after every finite
	 * reachability and NaN sorts after infinity.
	 */
	public int compareTo(ClusterObject o) {
		return new Double(reachabilityDistance).compareTo(new Double(o.getReachabilityDistance()));
	}
	
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof ClusterObject) {
				ClusterObject co = (ClusterObject)o;
				// With no wrapped object, equality falls back to identity.
				if (originalObject != null) {
					return originalObject.equals(co.getOriginalObject());
				}
				else {
					return super.equals(o);
				}
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public String toString() {
		// Prints the reachability first, such as 1.4 followed by a dash and the wrapped object's
		// text; the wrapped object must not be null here.
		return reachabilityDistance + " - " + originalObject.toString();
	}
	

}
