/*
 * Builds a band from the visualization's focus rectangle projected onto the map plane, held as
 * three directed lines: the top edge run right to left, the bottom edge run left to right, and a
 * center line joining the midpoints of the left and right edges. The band's unit direction is
 * taken lazily from one edge and cached. The width measures are distances from the upper line's
 * end vertex to the other two lines.
 */
package spade.vis.conn_vis.vis.index;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point2d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;

import spade.vis.conn_vis.vis.ConnectivityVis;

public class DQBandState
{
    private HalfspaceBoundary upperBoundary, lowerBoundary, centerLine;
    /**
     * Cached unit direction. It is null until first requested and is rebuilt whenever the
     * requested orientation differs from rightToLeft.
     */
    private Vector2d direction = null;
    private boolean rightToLeft = false;


    public DQBandState(HalfspaceBoundary upperBoundary, HalfspaceBoundary lowerBoundary, HalfspaceBoundary centerLine)
    {
        this.upperBoundary = upperBoundary;
        this.lowerBoundary = lowerBoundary;
        this.centerLine = centerLine;
    }

    public HalfspaceBoundary upperBoundary()
    {
        return upperBoundary;
    }

    public HalfspaceBoundary lowerBoundary()
    {
        return lowerBoundary;
    }

    public HalfspaceBoundary centerLine()
    {
        return centerLine;
    }


    public Vector2d direction()
    {
        // Reuses the last requested orientation, which stays left to right until direction(true)
        // is called.
        return direction(rightToLeft);
    }

    public Vector2d direction(boolean rightToLeft)
    {
        if (direction == null || this.rightToLeft != rightToLeft)
        {
            this.rightToLeft = rightToLeft;
            if (rightToLeft)
            {
                direction = new Vector2d(upperBoundary.endVertex());
                direction.sub(upperBoundary.startVertex());
            }
            else
            {
                direction = new Vector2d(lowerBoundary.endVertex());
                direction.sub(lowerBoundary.startVertex());
            }
            direction.normalize();
        }
        // A copy is returned so callers cannot alter the cached vector.
        return new Vector2d(direction);
    }

    public Vector2d bitangent()
    {
        Vector2d dir = direction();
        // Rotates the direction a quarter turn counterclockwise; for example, (1, 0) becomes (0,
        // 1).
        return new Vector2d(-dir.y, dir.x);
    }

    public double width()
    {
        return lowerBoundary.distanceTo(upperBoundary.endVertex());
    }

    public double halfWidth()
    {
        // The upper line's end vertex is the projected top-left corner, so this is that corner's
        // distance to the center line.
        return centerLine.distanceTo(upperBoundary.endVertex());
    }


    public static DQBandState from(ConnectivityVis cv)
    {
        Rectangle2D screenRect = cv.getFocusArea();
        Point3f llPt = new Point3f((float)screenRect.getMinX(), (float)screenRect.getMaxY(), 0.0f),
                lrPt = new Point3f((float)screenRect.getMaxX(), (float)screenRect.getMaxY(), 0.0f),
                urPt = new Point3f((float)screenRect.getMaxX(), (float)screenRect.getMinY(), 0.0f),
                ulPt = new Point3f((float)screenRect.getMinX(), (float)screenRect.getMinY(), 0.0f);

        cv.viewToMapPlane(llPt);
        cv.viewToMapPlane(lrPt);
        cv.viewToMapPlane(urPt);
        cv.viewToMapPlane(ulPt);

        HalfspaceBoundary ub, lb, cb;

        ub = new HalfspaceBoundary(urPt, ulPt);
        lb = new HalfspaceBoundary(llPt, lrPt);
        cb = new HalfspaceBoundary(new Point2d((llPt.x + ulPt.x) / 2.0, (llPt.y + ulPt.y) / 2.0),
                new Point2d((lrPt.x + urPt.x) / 2.0, (lrPt.y + urPt.y) / 2.0));

        return new DQBandState(ub, lb, cb);
    }
}
