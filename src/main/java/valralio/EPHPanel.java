/*
 * Draws a two-criterion view of an EPHSlicer as filled polygons on a tick grid, with a
 * filter-slice outline and a plus-shaped cross marker on top. setData or a resize calls
 * updateSlices, which maps the slicer's value-space polygons to pixels through convertSlices and
 * convertCross and then repaints. As an Observer of an EPHPoint, update reacts to value changes of
 * criterion z by calling setFSZVal. That method recomputes the filter slice, snaps the cross onto
 * its outline and writes the cross position back to the point as X and Y values. The outline and
 * the cross are drawn in XOR mode, so drawing one a second time erases it.
 */
package valralio;

import java.util.Observable;

public class EPHPanel extends java.awt.Component implements java.util.Observer
{
    /**
     * Twelve vertices of a plus outline centred on the origin, 21 pixels across with arms 3 pixels
     * thick; crossPaint translates them to the cross position.
     */
    private static final int crossX[] =
    {
        -1, -1, 1, 1, 10, 10, 1, 1, -1, -1, -10, -10
    };
    private static final int crossY[] =
    {
        -1, -10, -10, -1, -1, 1, 1, 10, 10, 1, 1, -1
    };
    private static final int crossN = 12;
    private static final java.awt.Color defaultColor = java.awt.Color.green;
    /**
     * One colour per slice index, from red to magenta; paint indexes this array by slice index, so
     * it needs at least as many entries as there are slices.
     */
    private static final java.awt.Color defaultColors[] = new java.awt.Color[] {new java.awt.Color(255,0,0), new java.awt.Color(255,127,0), java.awt.Color.yellow, java.awt.Color.green, java.awt.Color.cyan, new java.awt.Color(0,127,255), new java.awt.Color(0,0,255), new java.awt.Color(100,0,200), java.awt.Color.magenta};
    Object appl = null;
    Scale scaleX = new Scale();
    Scale scaleY = new Scale();
    EPHSlicer ephs = null;
    EPHPoint point = null;
    /**
     * Cross position in panel pixels, with y growing downward.
     */
    java.awt.Point cross = new java.awt.Point(0,0);
    private boolean crossVisible = true;
    java.awt.Polygon fltSlice = null;
    private boolean fltSliceVisible = true;
    private boolean gridVisible = true;
    private java.awt.Polygon slices[] = null;
    public java.awt.Color colors[] = defaultColors;
    /**
     * Index of the criterion the slices are cut along; -1 means no slicing criterion, and then
     * paint draws only slices[0].
     */
    private int z;
    private double zVal[] = null;
    /**
     * One-element array, because calcSlices takes an array of levels even for the single filter
     * level.
     */
    private double fsZVal[] = new double[1];

    public EPHPanel()
    {
        super();
        // The click listener gets the same motion adapter instance, so both see one shared object.
        EPHMouseMotionAdapter mma;
        addMouseMotionListener(mma = new EPHMouseMotionAdapter(this));
        addMouseListener(new EPHMouseAdapter(mma));
        addComponentListener(new EPHResizeAdapter(this));
    }

    /**
     * Maps the current X and Y criterion values to pixels, with maxX and maxY scaling the usable
     * width and height; y is flipped so larger values sit higher.
     */
    private java.awt.Point convertCross(int originX, int originY, int width, int height, double maxX, double maxY)
    {
        java.awt.Point point = null;
        double valX, valY;
        double rangeX, rangeY;

        if(ephs == null || ephs.slices == null)  return point;
        rangeX = ephs.critMax[ephs.getX()] - ephs.critMin[ephs.getX()];
        rangeY = ephs.critMax[ephs.getY()] - ephs.critMin[ephs.getY()];
        valX = ephs.critVal[ephs.getX()];
        valY = ephs.critVal[ephs.getY()];
        // Example: width 101, X range 0..10, value 5, maxX 1 gives originX + (int)(100*5/10) =
        // originX + 50.
        point = new java.awt.Point(originX + (int)(maxX *(width-1) * (valX-ephs.critMin[ephs.getX()]) / rangeX), originY + (int)(height-1 - maxY*(height-1) * (valY-ephs.critMin[ephs.getY()]) / rangeY));
        return point;
    }

