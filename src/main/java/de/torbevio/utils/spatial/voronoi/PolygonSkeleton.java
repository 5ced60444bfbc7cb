package de.torbevio.utils.spatial.voronoi;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * Skeleton transform for polygonal shapes, using the Voronoi diagram of the
 * subdivided boundary. This approach identifies edges of the resulting
 * diagram that lie within the source Shape.
 *
 */
public class PolygonSkeleton {

    /**
     * Passed as flatness to getPathIterator; being static, changing it affects every instance.
     */
    protected static double FLATNESS = 1.0;

    /**
     * Subdivision threshold, specified as the fraction of the smallest
     * dimension of the source polygon's bounds.
     */
    protected float subdivThreshold = 0.1f;
    /**
     * Reference to the unmodified source polygon .
     */
    private Shape sourceBoundary;
    /**
     * Reference to the recorded boundary. For polygonal source shapes, it is
     * typical for the boundary to be a refinement of the source shape.
     */
    private Shape boundary;
    /**
     * Terminal points in extruded segments. These are not treated as Vertex
     * elements of the skeleton representation, as only a single inbound edge
     * touch them.
     */
    private ArrayList<Vertex> limbEndpoints;

    /**
     *
     * @param boundary The source boundary.
     */
    public PolygonSkeleton(Shape boundary) {
        this.sourceBoundary = boundary;
        this.limbEndpoints = new ArrayList<Vertex>();
        // Called from the constructor, so an overriding subclass runs it before its own fields are
        // initialized.
        construct();
    }

    /**
     * Creates a Skeleton instance using the specified subdivision threshold.
     * The threshold is specified as the fraction of the smaller dimension of
     * the bounding rectangle for the source Shape and determines how much
     * segmentation is applied to boundary segments.
     *
     * @param boundary
     * @param threshold
     */
    public PolygonSkeleton(Shape boundary, float threshold) {
        this.sourceBoundary = boundary;
        this.subdivThreshold = threshold;
        this.limbEndpoints = new ArrayList<Vertex>();
        construct();
    }

    /**
     * Builds the skeleton representation. The process begins by constructing
     * the Voronoi diagram from the sites of a linearly subdivided boundary
     * shape. A seed vertex inside the refined boundary is then located, and
     * the internal edges are traced starting from it.
     */
    protected void construct() {
        // calculate and deposit boundary sites
        Site[] sites = this.subdivideBoundary();
        // calculate the Voronoi diagram
        VoronoiDiagramFactory vdf = new VoronoiDiagramFactory(true, false);
        VoronoiDiagram vd = vdf.create(sites);
        // Locate the first edge start vertex that lies inside the boundary.
        Vertex seed = null;
        Cell[] cells = vd.getCells();
        // The first start vertex inside the refined boundary wins; if none is found, seed stays
        // null and traceInternalEdges throws NullPointerException.
        for (Cell c : cells) {
            for (HalfEdge e : c) {
                if (boundary.contains(e.startVertex.x, e.startVertex.y)) {
                    seed = e.startVertex;
                    break;
                }	// end if
            }	// end for (edge)
            if (seed != null) {
                break;
            }
        }	// end for (cells)
        // now trace internal edges using a path begin and termination at 
        // this seed vertex. 
        traceInternalEdges(seed);
    }

    /**
     * Method for tracing nodes of the Voronoi skeleton using a correctly
     * specified node. Tracing is made complicated by the fact that some nodes
     * will have multiple inbound edges external to the boundary. These will be
     * pruned from the linkage while traversing the edges.
     */
    private void traceInternalEdges(Vertex seed) {
        HalfEdge current;
        HalfEdge successor;
        // The walk starts at the seed's first inbound edge and ends when it comes back round to
        // it.
        current = seed.inboundEdges.get(0);
        successor = current.nextEdge;
        while (successor != seed.inboundEdges.get(0)) {
            // Edges whose end leaves the source shape are cut out: the walk jumps to the edge
            // after their twin and relinks current to it.
            if (!sourceBoundary.contains(successor.endVertex.x, successor.endVertex.y)) {
                // handle inbound vertex removal
                current.endVertex.inboundEdges.remove(successor.twinEdge);
                // reassign edge link.
                successor = successor.twinEdge.nextEdge;
                current.nextEdge = successor;
                successor.prevEdge = current;
            } else {
                // An edge followed by its own twin is a dead end, so its end vertex is a limb tip.
                if (current.nextEdge == current.twinEdge) {
                    assert current.endVertex.degree() == 1;
                    // This edge extends into the Vertex, so add it
                    limbEndpoints.add(current.endVertex);
                }
                // Traced edges are detached from their cells.
                current.cell = null;
                current = successor;
                successor = current.nextEdge;
                // If the edge has not been linked, then it must jump to the twin
                if (successor == null) {
                    successor = current.twinEdge;
                }
            } // end else
        }
    }

