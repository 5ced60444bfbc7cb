package spade.vis.conn_vis.vis.index;

import de.torbevio.utils.spatial.index.QuadTreeVisitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point2d;

/**
 * Traverses a quadtree and tests each aggregate value returned by a node
 * against a {@link HalfspaceBoundary}. <code>HalfSpaceQueryVisitor</code> caches
 * results of tests to avoid redundant work. It separates aggregate values into
 * values from nodes located on the left or on the right side of the
 * halfspace/line and values from nodes that (geometrically) intersect it. The
 * classification can either consider inner aggregate values or only accept
 * aggregates from leafs.
 *
 * @param <T>
 *          the type of the values stored in the quadtree
 * @see HalfspaceBoundary
 */
public class HalfSpaceQueryVisitor<T> implements QuadTreeVisitor<T>
{
    private HalfspaceBoundary  hsb;
    private boolean            stopOnInner;
    private Map<Point2d, Double> gridPointCache;
    /**
     * Reused for every visited node to avoid allocating four points per visit.
     */
    private Point2d            blc, brc, trc, tlc;
    private Set<T>             leftValues, rightValues, boundaryValues;

    /**
     * @param boundary
     *          the halfspace to perform the query against
     * @param classifyInnerAggregates
     *          a flag if inner nodes (i.e. aggregates) should be considered for
     *          the query
     */
    public HalfSpaceQueryVisitor(HalfspaceBoundary boundary, boolean classifyInnerAggregates)
    {
        // A copy, so later changes to the caller's boundary vertices do not affect the query.
        hsb = new HalfspaceBoundary(boundary);
        stopOnInner = classifyInnerAggregates;
        gridPointCache = new HashMap<Point2d, Double>();
        blc = new Point2d();
        brc = new Point2d();
        trc = new Point2d();
        tlc = new Point2d();
        leftValues = new HashSet<T>();
        rightValues = new HashSet<T>();
        boundaryValues = new HashSet<T>();
    }

    @Override
    public boolean preorderOperation(int level, int originX, int originY, int size, T value, boolean isLeaf)
    {
        // Level 0 starts a new traversal, so the cache and the three result sets are reset. Sets
        // obtained earlier from the getters are emptied in place.
        if (level == 0 && !gridPointCache.isEmpty())
        {
            gridPointCache.clear();
            leftValues.clear();
            rightValues.clear();
            boundaryValues.clear();
        }
        boolean mustDescend = true;
        int testCode = 0;


        // The origin is the bottom left corner with y growing upward, matching the corner bits.
        blc.set(originX, originY);
        brc.set(originX + size, originY);
        trc.set(originX + size, originY + size);
        tlc.set(originX, originY + size);

        // we have a leaf and stop all recursion here
        if (isLeaf)
        {
            mustDescend = false; // ensure no decending
            if (value != null)
            {
                // classify the leaf by the sidedness of its corners
                testCode = checkNodeCornerSidedness();
                switch (testCode)
                {
                    // A corner lying on the line counts as right, so code 0 also takes leaves that
                    // touch the boundary from the right.
                    case 0:  // right halfspace
                        rightValues.add(value);
                        break;
                    case 15: // left halfspace
                        leftValues.add(value);
                	break;
                    // Any mixed pattern, including a diagonal one, makes the leaf a boundary
                    // value; only inner nodes reject diagonals.
                    default: // intersecting the boundary 
                        boundaryValues.add(value);
                        break;
                }
            }

        }
        else
        {
            testCode = checkNodeCornerSidedness();
            mustDescend = analyzeInnerNodeState(originX, originY, size, value, testCode);
            
        }

        // True makes the traversal visit the node's children; leaves never request it.
        return mustDescend;
    }

    @Override
    public void inorderOperation(int level, int originX, int originY, int size, T value, boolean isLeaf)
    {
        // no-op
    }

    @Override
    public void postorderOperation(int level, int originX, int originY, int size, T value, boolean isLeaf)
    {
        // no-op
    }

    // ----- private methods ------------------------------------------------- //

    /**
     * Checks the current quadtree node's corners for their sidedness relative to
     * the query halfspace. The result is returned as a bit mask, where each bit
     * corresponds to one corner:
     * 0x01 = bottom left, 0x02 = bottom right, 0x04 = top right, 0x08 = top left.
     * 
     * A bit is set if the corner lies on the left halfspace (positive sidedness)
     * and cleared if it lies on the right halfspace or on the line.
     *  0 = all corners are on the right halfspace
     *  15 = all corners are on the left halfspace
     * Sidedness results are cached per grid point.
     * @return the corner bit mask
     */
    private int checkNodeCornerSidedness()
    {
        int testCode = 0;

        Double cacheHit = gridPointCache.get(blc);

        if (cacheHit == null)
        {
            cacheHit = new Double(hsb.sidednessOf(blc));
            // The key is copied because blc and the other corner points are reused for every node;
            // storing them directly would change keys already in the map.
            gridPointCache.put(new Point2d(blc), cacheHit);
        }
        // Computed entries hold the raw sidedness and derived midpoints hold 1; only the sign is
        // tested.
        if (cacheHit > 0.0)
        {
            testCode |= 0x01;
        }

        cacheHit = gridPointCache.get(brc);
        if (cacheHit == null)
        {
            cacheHit = new Double(hsb.sidednessOf(brc));
            gridPointCache.put(new Point2d(brc), cacheHit);
        }
        if (cacheHit > 0.0)
        {
            testCode |= 0x02;
        }
        
        cacheHit = gridPointCache.get(trc);
        if (cacheHit == null)
        {
            cacheHit = new Double(hsb.sidednessOf(trc));
            gridPointCache.put(new Point2d(trc), cacheHit);
        }
        if (cacheHit > 0.0)
        {
            testCode |= 0x04;
        }

        cacheHit = gridPointCache.get(tlc);
        if (cacheHit == null)
        {
            cacheHit = new Double(hsb.sidednessOf(tlc));
            gridPointCache.put(new Point2d(tlc), cacheHit);
        }
        if (cacheHit > 0.0)
        {
            testCode |= 0x08;
        }
        return testCode;
    }
    
