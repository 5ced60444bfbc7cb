// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.geom;

/**
 * Builds a geometry from a shape fed part by part: init, partOffsets, envelope, then for each
 * part newPart, and newSubPart and newPoint for its points (x, y[, m[, z]]).
 */
public interface GeometryFactory {
    void init(int shapeType, int numParts, int numPoints);
    void partOffsets(int[] offsets);
    void envelope(double minX, double minY, double maxX, double maxY);
    void newPart(int numSubParts);
    void newSubPart(int numPoints);
    void newPoint(double x, double y);
    void newPoint(double x, double y, double m);
    void newPoint(double x, double y, double m, double z);
    Object getGeometry();
}