    /**
     * Method that subdivides the edges of the source boundary into more
     * manageable segments (for polygons) and forms a set of "sites" (for
     * Voronoi diagram generation) from their boundary points.
     *
     * @return an array of generated Site instances.
     */
    private Site[] subdivideBoundary() {
        // threshold
        float threshold = (float) Math.min(sourceBoundary.getBounds2D().getWidth(),
                sourceBoundary.getBounds2D().getHeight());
        threshold *= subdivThreshold;
        // create path iterator
        PathIterator pi = sourceBoundary.getPathIterator(null, FLATNESS);
        // Set flatness for curved segments.
        float[] coords = new float[6];
        Path2D path = new Path2D.Float();
        ArrayList<Site> sites = new ArrayList<Site>();
        int type = pi.currentSegment(coords);
        // set origin.
        float x, x0;
        x = x0 = coords[0];
        float y, y0;
        y = y0 = coords[1];
        path.moveTo(x, y);
        // Original corners become sites here; subdivideSegment adds only the points between them.
        sites.add(new Site(x, y));
        pi.next();
        while (!pi.isDone()) {
            type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_CLOSE) {
                // The closing segment runs back to the origin, whose site was added at the start,
                // so no endpoint site is added.
                subdivideSegment(x, y, x0, y0, threshold, path, sites);
                path.closePath();
                pi.next();
                // only a single closed path is supported
                if (!pi.isDone()) {
                    throw new IllegalArgumentException("Boundary with unconnected sub-paths");
                }	// end if
            } else {
                subdivideSegment(x, y, coords[0], coords[1], threshold, path, sites);
                path.lineTo(coords[0], coords[1]);
                sites.add(new Site(coords[0], coords[1]));
                x = coords[0];
                y = coords[1];
            }	// end else
            pi.next();
        }	// end while    
        // ~~ Update the boundary and create the site array
        boundary = path;
        return sites.toArray(new Site[sites.size()]);
    }	// end method subdivideBoundary()



    /**
     * Method that subdivides a polygon edge into linear segments if its length
     * is longer than the subdivision threshold. The length used is the
     * Euclidean length of the segment.
     */
    private void subdivideSegment(
            float x1, float y1,
            float x2, float y2,
            float threshold, Path2D path,
            ArrayList<Site> sites) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A segment exactly as long as the threshold is not split.
        if (length > threshold) {
            // Example: length 12 with threshold 5 gives 3 pieces of 4 and adds interior sites at 4
            // and 8; endpoints are left to the caller.
            int div = (int) ((length / threshold) + 1f);
            dx /= div;
            dy /= div;
            // split it up proportionately
            for (int j = 1; j < div; j++) {
                // x2 and y2 are reused as scratch; the caller's values are unaffected.
                x2 = x1 + j * dx;
                y2 = y1 + j * dy;
                // set coordinates and end points
                path.lineTo(x2, y2);
                sites.add(new Site(x2, y2));
            }	//  end for
        }	//  end if
    }	//  end method subdivideSegment()

    /**
     * Returns a list of the endpoints of limbs of the Skeleton
     *
     * @return
     */
    public ArrayList<Vertex> getLimbEndpoints() {
        // Returns the field itself, so callers see and can change the stored list.
        return limbEndpoints;
    }

    /**
     * Returns the subdivision threshold.
     *
     * @return
     */
    public float getSubdivisionThreshold() {
        return subdivThreshold;
    }

    /**
     * Sets the subdivision threshold and rebuilds the skeleton if it changed.
     *
     * @param threshold
     */
    public void setSubdivisionThreshold(float threshold) {
        // Exact float comparison; any different value rebuilds the skeleton.
        if (threshold != subdivThreshold) {
            subdivThreshold = threshold;
            limbEndpoints.clear();
            construct();
        }
    }

    /**
     * Returns the reference passed in during creation that defines the
     * source boundary shape.
     *
     * @return
     */
    public Shape getSourceBoundary() {
        return sourceBoundary;
    }

    /**
     * Returns the refined boundary shape used to define Site geometry.
     *
     * @return
     */
    public Shape getBoundary() {
        return this.boundary;
    }
}