    /**
     * Decides if the recursion must descend further into the current inner node.
     * Edge midpoints and the center of the node that are known to lie on the
     * left halfspace are put into the cache.
     * @param originX
     * @param originY
     * @param size
     * @param value
     * @param testCode
     * @return true if the children of the node have to be visited
     */
    private boolean analyzeInnerNodeState(int originX, int originY, int size, T value, int testCode){
	boolean mustDescend = true;
	  switch (testCode)
          {
              case 0:   // on the right halfspace
                  // If inner classification is off or the node has no value, the node is still
                  // descended and only its leaves get classified.
                  if (value != null && stopOnInner)
                  {
                      rightValues.add(value);
                      mustDescend = false;
                  }
                  break;
              case 1:
              case 2:
              case 4:
              case 8:   // only one corner on the left halfspace
        	// no grid point can be derived from a single corner
                  break;
              // Both bottom corners are strictly left and the left halfplane is convex, so every
              // point of the bottom edge is left too, including the corner shared by the lower
              // children. Caching it as 1 spares their sidedness test; only its sign is read.
              case 3:   // bottom corners on the left halfspace
                  // bottom edge midpoint
                  Point2d gp = new Point2d(originX + (size >> 1), originY);
                  gridPointCache.put(gp, new Double(1));
                  break;
              case 6:   // right corners on the left halfspace
                  // right edge midpoint
                  gp = new Point2d(originX + size, originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  break;
              // The center and both midpoints lie in the triangle spanned by the three left
              // corners. Example: origin (0, 0), size 8 caches (4, 0), (8, 4) and (4, 4).
              case 7:   // three corners on the left halfspace
                  // bottom and right edge midpoints and center
                  gp = new Point2d(originX + (size >> 1), originY);
                  gridPointCache.put(gp, new Double(1));
                  gp = new Point2d(originX + size, originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  gp = new Point2d(originX + (size >> 1), originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  break;
              case 9:   // left corners on the left halfspace
        	// left edge midpoint
                  gp = new Point2d(originX, originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
        	  break;
              case 11:  // three corners on the left halfspace
        	// bottom and left edge midpoints and center
        	 gp = new Point2d(originX + (size >> 1), originY);
                 gridPointCache.put(gp, new Double(1));
                 gp = new Point2d(originX, originY + (size >> 1));
                 gridPointCache.put(gp, new Double(1));
                 gp = new Point2d(originX + (size >> 1), originY + (size >> 1));
                 gridPointCache.put(gp, new Double(1));
                  
        	  break;
              case 12:  // top corners on the left halfspace
                  // top edge midpoint
                  gp = new Point2d(originX + (size >> 1), originY + size);
                  gridPointCache.put(gp, new Double(1));
                  break;
              case 13:  // three corners on the left halfspace
                  // top and left edge midpoints and center
                  gp = new Point2d(originX + (size >> 1), originY + size);
                  gridPointCache.put(gp, new Double(1));
                  gp = new Point2d(originX, originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  gp = new Point2d(originX + (size >> 1), originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  break;
              case 14:  // three corners on the left halfspace
                  // top and right edge midpoints and center
                  gp = new Point2d(originX + (size >> 1), originY + size);
                  gridPointCache.put(gp, new Double(1));
                  gp = new Point2d(originX + size, originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  gp = new Point2d(originX + (size >> 1), originY + (size >> 1));
                  gridPointCache.put(gp, new Double(1));
                  break;
              case 15:  // on the left halfspace
                  if (value != null && stopOnInner)
                  {
                      leftValues.add(value);
                      mustDescend = false;
                  }
                  break;
              // Patterns 5 and 10 put only diagonally opposite corners on the left. The open left
              // halfplane would then hold the node center, while the closed right halfplane would
              // hold it too, so a straight boundary cannot produce them.
              default:  // diagonal-only patterns cannot occur for a line
                  throw new IllegalStateException();
            }
	  return mustDescend;
    }

    // ----- accessors & mutators -------------------------------------------- //

    /**
     * Returns true if aggregate values of inner nodes lying completely on one
     * side of the boundary are classified without descending further.
     */
    public boolean classifyInnerAggregates()
    {
        return stopOnInner;
    }

    /**
     * Takes effect for nodes visited afterwards, including the rest of a running traversal.
     */
    public void setClassifyInnerAggregates(boolean stopOnInner)
    {
        this.stopOnInner = stopOnInner;
    }

    /**
     * Returns the values of nodes lying completely on the left halfspace.
     */
    public Set<T> getLeftValues()
    {
        return leftValues;
    }

    /**
     * Returns the values of nodes lying completely on the right halfspace.
     */
    public Set<T> getRightValues()
    {
        return rightValues;
    }
    /**
     * Returns the values of leaf nodes lying on neither the left nor the right halfspace (i.e. the nodes intersecting the boundary directly)
     */
    public Set<T> getBoundaryValues()
    {
        return boundaryValues;
    }
}
