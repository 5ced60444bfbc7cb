// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

/** A shape vertex with optional z and measure. */
public class SDEPoint implements Cloneable {
    private final double x, y, z, m;
    private final boolean is3D, measured;

    public SDEPoint(double x, double y) {
        this(x, y, Double.NaN, Double.NaN, false, false);
    }

    public SDEPoint(double x, double y, double z, double m, boolean is3D, boolean measured) {
        this.x = x; this.y = y; this.z = z; this.m = m;
        this.is3D = is3D; this.measured = measured;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getM() { return m; }
    public boolean is3D() { return is3D; }
    public boolean isMeasured() { return measured; }
}
