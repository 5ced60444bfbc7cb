/*
 * Computes an OPTICS-style cluster ordering over a collection and reports each object to the
 * registered listeners when it is finished. optics wraps every input in a ClusterObject held in a
 * map keyed by the input, so the input's equals and hashCode decide identity. Each unprocessed
 * object seeds a pass. Its core distance comes from coreDistance, and if that is finite,
 * updateQueue hands its unprocessed neighbors to pq. pq is then drained, and each drained object
 * is emitted and expands the queue in turn. dm supplies every neighbor search and distance.
 */
package it.welbevex.di.sax.optics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AnotherOptics <T> {
	
	private static Logger log = Logger.getLogger(AnotherOptics.class);
	
	/**
	 * Threshold for undefined distances. coreDistance returns it, and updateQueue treats any
	 * reachability at or above it as not yet queued, so after setInfinity(10) an object at
	 * reachability 12 would be queued afresh.
	 */
	protected double infinity = Double.POSITIVE_INFINITY;

	DistanceMeter<T> dm;
	
	UpdateQueue pq;
	
	Vector<ClusterListener> listeners;
	
	public AnotherOptics(DistanceMeter<T> dm) {
		pq = new UpdateQueue();
		listeners = new Vector<ClusterListener>();
		this.dm = dm;		
	}
	
	public void optics(Collection<T> objects, double eps, int minPts) {
		HashMap<T, ClusterObject<T>> cos = new HashMap<T, ClusterObject<T>>();
		log.debug("Creating the ClusterObjects...");
		for (T t: objects) {
			cos.put(t, new ClusterObject<T>(t));
		}
		log.debug("Starting the OPTICS visit");
		for (T t:objects) {
			log.debug(t.hashCode() + ": Visiting the object");
			ClusterObject current = cos.get(t);
			log.debug("Retrieving its ClusterObject");
			if (!current.isProcessed()) {
				// The neighbor list is fetched once and used for both the core distance and the
				// queue update. Every element it returns must be a key of cos.
				Collection<T> neighbors = dm.neighbors(t, objects, eps);
				current.setProcessed(true);
				// A seed has no predecessor, so its reachability is reset to infinity before it is
				// emitted.
				current.setReachabilityDistance(infinity);
				current.setCoreDistance(coreDistance(t, neighbors, objects, eps, minPts));
				fireClusterObjectEmission(current);
				if (current.getCoreDistance() < infinity) {
					updateQueue(neighbors, current, cos);
					while (pq.hasNext()) {
						// Objects are marked processed only as they leave the queue, so
						// updateQueue can still lower their reachability until then.
						ClusterObject<T> next = (ClusterObject<T>) pq.next().getObject();
						next.setProcessed(true);
						Collection<T> currentNeighbors = dm.neighbors(next.getOriginalObject(), objects, eps);
						next.setCoreDistance(coreDistance(next.getOriginalObject(), currentNeighbors, objects, eps, minPts));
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
	 * With at least minPts neighbors, the element at position minPts-1 in the collection's order
	 * is used, so minPts 3 and five neighbors gives the distance to the third. This is the
	 * minPts-th nearest only if dm.neighbors orders by distance. With fewer neighbors, the first
	 * neighbor's own neighborhood is searched; if that holds enough objects, the distance from
	 * that neighbor to its minPts-th neighbor is returned, otherwise infinity.
	 */
	protected double coreDistance(T current, Collection<T> neighbors, Collection<T> objects, double eps, int minPts) {
		if (neighbors.size() >= minPts) {
			Object [] a = neighbors.toArray();
			T t = (T) a[minPts-1];
			return dm.distance(current, t);
		}
		else {
			if (neighbors.size() >0 ) {
				Object [] a = neighbors.toArray();
				T next = (T) a[0];
				Collection<T> neibs = dm.neighbors(next, objects, eps);
				if (neibs.size() >= minPts) {
					Object [] a1 = neibs.toArray();
					T nnext = (T) a1[minPts -1];
					return dm.distance(next, nnext);
				}
			}
			return infinity;
		}
	}
	
	protected void updateQueue(Collection<T> neighbors, ClusterObject<T> current, HashMap<T, ClusterObject<T>> cos) {
		double cDist = current.getCoreDistance();
		for (T t: neighbors) {
			ClusterObject<T> object = cos.get(t);
			if (!object.isProcessed()) {
				// Reachability from current is the larger of its core distance and the direct
				// distance: core 1.0 with distance 1.4 gives 1.4, and with distance 0.5 gives 1.0.
				double newRDist = Math.max(cDist, dm.distance(current.getOriginalObject(), t));
				if (object.getReachabilityDistance() >= infinity) {
					object.setReachabilityDistance(newRDist);
					log.debug(object.hashCode() + ": Adding to the queue");
					pq.add(object.getReachabilityDistance(), object, object.originalObject.toString());					
				}
				else {
					// An already queued object is added again only when the new reachability is
					// strictly smaller, keyed by its toString.
					if (newRDist < object.getReachabilityDistance()) {
						object.setReachabilityDistance(newRDist);
						log.debug(object.hashCode() + ": Updating the object");
						pq.add(object.getReachabilityDistance(), object, object.originalObject.toString());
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
