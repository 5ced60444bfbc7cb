/*
 * Generic over the object type, so KMedoids works with any T once a matching DistanceMeter is
 * supplied.
 */
package it.welbevex.di.sax.optics;

import java.util.Collection;

/**
 * Distance between two objects of the clustering, and the eps-neighbourhood of an object.
 */
public interface DistanceMeter <T> {

	public double distance(T o1, T o2);

	/**
	 * The objects of the collection lying within eps of o, the object itself included,
	 * in ascending order of distance (the OPTICS classes read the core distance by position).
	 */
	public Collection<T> neighbors(T o, Collection<T> objects, double eps);
}
