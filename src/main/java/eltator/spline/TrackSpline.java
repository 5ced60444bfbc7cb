/*
 * Maps a scaled parameter onto a Spline over the sample values: the parameter is divided by blowUp
 * and split into a segment index and a fraction within that segment.
 */
package eltator.spline;

public class TrackSpline {

    private Spline baseSpline;
    private double[] y;
    private int blowUp; // how many interpolations between points

    public TrackSpline(final double[] a_y, final int a_blowUp) {
        y = a_y;
        blowUp = a_blowUp;
        baseSpline = new Spline(y);
    }

    public int maxRange() {
        return y.length * blowUp;
    }

    public double f(final double atX) {
        // The accepted range is above 0 up to y.length*blowUp; for example, with blowUp 10, atX 23
        // becomes 2.3, which is segment 2 at fraction 0.3, while atX 0 is rejected.
        if (atX <= 0 || atX > maxRange()) {
            System.out.println("!");
            throw new IllegalArgumentException("out of range");
        }
        double x = atX / blowUp;
        int nBelow = (int) x;
        return baseSpline.fn(nBelow, x - nBelow);
    }

    public double fdiff1(final double atX) {
        if (atX <= 0 || atX > maxRange()) {
            throw new IllegalArgumentException("out of range");
        }
        double x = atX / blowUp;
        int nBelow = (int) x;
        return baseSpline.fdiffn(nBelow, x - nBelow);
    }

    public double fdiff2(final double atX) {
        if (atX <= 0 || atX > maxRange()) {
            throw new IllegalArgumentException("out of range");
        }
        double x = atX / blowUp;
        int nBelow = (int) x;
        return baseSpline.fdiff2n(nBelow, x - nBelow);
    }
}
