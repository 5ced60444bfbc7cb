package it.welbevex.di.sax.optics;

/**
 * 
 * Ascoltatore che gestisce i punti generati dalla classe optics
 */
public class toSysOutListener implements ClusterListener {

	/* (non-Javadoc)
	 * @see it.welbevex.di.sax.optics.ClusterListener#emit(it.welbevex.di.sax.optics.ClusterObject)
	 */
	public void emit(ClusterObject o) {
		// Prints the reachability and then the object, in visit order.
		System.out.println(o);
	}

}