    /**
     * Converts every value-space slice to a pixel polygon using the same mapping as convertCross.
     * Null slices stay null, so indices keep matching the colour indices.
     */
    private java.awt.Polygon[] convertSlices(int originX, int originY, int width, int height, double maxX, double maxY)
    {
        java.awt.Polygon[] polygon = null;
        double rangeX, rangeY;
        int i, j;

        if(ephs == null || ephs.slices == null)  return polygon;

        rangeX = ephs.critMax[ephs.getX()] - ephs.critMin[ephs.getX()];
        rangeY = ephs.critMax[ephs.getY()] - ephs.critMin[ephs.getY()];
        polygon = new java.awt.Polygon[ephs.slices.length];
        for(i=0; i<ephs.slices.length; i++)
        {
            if(ephs.slices[i] != null)
            {
                polygon[i] = new java.awt.Polygon();
                for(j=0; j<ephs.slices[i].length; j++)
                    polygon[i].addPoint(originX + (int)(maxX*(width-1) * (ephs.slices[i][j].x-ephs.critMin[ephs.getX()]) / rangeX), originY + (int)(height-1 - maxY*(height-1) * (ephs.slices[i][j].y-ephs.critMin[ephs.getY()]) / rangeY));
            } else
                polygon[i] = null;
        }
        return polygon;
    }

    public boolean crossIsVisible()
    {
        return crossVisible;
    }

    public void crossPaint(java.awt.Graphics g)
    {
        if(fltSlice == null) return;
        // XOR against light grey makes a second identical call restore the pixels underneath,
        // which is how setFSZVal erases the old cross.
        g.setXORMode(java.awt.Color.lightGray);
        g.setColor(java.awt.Color.black);
        g.translate(cross.x, cross.y);
        g.drawPolygon(crossX, crossY, crossN);
        g.setPaintMode();
    }

    public boolean fltSliceIsVisible()
    {
        return fltSliceVisible;
    }

    public void fltSlicePaint(java.awt.Graphics g)
    {
        if(fltSlice == null) return;
        g.setXORMode(java.awt.Color.white);
        g.setColor(java.awt.Color.black);
        g.translate(0, 0);
        g.drawPolygon(fltSlice);
        g.setPaintMode();
    }

    public Scale getScaleX()
    {
        return scaleX;
    }

    public Scale getScaleY()
    {
        return scaleY;
    }

    /**
     * Draws vertical lines at the X ticks and horizontal lines at the Y ticks; Scale positions
     * count upward from the bottom, so y is flipped with d.height-1.
     */
    public void gridPaint(java.awt.Graphics g)
    {
        int i;
        java.awt.Dimension d = getSize();

        g.setColor(java.awt.Color.lightGray);
        for(i=0; i<scaleX.tickCount(); i++)
            g.drawLine(scaleX.positionOf(scaleX.tick(i)), 0, scaleX.positionOf(scaleX.tick(i)), d.height-1);
        for(i=0; i<scaleY.tickCount(); i++)
            g.drawLine(0, d.height-1-scaleY.positionOf(scaleY.tick(i)), d.width-1, d.height-1-scaleY.positionOf(scaleY.tick(i)));
    }

