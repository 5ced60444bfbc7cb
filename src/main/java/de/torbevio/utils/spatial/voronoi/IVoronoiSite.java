package de.torbevio.utils.spatial.voronoi;

import java.awt.geom.Point2D;

/**
 * Defines an interface that can be generated outside of the VoronoiSite
 * class, but used with methods employing Site objects from that package.
 *
 */
public interface IVoronoiSite {

    public double getX();

    public double getY();

    /**
     * Returns java.awt.geom.Point2D, unlike the javax.vecmath.Point2d used elsewhere in the
     * package.
     */
    public Point2D getPosition();
}
