package it.welbevex.di.sax.optics;

/**
 * To be implemented to receive <code>ClusterObjects</code> during cluster generation.
 */

public interface ClusterListener {
	
	/**
	 * Called once per object in visit order, after its core distance is set.
	 */
	public void emit(ClusterObject o);
}