    // Snaps the cross onto the outline of the filter slice.
    void moveCrossToFltSlice()
    {
        int i, k = -1;
        double len, lenMin=-1;
        double x0, y0, x1, y1, x2, y2, x3, y3, x4, y4;
        double s1, s2, s3, s4;
        DoublePoint p = new DoublePoint();

        if (slices == null) return;
        if (fltSlice == null) return;
        if (fltSlice.npoints == 0) return;
	// One vertex: the cross jumps onto it.
	if (fltSlice.npoints == 1)
	{
	    cross.x = fltSlice.xpoints[0];
	    cross.y = fltSlice.ypoints[0];
	    return;
	}
	// Two vertices: on a vertical or horizontal segment the cross keeps its free coordinate unless
	// it lies beyond both ends, in which case it takes the second endpoint. A slanted segment
	// sends it to the first vertex.
	if (fltSlice.npoints == 2)
	{
	    if (fltSlice.xpoints[0] == fltSlice.xpoints[1])
	    {
		if ((cross.y > fltSlice.ypoints[0] && cross.y > fltSlice.ypoints[1]) ||
		    (cross.y < fltSlice.ypoints[0] && cross.y < fltSlice.ypoints[1]))
                    cross.y = fltSlice.ypoints[1];
		cross.x = fltSlice.xpoints[0];
	    }
	    else
                if (fltSlice.ypoints[0] == fltSlice.ypoints[1])
		{
		    if ((cross.x > fltSlice.xpoints[0] && cross.x > fltSlice.xpoints[1]) ||
			(cross.x < fltSlice.xpoints[0] && cross.x < fltSlice.xpoints[1]))
                        cross.x = fltSlice.xpoints[1];
		    cross.y = fltSlice.ypoints[0];
		}
		else
		{
		    cross.x = fltSlice.xpoints[0];
		    cross.y = fltSlice.ypoints[0];
		}
	    return;
	}
	// Three vertices: only the edge from vertex 1 to vertex 2 is used. Non-positive dot products
	// mean the cross lies before vertex 1 or past vertex 2, so it takes that endpoint; otherwise
	// it is projected onto the edge.
	if (fltSlice.npoints == 3)
	{
            s1 = vectProduce((double)(cross.x - fltSlice.xpoints[1]), (double)(cross.y - fltSlice.ypoints[1]), (double)(fltSlice.xpoints[2] - fltSlice.xpoints[1]), (double)(fltSlice.ypoints[2] - fltSlice.ypoints[1]));
            s2 = vectProduce((double)(cross.x - fltSlice.xpoints[2]), (double)(cross.y - fltSlice.ypoints[2]), (double)(fltSlice.xpoints[1] - fltSlice.xpoints[2]), (double)(fltSlice.ypoints[1] - fltSlice.ypoints[2]));
	    if (s1 <= 0)
	    {
		cross.x = fltSlice.xpoints[1];
		cross.y = fltSlice.ypoints[1];
	    } else
                if (s2 <= 0)
		{
		    cross.x = fltSlice.xpoints[2];
		    cross.y = fltSlice.ypoints[2];
		} else
		{
		    project(cross.x, cross.y, fltSlice.xpoints[1], fltSlice.ypoints[1], fltSlice.xpoints[2], fltSlice.ypoints[2], p);
		    cross.x = (int)p.x;
		    cross.y = (int)p.y;
		}
	    return;
	}
	// Picks the vertex nearest the cross by squared distance, searching only indices 2 to
	// npoints-2 so that both neighbours k-1 and k+1 exist; the i==2 test seeds lenMin.
	for(i=2;i<fltSlice.npoints-1;i++)
	    if((len=vectLength2(fltSlice.xpoints[i]-cross.x,fltSlice.ypoints[i]-cross.y))<lenMin ||
                    i==2)
	    {
		lenMin=len;
		k=i;
	    }
	x1 = fltSlice.xpoints[k];
	y1 = fltSlice.ypoints[k];
	x0 = fltSlice.xpoints[k-1];
        y0 = fltSlice.ypoints[k-1];
	x2 = fltSlice.xpoints[k+1];
        y2 = fltSlice.ypoints[k+1];
	x3 = fltSlice.xpoints[0];
        y3 = fltSlice.ypoints[0];
	// The signs of these dot products tell whether the cross lies ahead of the edge toward k-1
	// (s1) and the edge toward k+1 (s2).
	s1 = vectProduce(cross.x-x1, cross.y-y1, x0-x1, y0-y1);
	s2 = vectProduce(cross.x-x1, cross.y-y1, x2-x1, y2-y1);
        if(s1 >= 0)
            if(s2 <= 0)
            {
                project(cross.x, cross.y, x0, y0, x1, y1, p);
                x4 = p.x;
                y4 = p.y;
            } else
            {
                // Ahead of both edges: (y3-y1, x1-x3) is perpendicular to the line from vertex k
                // to vertex 0. If the cross is on the same side of that line as vertex k-1, it is
                // projected onto that edge, otherwise onto the edge toward k+1.
                s3 = vectProduce(y3-y1, x1-x3, cross.x-x1, cross.y-y1);
                s4 = vectProduce(y3-y1, x1-x3, x0-x1, y0-y1);
                if(s3 >= 0 && s4 >= 0 || s3 <= 0 && s4 <= 0)
                {
                    project(cross.x, cross.y, x0, y0, x1, y1, p);
                    x4 = p.x;
                    y4 = p.y;
                } else
                {
                    project(cross.x, cross.y, x2, y2, x1, y1, p);
                    x4 = p.x;
                    y4 = p.y;
                }
            }
            else
                if(s2>=0)
                {
                    project(cross.x, cross.y, x2, y2, x1, y1, p);
                    x4 = p.x;
                    y4 = p.y;
                } else
                {
                    // Behind both edges: the nearest point is the vertex itself.
                    x4 = x1;
                    y4 = y1;
                }
        // Projections are truncated to whole pixels.
        cross.x = (int)x4;
        cross.y = (int)y4;
    }

