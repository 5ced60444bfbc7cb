/*
 * Computes a convex hull by sorting a copy of the points and building lower and upper chains with
 * a cross-product turn test.
 */
package drametor.util;

import java.util.Arrays;

import javax.vecmath.Point2f;

/**
 * Convex hull of a point set (Andrew's monotone chain).
 */
public class ConvexHullUtil {

	/**
	 * Returns the hull vertices in counter-clockwise order, starting at the lowest x (then y),
	 * without repeating the first one. Points on hull edges are left out.
	 */
	public static Point2f[] extractHull(Point2f[] points) {
		Point2f[] p = points.clone();
		Arrays.sort(p, (a, b) -> a.x != b.x ? Float.compare(a.x, b.x) : Float.compare(a.y, b.y));
		int n = p.length;
		// Fewer than three points come back sorted, duplicates included.
		if (n < 3) return p;
		Point2f[] hull = new Point2f[2 * n];
		int k = 0;
		for (int i = 0; i < n; i++) {				// lower hull
			while (k >= 2 && cross(hull[k-2], hull[k-1], p[i]) <= 0) k--;
			hull[k++] = p[i];
		}
		// t keeps the finished lower chain from being popped.
		for (int i = n - 2, t = k + 1; i >= 0; i--) {	// upper hull
			while (k >= t && cross(hull[k-2], hull[k-1], p[i]) <= 0) k--;
			hull[k++] = p[i];
		}
		return Arrays.copyOf(hull, Math.max(1, k - 1));
	}

	private static float cross(Point2f o, Point2f a, Point2f b) {
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}
}
