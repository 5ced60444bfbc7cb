package de.torbevio.utils.spatial.voronoi;

import de.torbevio.utils.spatial.DiagramElement;
import de.torbevio.utils.spatial.DiagramElementVisitor;

import java.util.Locale;

import javax.vecmath.Point2d;

/**
 * Representation of a site in a 2-dimensional voronoi algorithm. Extends
 * EventPoint by optionally defining Site location using an IVoronoiSite
 * instance. Note that this data container stores a reference to the Site
 * location, but is independent (and may be potentially inconsistent) with
 * respect to the position of the source. Code defining this datum should
 * account for the issue of maintaining references (or moving the sites.)
 *
 */
public class Site extends EventPoint implements DiagramElement {

    private static final long serialVersionUID = 8220388032741196677L;
	
    /**
     * Null until assigned; HalfEdge(Site) reads it and creates a Cell when it is null.
     */
    Cell cell;
    IVoronoiSite data;

    /**
     * sets undefined data reference.
     *
     * @param x
     * @param y
     */
    public Site(double x, double y) {
        super(x, y);
        cell = null;
        data = null;
    }	// end constructor for Site

    public Site(Point2d p) {
        super(p);
        cell = null;
        data = null;
    }	// end constructor for Site

    /**
     *
     * @param data
     */
    public Site(IVoronoiSite data) {
        // Coordinates are copied once here, so later moves of data do not move the site.
        super(data.getX(), data.getY());
        this.data = data;
        cell = null;
    }	// end Constructor for Site

    /**
     * Returns the data object source of the IVoronoiSite data reference.
     *
     * @return
     */
    public IVoronoiSite getData() {
        return data;
    }	// end

    @Override
    public String toString() {
        if (data != null) {
            // Locale.US keeps a dot as the decimal separator; the data object's own toString is
            // included.
            return String.format(Locale.US, "Site : %s [%.2f,%.2f]",
                    data.toString(),
                    x, y);
        } else {
            return String.format(Locale.US, "Site [%.2f,%.2f]", x, y);
        }
    }	// end

    @Override
    public void acceptVisitor(DiagramElementVisitor visitor, boolean traverse) {
        // The traverse flag is ignored; only the site itself is visited.
        visitor.visit(this);
    }
}	// end class