    /**
     * Double-buffered: the whole picture is built in an off-screen image and copied in one
     * drawImage, so nothing reaches g unless the slicer is prepared.
     */
    public void paint(java.awt.Graphics g)
    {
        java.awt.Graphics mem;
        java.awt.Image offScreenImage;
        java.awt.Dimension dim;

        if(slices == null) return;
        dim = getSize();
        if(dim == null || dim.width*dim.height == 0) return;
        mem = (offScreenImage = createImage(dim.width, dim.height)).getGraphics();
        mem.setColor(getBackground());
        mem.fillRect(0, 0, dim.width, dim.height);

        if(ephs.isPrepared())
        {
            // Scales are reset from the current size on every paint, so the grid and setFSZVal's
            // back-conversion follow resizes.
            scaleX.set(ephs.critMin[ephs.getX()], ephs.critMax[ephs.getX()], 0, dim.width-1, null);
            scaleY.set(ephs.critMin[ephs.getY()], ephs.critMax[ephs.getY()], 0, dim.height-1, null);
            if(gridVisible)
                gridPaint(mem);
            for(int i=0; i<slices.length; i++)
            {
                // When critDirs[z] is non-zero the slices are drawn in reverse index order, which
                // changes which slice overpaints the others. Each slice keeps the colour of its
                // own index.
                if(slices[z<0 ? 0 : (ephs.critDirs[z] == 0 ? i : (slices.length-1 - i))] == null)
                    continue;
                if(z < 0)
                    mem.setColor(defaultColor);
                else if(colors != null)
                    mem.setColor(colors[ephs.critDirs[z] == 0 ? i : (slices.length-1 - i)]);
                mem.fillPolygon(slices[z<0 ? 0 : (ephs.critDirs[z] == 0 ? i : (slices.length-1 - i))]);
            }

            if(fltSliceVisible)
                fltSlicePaint(mem);
            if(crossVisible)
                crossPaint(mem);
            g.drawImage(offScreenImage, 0, 0, null);
        }
    }

    /**
     * Stores in p the foot of the perpendicular from (xp, yp) to the infinite line through the two
     * points. Example: the line through (0,0) and (1,1) with point (2,0) gives a=1, x=(0+2)/2=1,
     * y=1.
     */
    void project(double xp, double yp, double x1, double y1, double x2, double y2, DoublePoint p)
    {
        double x = 0;
        double y = 0;
        double a = 0;
        double eps = 0;

        if (Math.abs(x2 - x1) > eps)
        {
            a = (y2 - y1) / (x2 - x1);
            x = ((yp - y1 + x1 * a) * a + xp) / (1 + a * a);
            y = a * (x - x1) + y1;
        }
        else if (Math.abs(y2 - y1) > eps)
        {
            // With eps 0 this branch runs only when x1 equals x2, so a is 0 and the result is (x1,
            // yp).
            a = (x2 - x1) / (y2 - y1);
            x = ((yp - y1 + xp * a) * a + x1) / (1 + a * a);
            y = (xp - x) * a + yp;
        }
        else
        {
            // Both points coincide, so the result is that point.
            x = x1;
            y = y1;
        }
        p.x = x;
        p.y = y;
    }

    public void setCrossVisible(boolean newVal)
    {
        crossVisible = newVal;
        // Repaints synchronously through a fresh Graphics rather than queuing a repaint.
        paint(getGraphics());
    }

    /**
     * Stores references rather than copies and rebuilds all slices; update chooses a queued
     * repaint over an immediate one.
     */
    public void setData(Object appl, EPHSlicer ephs, EPHPoint point, int z, double zVal[], double fsZVal, boolean update)
    {
        this.appl = appl;
        this.ephs = ephs;
        this.point = point;
        this.z = z;
        this.zVal = zVal;
        this.fsZVal[0] = fsZVal;
        updateSlices(update);
    }

