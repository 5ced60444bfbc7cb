/*
 * Stores values in a binary tree whose levels split on the key coordinates in turn, 0 to k-1 and
 * then round again. insert and search walk the same path, comparing one coordinate per level.
 * range walks the tree with a distance metric and a margin per coordinate, which prunes subtrees
 * that cannot hold a match. Keys are copied on insert.
 */
package edu.lorvoza.cs.levy.CG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A k-d tree of values keyed by points of k coordinates, with exact search and the range searches
 * by geographic distance (longitude, latitude in degrees; radius in metres) and by temporal
 * distance (the third coordinate; radius in seconds).
 */
public class KDTree<T> {

    /**
     * Length of one degree of arc on a sphere of radius GeoDistance.R_EARTH.
     */
    private static final double METRES_PER_DEGREE = GeoDistance.R_EARTH * Math.PI / 180;

    private class Node {
        final double[] key;
        final T value;
        Node left, right;

        Node(double[] key, T value) {
            this.key = key.clone();
            this.value = value;
        }
    }

    private final int k;
    private Node root;

    public KDTree(int k) {
        this.k = k;
    }

    public void insert(double[] key, T value) throws KeyDuplicateException {
        if (root == null) {
            root = new Node(key, value);
            return;
        }
        Node n = root;
        for (int d = 0; ; d = (d + 1) % k) {
            if (Arrays.equals(n.key, key))
                throw new KeyDuplicateException();
            // Equal coordinates go right, matching search and the right-hand test in range.
            boolean left = key[d] < n.key[d];
            Node next = left ? n.left : n.right;
            if (next == null) {
                if (left) n.left = new Node(key, value);
                else n.right = new Node(key, value);
                return;
            }
            n = next;
        }
    }

    /** @return the value stored under exactly this key, or null */
    public T search(double[] key) {
        Node n = root;
        for (int d = 0; n != null; d = (d + 1) % k) {
            if (Arrays.equals(n.key, key))
                return n.value;
            n = (key[d] < n.key[d]) ? n.left : n.right;
        }
        return null;
    }

    /** @return the values whose keys lie within the given number of metres of the point */
    public List<T> nearestGeo(double[] key, double metres) {
        double[] bound = new double[k];
        Arrays.fill(bound, Double.POSITIVE_INFINITY);
        // Only coordinate 1 is pruned; longitude keeps an infinite margin. k must be at least 2.
        bound[1] = metres / METRES_PER_DEGREE; // a great-circle distance is never below the latitude difference
        List<T> result = new ArrayList<T>();
        range(root, 0, key, new GeoDistance(), metres, bound, result);
        return result;
    }

    /** @return the values whose keys lie within the given number of seconds of the point's time */
    public List<T> nearestTemp(double[] key, double seconds) {
        double[] bound = new double[k];
        Arrays.fill(bound, Double.POSITIVE_INFINITY);
        // Coordinate 2 is pruned with a margin of seconds*1000 key units, while the metric gets
        // seconds as its radius; k must be at least 3.
        bound[2] = seconds * 1000;
        List<T> result = new ArrayList<T>();
        range(root, 0, key, new TempDistance(), seconds, bound, result);
        return result;
    }

    private void range(Node n, int d, double[] key, DistanceMetric metric, double radius, double[] bound, List<T> result) {
        if (n == null)
            return;
        if (metric.distance(key, n.key) <= radius)
            result.add(n.value);
        int next = (d + 1) % k;
        // Left keys are below n.key[d] and right keys are at or above it. A side is visited only
        // if the interval key[d]±bound[d] reaches it, and an infinite margin visits both.
        if (key[d] - bound[d] < n.key[d])
            range(n.left, next, key, metric, radius, bound, result);
        if (key[d] + bound[d] >= n.key[d])
            range(n.right, next, key, metric, radius, bound, result);
    }
}
