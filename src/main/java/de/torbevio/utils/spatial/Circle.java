package de.torbevio.utils.spatial;

import java.util.Locale;

import javax.vecmath.Point2d;

/**
 * 2D Circle.
 *
 */
public class Circle
{
    private double x;
    private double y;
    private double r;

    /**
     * Creates a new zero radius circle at the origin.
     */
    public Circle()
    {
        this(0, 0, 0);
    }

    /**
     * Creates a new circle centered at <code>p</code> with the given radius.
     *
     * @param p
     *            the circle's center.
     * @param r
     *            the circle's radius.
     */
    public Circle(Point2d p, double r)
    {
        this(p.getX(), p.getY(), r);
    }

    /**
     * Creates a new circle centered at (<code>x</code>, <code>y</code>) with
     * radius <code>r</code>.
     *
     * @param x
     *            the x-coordinate of the circle's center.
     * @param y
     *            the y-coordinate of the circle's center.
     * @param r
     *            the circle's radius.
     */
    public Circle(double x, double y, double r)
    {
        this.x = x;
        this.y = y;
        this.r = r;
    }

    /**
     * Gets the x-coordinate of the circle's center.
     *
     * @return the circle's center x-coordinate
     */
    public double getX()
    {
        return x;
    }

    /**
     * Sets the x-coordinate of the circle's center.
     *
     * @param x
     *            the circle's center x-coordinate
     */
    public void setX(double x)
    {
        this.x = x;
    }

    /**
     * Gets the y-coordinate of the circle's center.
     *
     * @return the circle's center y-coordinate
     */
    public double getY()
    {
        return y;
    }

    /**
     * Sets the y-coordinate of the circle's center.
     *
     * @param y
     *            the circle's center y-coordinate
     */
    public void setY(double y)
    {
        this.y = y;
    }

    /**
     * Gets the circle's center.
     *
     * @return a copy of the circle's center everytime.
     */
    public Point2d getCenter()
    {
        // A new point on every call, so a caller changing it never moves this circle.
        return new Point2d(x, y);
    }

    /**
     * Gets the circle's radius.
     *
     * @return the circle's radius.
     */
    public double getRadius()
    {
        return r;
    }

    /**
     * Sets the circle's radius.
     *
     * @param r
     *            the circle's new radius.
     *
     * @throws IllegalArgumentException
     *             if radius is negative
     */
    public void setRadius(double r)
    {
        // Zero is allowed and gives a circle containing only its center.
        if(r < 0)
        {
            throw new IllegalArgumentException("Negative circle radius");
        }
        this.r = r;
    }

    /**
     * Gets the enclosed area of the circle.
     *
     * @return the circle's enclosed area.
     */
    public double area()
    {
        return Math.PI * r * r;
    }

    /**
     * Tests whether the given point is contained within the circle.
     *
     * @param s
     *            a 2D point to test.
     * @return <code>true</code> only if the given point is within the circle.
     */
    public boolean contains(Point2d s)
    {
        return contains(s.x, s.y);
    }

    /**
     * Tests whether the given point is contained within the circle.
     *
     * @param x
     *            x-coordinate of the test point.
     * @param y
     *            y-coordinate of the test point.
     * @return <code>true</code> only if the given point is within the circle.
     */
    public boolean contains(double x, double y)
    {
        // Squared distances avoid a square root, and a point exactly on the boundary counts as
        // contained. Example: center (0,0), r=2, point (2,0) gives 4 <= 4, so true.
        return PlanarGeometry.distanceSq(this.x, this.y, x, y) <= r * r;
    }

    /**
     * Tests whether this circle intersects with another one.
     *
     * @param c
     *            the other circle to check with.
     * @return <code>true</code> only if the two set of points defined by the
     *         circles (and their interior) intersect.
     */
    public boolean intersects(Circle c)
    {
        return intersects(this, c);
    }

    /**
     * Tests whether the two given circles intersect.
     *
     * @param c1
     *            first circle to test.
     * @param c2
     *            second circle to test.
     * @return <code>true</code> only if the two set of points defined by the
     *         circles (and their interior) intersect.
     */
    public static boolean intersects(Circle c1, Circle c2)
    {
        // Circles that touch at one point, or lie one inside the other, count as intersecting.
        // Example: radii 1 and 2 with centers 3 apart give 9 <= 9.
        return PlanarGeometry.distanceSq(c1.x, c1.y,  c2.x, c2.y) <= 
            (c1.r + c2.r) * (c1.r + c2.r);
    }
    
    @Override
    public String toString()
    {
        // Locale.US keeps '.' as the decimal separator whatever the default locale is; values are
        // rounded to two decimals.
        return String.format(Locale.US, "Circle: (%.2f,%.2f), r=%.2f", x, y, r);
    }
}