    public void setFSZVal(double fsZVal)
    {
        java.awt.Dimension dim;
        double valX, valY;

        if(ephs == null) return;
        dim = getSize();
        synchronized(this)
        {
            // Erases the old cross and outline by XOR-drawing them again. Each getGraphics call
            // returns a new context, so crossPaint's translate does not carry over to later calls.
            if(crossVisible)
                crossPaint(getGraphics());
            if(fltSliceVisible)
                fltSlicePaint(getGraphics());
            this.fsZVal[0] = fsZVal;
            // Only the filter level is recomputed here, so element 0 of the converted result is
            // the new outline.
            ephs.calcSlices(z, this.fsZVal);
            fltSlice = convertSlices(0, 0, dim.width, dim.height, 1, 1)[0];
            cross = convertCross(0, 0, dim.width, dim.height, 1, 1);
            moveCrossToFltSlice();
            if(fltSliceVisible)
                fltSlicePaint(getGraphics());
            if(crossVisible)
                crossPaint(getGraphics());
        }

        // Converts the snapped cross back to criterion values, flipping y against the height. The
        // resulting CHANGE_CRIT_XY notification carries the X criterion as crit1, so update
        // ignores it unless that equals z.
        if(point != null)
        {
            valX = scaleX.valueOf(cross.x);
            valY = scaleY.valueOf(getSize().height-1 - cross.y);
            point.setValue(ephs.getX(), valX, ephs.getY(), valY);
        }
    }

    public void setFltSliceVisible(boolean newVal)
    {
        // When switching on from off, the outline is recomputed at the point's current z value (0
        // when z < 0) while fltSliceVisible is still false, so setFSZVal does not XOR-draw it
        // before the full repaint.
        if(point != null && newVal && !fltSliceVisible)
            setFSZVal(z < 0 ? 0 : point.getValue(z));
        fltSliceVisible = newVal;
        paint(getGraphics());
    }

    public void update(Observable observed, Object argument)
    {
        // Only single-criterion ValueChange notifications for criterion z move the filter slice;
        // setValue(double[]) notifies with no argument and is ignored.
        if(!(observed instanceof EPHPoint)) return;
        if(argument == null) return;
        if(!(argument instanceof EPHPoint.ValueChange)) return;
        if(((EPHPoint.ValueChange)argument).crit1 != z) return;
        setFSZVal(((EPHPoint)observed).getValue(z));
    }

    /**
     * Rebuilds the scales and all pixel polygons for the current size; convertSlices reads the
     * slicer's polygons, so each calcSlices call must come before it.
     */
    public void updateSlices(boolean update)
    {
        java.awt.Dimension dim;

        if(ephs == null) return;
        dim = getSize();
        scaleX.set(ephs.critMin[ephs.getX()], ephs.critMax[ephs.getX()], 0, dim.width-1, null);
        scaleY.set(ephs.critMin[ephs.getY()], ephs.critMax[ephs.getY()], 0, dim.height-1, null);
        if(z != -1)
        {
            // The filter level starts at the criterion's current value; after both calcSlices
            // calls critVal[z] is set back to this level, whatever the slicing calls leave there.
            fsZVal[0] = ephs.critVal[z];
            ephs.calcSlices(z, fsZVal);
            fltSlice = convertSlices(0, 0, dim.width, dim.height, 1, 1)[0];
            ephs.calcSlices(z, zVal);
            slices = convertSlices(0, 0, dim.width, dim.height, 1, 1);
            cross = convertCross(0, 0, dim.width, dim.height, 1, 1);
            ephs.critVal[z] = fsZVal[0];
        } else
        {
            ephs.calcSlices(z, zVal);
            slices = convertSlices(0, 0, dim.width, dim.height, 1, 1);
            cross = convertCross(0, 0, dim.width, dim.height, 1, 1);
            // With no slicing criterion, the filter outline is the single slice itself.
            fltSlice = slices[0];
        }
        // true queues an AWT repaint, as on resize; false paints at once.
        if(update)
            repaint();
        else
            paint(getGraphics());
    }

    double vectLength(double x, double y)
    {
        return Math.sqrt(x*x + y*y);
    }

    /**
     * Squared length, which is enough for comparing distances without a square root.
     */
    double vectLength2(double x, double y)
    {
        return x*x + y*y;
    }

    /**
     * Dot product: positive when the vectors point less than 90 degrees apart, zero when
     * perpendicular.
     */
    double vectProduce(double x1, double y1, double x2, double y2)
    {
        return x1*x2 + y1*y2;
    }
}
