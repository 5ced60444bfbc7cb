/*
 * Builds Voronoi diagrams from points given as a Shape outline, coordinate arrays, lists or arrays
 * of points or sites. Every input is turned into a Site array and passed to createInternal. That
 * method sorts and deduplicates the sites, runs the sweep, optionally collapses zero-length edges,
 * rebuilds each cell's edge order from its edge links, and pushes the open edges of unbounded
 * cells out to a fixed length. The two mode flags exclude each other: turning either one on turns
 * the other off.
 */
package de.torbevio.utils.spatial.voronoi;

import de.torbevio.utils.ArrayUtils;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point2d;

public class VoronoiDiagramFactory
{
    protected boolean collapseZeroEdges, createDelauney;


    /**
     * Defaults to collapsing zero-length edges with Delaunay mode off.
     */
    public VoronoiDiagramFactory()
    {
        this(true, false);
    }

	public VoronoiDiagramFactory(boolean collapse)
	{
		this(collapse, false);
	}

	/**
	 * @param delauney delauney creation mode disables collapsing of zero length edges
	 */
    public VoronoiDiagramFactory(boolean collapse, boolean delauney)
    {
        // Delaunay mode wins: (true, true) gives collapse off and Delaunay on.
        this.collapseZeroEdges = delauney ? false : collapse;
        this.createDelauney = delauney;
    }



    public boolean isCollapseZeroEdges()
    {
        return collapseZeroEdges;
    }

    public void setCollapseZeroEdges(boolean collapseZeroEdges)
    {
        this.collapseZeroEdges = collapseZeroEdges;
        // Turning collapse off leaves the Delaunay flag as it was.
        if (collapseZeroEdges) this.createDelauney = false;
    }


    public boolean isCreateDelauney()
    {
        return createDelauney;
    }

    public void setCreateDelauney(boolean createDelauney)
    {
        this.createDelauney = createDelauney;
        // Turning Delaunay off leaves the collapse flag as it was.
        if (createDelauney) this.collapseZeroEdges = false;
    }



    public VoronoiDiagram create(Shape s)
    {
        // Flatness 1.0 turns curves into straight segments, so each segment end point can become a
        // site.
        PathIterator pi = s.getPathIterator(null, 1.0d);

        double[] coords = new double[6];
        ArrayList<Site> sa = new ArrayList<Site>();
        int type;

        // The first segment is taken without checking its type, so its first coordinate pair
        // always becomes a site.
        pi.currentSegment(coords);
        sa.add(new Site(coords[0], coords[1]));

        pi.next();
        while ( !pi.isDone() )
        {
            type = pi.currentSegment(coords);
            // SEG_CLOSE carries no coordinates, so it adds no site. A closing point equal to the
            // start is removed later as a duplicate.
            if (type != PathIterator.SEG_CLOSE) sa.add(new Site(coords[0], coords[1]));
            pi.next();
        }

        Site[] sl = new Site[sa.size()];
        sa.toArray(sl);

        return createInternal(sl);
    }



    /**
     * Only the first cnt entries are used; a cnt larger than either array throws
     * ArrayIndexOutOfBoundsException.
     */
    public VoronoiDiagram create(int[] xcoords, int[] ycoords, int cnt)
    {
        Site[] sl = new Site[cnt];
        for (int i = 0; i < cnt; i++)
        {
            sl[i] = new Site(xcoords[i], ycoords[i]);
        }

        return createInternal(sl);
    }


    public VoronoiDiagram create(float[] xcoords, float[] ycoords, int cnt)
    {
        Site[] sl = new Site[cnt];
        for (int i = 0; i < cnt; i++)
        {
            sl[i] = new Site(xcoords[i], ycoords[i]);
        }

        return createInternal(sl);
    }

    public VoronoiDiagram create(double[] xcoords, double[] ycoords, int cnt)
    {
        Site[] sl = new Site[cnt];
        for (int i = 0; i < cnt; i++)
        {
            sl[i] = new Site(xcoords[i], ycoords[i]);
        }

        return createInternal(sl);
    }

    public VoronoiDiagram create(List<Site> sites)
    {
        // Sorting and nulling in prepareSiteList act on this new array, so the caller's list keeps
        // its order.
        Site[] sl = sites.toArray(new Site[sites.size()]);

        return createInternal(sl);
    }


    public VoronoiDiagram create(Site[] sites)
    {
        // The caller's array is passed on as is, so prepareSiteList sorts it in place and sets
        // duplicate entries in it to null.
        return createInternal(sites);
    }


    public VoronoiDiagram create(Point2d[] sites)
    {
        Site[] sl = new Site[sites.length];
        for (int i = 0; i < sl.length; i++)
        {
            sl[i] = new Site(sites[i]);
        }

        return createInternal(sl);
    }

