package de.torbevio.utils.spatial;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;

/**
 * Planar geometry convenience methods
 *
 */
public class PlanarGeometry
{
    /**
     * Gets the orthogonal projection of <code>P</code> on the infinite line defined by <code>AB</code>.
     * @param p a planar point.
     * @param a first planar vector point.
     * @param b second planar vector point.
     * @return the component of <code>P</code>, originated at <code>A</code>, that's projected over <code>(B-A)</code>.
     */
    public static double componentProjectionOf(Point2d p, Point2d a, Point2d b)
    {
        double lx = b.x - a.x;
        double ly = b.y - a.y;
        double ax = p.x - a.x;
        double ay = p.y - a.y;
        double ldota = (lx * ax + ly * ay);
        double llenSq = (lx * lx + ly * ly);
        // The result is a fraction of AB rather than a length: 0 at A, 1 at B. Example: A(0,0),
        // B(2,0), P(1,5) gives 2/4 = 0.5. A and B must differ; otherwise this is 0/0 and yields
        // NaN.
        return ldota / llenSq;
    }

    /**
     * Gets the Euclidean distance between two points.
     * @param p the first planar point.
     * @param q the second planar point.
     * @return the Euclidean distance.
     */
    public static double distance(Point2d p, Point2d q)
    {
        return distance(p.x, p.y, q.x, q.y);
    }

    /**
     * Gets the Euclidean distance between two points.
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @return the Euclidean distance.
     */
    public static double distance(double x0, double y0, double x1, double y1)
    {
        return Math.sqrt(distanceSq(x0, y0, x1, y1));
    }

    /**
     * Gets the square Euclidean distance between two points. This is mathematically more efficient
     * than using directly the square root in {@link PlanarGeometry#distance(Point2d, Point2d)}.
     * @param p the first planar point.
     * @param q the second planar point.
     * @return the square Euclidean distance.
     */
    public static double distanceSq(Point2d p, Point2d q)
    {
        return distanceSq(p.x, p.y, q.x, q.y);
    }

    /**
     * Gets the square Euclidean distance between two points. This is mathematically more efficient
     * than using directly the square root in {@link PlanarGeometry#distance(double, double, double, double)}.
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @return the square Euclidean distance.
     */
    public static double distanceSq(double x0, double y0, double x1, double y1)
    {
        return ((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    }

    /**
     * Gets the distance of <code>P</code> to the line segment <code>AB</code>.
     * @param p a planar point.
     * @param a first planar vector point.
     * @param b second planar vector point.
     * @return the minimum distance from <code>P</code> to the segment <code>AB</code>
     */
    public static double distanceToSegment(Point2d p, Point2d a, Point2d b)
    {
        double lx = b.x - a.x;
        double ly = b.y - a.y;
        double ax = p.x - a.x;
        double ay = p.y - a.y;

        final double lLenSq = lx * lx + ly * ly;
        final double proj = (lx * ax + ly * ay) / lLenSq;
        // Beyond either end the nearest point is that endpoint; only in between is the
        // perpendicular used. Example: A(0,0), B(4,0), P(2,3) gives proj 0.5, det 12, distance
        // 12/4 = 3.
        if(lLenSq == 0 || proj <= 0)
        {
            return a.distance(p);
        }
        else if(proj >= 1)
        {
            return b.distance(p);
        }
        else
        {
            // Perpendicular distance from the cross product of AB and AP.
            double det = lx * ay - ax * ly;
            return Math.abs(det) / Math.sqrt(lLenSq);
        }
    }

    /**
     * Gets the distance of <code>P</code> to the infinite line defined by <code>AB</code>.
     * @param p a planar point.
     * @param a first planar vector point.
     * @param b second planar vector point.
     * @return the minimum distance from <code>P</code> to the line through <code>A</code> and <code>B</code>
     */
    public static double distanceToLine(Point2d p, Point2d a, Point2d b)
    {
        double lx = b.x - a.x;
        double ly = b.y - a.y;
        double dx = p.x - a.x;
        double dy = p.y - a.y;
        double llen = Math.sqrt(lx * lx + ly * ly);
        // The cross product is the parallelogram area over AB; dividing by the base length leaves
        // the height. A and B must differ.
        double det = lx * dy - dx * ly;
        return Math.abs(det) / llen;
    }

    /**
     * Gets the circumcircle of points <code>A</code>, <code>B</code> and
     * <code>C</code>, if any.
     *
     * @param p1
     * @param p2
     * @param p3
     * @return the circle that passes through the three points, or
     *         <code>null</code> if such circle doesn't exist (i.e. because
     *         points' are collinear or coincident).
     */
    public static Circle circumcircleOf(Point2d p1, Point2d p2, Point2d p3)
    {
        // a * (x^2 + y^2) + b * x + c * y + d = 0
        // {a, b, c, d} are the coefficients of the circle's equation.
        double x1 = p1.x;
        double y1 = p1.y;
        double x2 = p2.x;
        double y2 = p2.y;
        double x3 = p3.x;
        double y3 = p3.y;
        Matrix3d M = new Matrix3d(x1, y1, 1, x2, y2, 1, x3, y3, 1);
        // This determinant is twice the signed area of the triangle and is negative for clockwise
        // input; only an exact zero is rejected, so nearly collinear points yield a very large
        // circle.
        double a = M.determinant();
        if(a == 0)
        {
            return null;
        }
        // Each step replaces one column and keeps the earlier ones, giving [x²+y², y, 1], then
        // [x²+y², x, 1], then [x²+y², x, y]; reordering these steps changes every coefficient.
        // Example: (0,0), (2,0), (0,2) give a=4, bx=-8, by=-8, c=0, so center (1,1) and radius
        // sqrt(128)/8 ≈ 1.414.
        M.m00 = x1 * x1 + y1 * y1;
        M.m10 = x2 * x2 + y2 * y2;
        M.m20 = x3 * x3 + y3 * y3;
        double bx = -M.determinant();
        M.m01 = x1;
        M.m11 = x2;
        M.m21 = x3;
        double by = M.determinant();
        M.m02 = y1;
        M.m12 = y2;
        M.m22 = y3;
        double c = -M.determinant();
        double x0 = -bx / (2 * a);
        double y0 = -by / (2 * a);
        double radius = bx * bx + by * by - 4 * a * c;
        radius = Math.sqrt(radius);
        // Dividing by the absolute value keeps the radius positive when the points come in
        // clockwise order and a is negative.
        radius /= (2 * Math.abs(a));
        return new Circle(x0, y0, radius);
    }

    /**
     * Returns an indicator of where the point {@code end} lies with respect to
     * the line from {@code vertex} through {@code start}.
     *
     * @param vertex
     *            the common origin of both directions.
     * @param start
     *            the point defining the reference direction.
     * @param end
     *            the point to be compared with the reference direction.
     * @return <code>1</code> if {@code end} lies counter-clockwise from
     *         {@code start} as seen from {@code vertex}, <code>-1</code> if it
     *         lies clockwise, <code>0</code> if the three points are collinear.
     */
    public static int relativeCCW(Point2d vertex, Point2d start, Point2d end)
    {
        double A = start.x - vertex.x;
        double B = start.y - vertex.y;
        double C = end.x - vertex.x;
        double D = end.y - vertex.y;
        double d = A * D - C * B;
        // This is the sign of the cross product, with the y axis taken as pointing up. Example:
        // vertex (0,0), start (1,0), end (0,1) gives d = 1, so 1.
        return d < 0 ? -1 : d > 0 ? 1 : 0;
    }
}
