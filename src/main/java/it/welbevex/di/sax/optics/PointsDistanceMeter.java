/*
 * Uses Point.distance for the Euclidean distance and answers range queries by scanning every
 * point, then sorting the hits by their distance to o.
 */
package it.welbevex.di.sax.optics;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Euclidean distance between points of the plane.
 */
public class PointsDistanceMeter implements DistanceMeter<Point> {

	public double distance(Point o1, Point o2) {
		return o1.distance(o2);
	}

	public Collection<Point> neighbors(Point o, Collection<Point> objects, double eps) {
		ArrayList<Point> result = new ArrayList<Point>();
		for (Point p: objects) {
			// Using <= includes points at exactly eps, and o itself at distance 0.
			if (distance(o, p) <= eps) {
				result.add(p);
			}
		}
		result.sort(Comparator.comparingDouble(p -> distance(o, p)));
		return result;
	}
}
