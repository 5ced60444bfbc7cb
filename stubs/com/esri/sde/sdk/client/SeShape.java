// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.geom.SeSDEShape;
import java.util.ArrayList;

/**
 * A shape in one spatial reference (srid): its type and parts of points. Parts have no
 * sub-parts here, so getPoints gives null as sub-part array.
 * a() is the shape's size on the row stream; a(boolean) checks that it holds data;
 * d() and e() mark the shape as having z values and measures.
 */
public class SeShape extends SeShapeBase {
    private final int srid;
    private SeSDEShape shape;
    boolean is3D, measured;

    public SeShape() {
        this(0);
    }

    public SeShape(int srid) {
        this.srid = srid;
    }

    int a() {
        int bytes = 8;
        for (int p = 0; p < getNumParts(); p++) bytes += 4 + shape.parts[p].length * 32;
        return bytes;
    }

    void a(boolean withZM) throws SeException {
        if (shape == null) SeExceptionFactory.throwException(null, -134, "shape holds no data");
    }

    void a(SeSDEShape s) {
        shape = s.copy();
    }

    SeSDEShape c() {
        return shape == null ? null : shape.copy();
    }

    void d() { is3D = true; }

    void e() { measured = true; }

    public int getType() {
        return shape.type;
    }

    public int getNumParts() {
        return shape == null ? 0 : shape.parts.length;
    }

    public int getNumOfPoints() {
        int n = 0;
        for (int p = 0; p < getNumParts(); p++) n += shape.parts[p].length;
        return n;
    }

    /** part and subPart count from 1; a part is its own single sub-part */
    public int getNumPoints(int part, int subPart) {
        return shape.parts[part - 1].length;
    }

    /** element 0: the points of the part (counted from 1), element 1: its sub-part starts */
    public ArrayList getPoints(int subPart, int part) {
        ArrayList l = new ArrayList(2);
        l.add(shape.parts[part - 1]);
        l.add(null);
        return l;
    }

    public SeExtent getExtent() {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int p = 0; p < getNumParts(); p++)
            for (SDEPoint q : shape.parts[p]) {
                minX = Math.min(minX, q.getX()); maxX = Math.max(maxX, q.getX());
                minY = Math.min(minY, q.getY()); maxY = Math.max(maxY, q.getY());
            }
        return new SeExtent(minX, minY, maxX, maxY);
    }
}
