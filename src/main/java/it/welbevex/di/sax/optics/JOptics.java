/*
 * Builds an OPTICS cluster ordering and emits each ClusterObject to the registered listeners once
 * it is finished. optics wraps the inputs in a map keyed by input and seeds a pass from each
 * unprocessed object. A seed with a finite core distance has its neighbors queued through
 * updateQueue. pq is then drained, and each removed object is emitted and, if it is itself a core
 * object, queues its own neighbors. dm supplies every neighbor search and distance.
 */
package it.welbevex.di.sax.optics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JOptics <T> {
	
	private static Logger log = Logger.getLogger(JOptics.class);
	
	protected double infinity = Double.POSITIVE_INFINITY;

	DistanceMeter<T> dm;
	
	BinaryHeap pq;
	
	Vector<ClusterListener> listeners;
	
	public JOptics(DistanceMeter<T> dm) {
		pq = new BinaryHeap();
		listeners = new Vector<ClusterListener>();
		this.dm = dm;		
	}
	
	public void optics(Collection<T> objects, double eps, int minPts) {
		HashMap<T, ClusterObject<T>> cos = new HashMap<T, ClusterObject<T>>();
		log.debug("Creating the ClusterObjects...");
		for (T t: objects) {
			// put returns the previous mapping, so a non-null result means an equal input appeared
			// earlier. A message goes to standard error, and the later wrapper replaces the
			// earlier one.
			ClusterObject<T> r = cos.put(t, new ClusterObject<T>(t));
			if (r != null) {
				System.err.println("uff");
			}
		}
		log.debug("Starting the OPTICS visit");
		for (T t:objects) {
			log.info(t.toString() + ": Visiting the object");
			ClusterObject current = cos.get(t);
			log.info("Retrieving its ClusterObject");
			if (!current.isProcessed()) {
				Collection<T> neighbors = dm.neighbors(t, objects, eps);
				current.setProcessed(true);
				current.setReachabilityDistance(infinity);
				current.setCoreDistance(coreDistance(t, neighbors, eps, minPts));
				fireClusterObjectEmission(current);
				if (current.getCoreDistance() < infinity) {
					updateQueue(neighbors, current, cos);
					while (!pq.isEmpty()) {
						ClusterObject<T> next = (ClusterObject<T>) pq.remove();
						// Marking happens on removal, so objects still queued can have their
						// reachability lowered through decrease.
						next.setProcessed(true);
						Collection<T> currentNeighbors = dm.neighbors(next.getOriginalObject(), objects, eps);
						next.setCoreDistance(coreDistance(next.getOriginalObject(), currentNeighbors, eps, minPts));
						fireClusterObjectEmission(next);
						if (next.getCoreDistance() < infinity) {
							updateQueue(currentNeighbors, next, cos);
						}
					}
				}
			}
		}		
	}
	
	public void expandClusterOrder(Collection<ClusterObject> objects, double eps, int minPts, ClusterObject current) {
		
	}
	
	public void addClusterListener(ClusterListener cl) {
		listeners.add(cl);
	}
	
	public void removeClusterListener(ClusterListener cl) {
		listeners.remove(cl);
	}
	
	protected void fireClusterObjectEmission(ClusterObject o) {
		Iterator<ClusterListener> i = listeners.iterator();
		while (i.hasNext()) {
			i.next().emit(o);
		}
	}

	/**
	 * Below minPts neighbors the object is not a core and gets infinity. Otherwise the element at
	 * index minPts-1 is used, so minPts 3 picks the third, which is the minPts-th nearest only if
	 * dm.neighbors orders by distance.
	 */
	protected double coreDistance(T current, Collection<T> neighbors, double eps, int minPts) {
		if (neighbors.size() < minPts) {
			return infinity;
		}
		else {
			Object [] a = neighbors.toArray();
			T t = (T) a[minPts-1];
			return dm.distance(current, t);
		}
	}
	
	protected void updateQueue(Collection<T> neighbors, ClusterObject<T> current, HashMap<T, ClusterObject<T>> cos) {
		double cDist = current.getCoreDistance();
		for (T t: neighbors) {
			ClusterObject<T> object = cos.get(t);
			if (!object.isProcessed()) {
				// Reachability is the larger of current's core distance and the direct distance. A
				// first value goes in with add, and a strictly smaller later value with decrease.
				double newRDist = Math.max(cDist, dm.distance(current.getOriginalObject(), t));
				if (object.getReachabilityDistance() >= infinity) {
					object.setReachabilityDistance(newRDist);
					log.warn(object.hashCode() + ": Adding to the queue");
					pq.add(object);					
				}
				else {
					if (newRDist < object.getReachabilityDistance()) {
						object.setReachabilityDistance(newRDist);
						log.warn(object.hashCode() + ": Updating the object");
						pq.decrease(object);
					}
				}
			}
		}		
	}

	/**
	 * @return the infinity
	 */
	public double getInfinity() {
		return infinity;
	}

	/**
	 * @param infinity the infinity to set
	 */
	public void setInfinity(double infinity) {
		this.infinity = infinity;
	}

}
