package edu.lorvoza.cs.levy.CG;

/**
 * Used for computing temporal distance between two points. It is expected that the points have
 * at least three coordinates: the first and the second are spatial (X and Y) coordinates, and
 * the third coordinate is the time. The temporal distance is the absolute difference
 * of the times divided by 1000; NaN is returned if the coordinates cannot be accessed.
 */
public class TempDistance extends DistanceMetric {
    @Override
    protected double distance(double[] x, double[] y) {
        // A null point or an array shorter than three elements ends up in the catch and yields
        // NaN. A time difference of 5000 gives 5.0.
        try {
            double t_diff=Math.abs(x[2]-y[2]);
            return t_diff/1000;
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public static void main(String s[]) {
      
    }
}