    public VoronoiDiagram createFromPointList(List<Point2d> sites)
    {
        Site[] sl = new Site[sites.size()];
        for (int i = 0; i < sl.length; i++)
        {
            sl[i] = new Site(sites.get(i));
        }

        return createInternal(sl);
    }

	public VoronoiDiagram createFromSiteList(List<? extends IVoronoiSite> sites)
	{
		Site[] sl = new Site[sites.size()];
		for (int i = 0; i < sl.length; i++)
		{
			sl[i] = new Site(sites.get(i));
		}

		return createInternal(sl);
	}



    protected VoronoiDiagram createInternal(Site[] siteList)
    {
        // The empty check matters because prepareSiteList reads the first element.
        if (siteList.length > 0) siteList = prepareSiteList(siteList);

        VoronoiDiagram vd = new VoronoiDiagram(siteList);
        // A single site yields a diagram without a sweep or any edge work.
        if (siteList.length > 1)
        {
            SweepTable sweepTable = new SweepTable(siteList);

            sweepTable.performSweep();
            Cell[] cells = vd.getCells();
            // Collapsing runs before the resort, so the edge lists are rebuilt from the links as
            // they stand after collapsing.
            if (collapseZeroEdges)
            {
                createHigherOrderVertices(cells);
            }

            resortCellEdgeLists(cells);

            // Runs last, because it reads the first entry of each unbounded cell's list, which the
            // resort has just set to the head of the edge chain.
            extendSemiInfiniteEdges(vd.getUnboundedCells());
        }

        return vd;
    }



    protected Site[] prepareSiteList(Site[] sl)
    {
        // Sorting makes equal sites adjacent, so one pass can find every duplicate; this relies on
        // Site's ordering agreeing with equals.
        Arrays.sort(sl); //Erste Prüfung, ob in der Liste doppelte Einträge vorkommen.

        // s tracks the last kept site rather than sl[i-1], which may already be null. Sorted [A,
        // A, B, B, B] becomes [A, null, B, null, null].
        Site s = sl[0];
        for (int i = 1; i < sl.length; i++)
        {
            if (s.equals(sl[i]))
            { //Ist Site s im Array bereits vorhanden?
                sl[i] = null; //... dann lösche s
            }
            else
            {
                s = sl[i]; //...sonst setze s auf die neuen Site
            }
        }

        sl = ArrayUtils.pack(sl); //Entferne alle infrage gekommen Sites aus dem Array.
        return sl;
    }


    private void createHigherOrderVertices(Cell[] cells)
    {
        for (Cell c : cells)
        {
            // Walks from the last index down, so if collapse removes entries at or after i, the
            // indexes still to visit do not shift. Only lengths of exactly 0.0 are collapsed.
            for (int i = c.edgeListCCW.size() - 1; i >= 0; i--)
            {
                HalfEdge e = c.edgeListCCW.get(i);
                if (e.length() == 0.0d)
                {
                    e.collapse();
                }
            }
        }
    }


    private void extendSemiInfiniteEdges(Cell[] unboundedCells)
    {
        for (Cell c : unboundedCells)
        {
            HalfEdge e = c.edgeListCCW.get(0);
            double dx = (e.startVertex.x - e.endVertex.x);
            double dy = (e.startVertex.y - e.endVertex.y);

            double mag = Math.sqrt(dx * dx + dy * dy);

            // Moves the start vertex to exactly 1000 units from the end vertex along the same
            // direction. With start (3,4) and end (0,0): dx=3, dy=4, mag=5, so the start becomes
            // (600,800). If both vertices coincide, mag is 0 and the coordinates become NaN.
            e.startVertex.x = e.endVertex.x + 1000 * dx / mag;
            e.startVertex.y = e.endVertex.y + 1000 * dy / mag;
        }
    }


    private void resortCellEdgeLists(Cell[] cells)
    {
        ArrayList<HalfEdge> tempEL = new ArrayList<HalfEdge>();
        for (Cell c : cells)
        {
            tempEL.clear();
            // The neighbour count bounds both walks below, so a closed ring of linked edges cannot
            // loop forever.
            int max = c.neighborCount();

            HalfEdge e = c.edgeListCCW.get(0);
            // A two-neighbour cell whose first edge has no links keeps its list unchanged.
            if (max == 2 && e.nextEdge == null && e.prevEdge == null)
            {
                continue;
            }

            int i = 0;
            // Backs up to the chain's head. In a closed ring it stops after max steps at whichever
            // edge it has reached.
            while (e.prevEdge != null && (i < max))
            {
                e = e.prevEdge;
                i++;
            }

            i = 0;
            // Follows nextEdge from the head, collecting at most max edges, so the list ends in
            // link order.
            while (e != null && (i < max))
            {
                tempEL.add(e);
                e = e.nextEdge;
                i++;
            }

            c.edgeListCCW.clear();
            c.edgeListCCW.addAll(tempEL);
        }
    }

}
