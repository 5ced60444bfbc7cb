/*
 * Solves once in the constructor for the knot second derivatives m, then evaluates the value,
 * first and second derivative of a segment from y and m. The three evaluators clamp seg through
 * segment and shift t by the clamped distance, so a segment out of range reuses the nearest end
 * cubic. With fewer than three knots m stays all zero and the curve is piecewise linear.
 */
package eltator.spline;

/**
 * Natural cubic spline through y[i] at the integer knots x = i. Segment seg runs from knot seg to
 * knot seg + 1, and t in [0, 1] is the offset inside it. Segments past the ends continue the
 * first or last cubic, so fn(n - 1, 0) is the last knot and fn(n, 0) extrapolates.
 */
public class Spline {

    private final double[] y;
    /** Second derivatives at the knots; zero at both ends. */
    private final double[] m;

    public Spline(double[] y) {
        // The clone keeps later changes to the caller's array from altering the curve.
        this.y = y.clone();
        int n = y.length;
        m = new double[n];
        if (n < 3) {
            return;
        }
        // Tridiagonal system for knots spaced 1 apart: m[i-1] + 4 m[i] + m[i+1] = 6 (y[i+1] - 2 y[i] + y[i-1]).
        double[] c = new double[n];
        double[] d = new double[n];
        // Forward elimination of the tridiagonal system: c and d hold the reduced coefficients,
        // and c[0] = d[0] = 0 because m[0] stays zero.
        for (int i = 1; i < n - 1; i++) {
            double r = 6 * (y[i + 1] - 2 * y[i] + y[i - 1]);
            double den = 4 - c[i - 1];
            c[i] = 1 / den;
            d[i] = (r - d[i - 1]) / den;
        }
        // Back substitution starts at n - 2 because m[n - 1] stays zero.
        for (int i = n - 2; i > 0; i--) {
            m[i] = d[i] - c[i] * m[i + 1];
        }
    }

    public double fn(int seg, double t) {
        if (y.length == 1) {
            return y[0];
        }
        int s = segment(seg);
        // Example with 4 knots: seg 4, t 0.5 gives s = 2 and t = 2.5, which evaluates the last
        // cubic past its end.
        t += seg - s;
        double u = 1 - t;
        return u * y[s] + t * y[s + 1] + ((u * u * u - u) * m[s] + (t * t * t - t) * m[s + 1]) / 6;
    }

    public double fdiffn(int seg, double t) {
        if (y.length == 1) {
            return 0;
        }
        int s = segment(seg);
        t += seg - s;
        double u = 1 - t;
        return y[s + 1] - y[s] + ((1 - 3 * u * u) * m[s] + (3 * t * t - 1) * m[s + 1]) / 6;
    }

    public double fdiff2n(int seg, double t) {
        if (y.length == 1) {
            return 0;
        }
        int s = segment(seg);
        t += seg - s;
        return (1 - t) * m[s] + t * m[s + 1];
    }

    private int segment(int seg) {
        return Math.max(0, Math.min(seg, y.length - 2));
    }
}
