package de.torbevio.utils.spatial.index;

import de.torbevio.utils.common.TreeTraversalOrder;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Implements a generic quad.tree data structure. Every node of the tree covers
 * or may cover a range of <code>(maxX - minX) x (maxY - minY)</code> spatial
 * values. Tree nodes are organised in a recursive quad-tree manner and hold a
 * value in each leaf node covering a single spatial value and a n-ary value
 * inside inner tree nodes covering more than one spatial value.
 *
 * The tree will be created collapsed and spans a rectangle over as much area as
 * will fit into a single node. All further inserts of data will extend the area
 * covered by the tree and split the root node.
 *
 * @param <T> the value type of each node
 */
public class QuadTree<T>
{
	/**
	 * Origin of the quad tree - equal to the tree node in level 0
	 */
	private int originX, originY;
	
	/**
	 * Extend if the quad tree
	 */
	private int extent;
	
	/**
	 * Reference to the three root of the quad tree
	 */
	private Node root;
	
	/**
	 * Manager for data handling inside tree nodes. 
	 */
	private QuadTreeDataManager<T> dataManager = new DefaultQuadTreeDataManager<T>();
	
	/**
	 * Retention policy for inner node data
	 */
	private DataRetentionPolicy retentionPolicy = DataRetentionPolicy.LeafsOnly; 
	
	/**
	 * Creates a new empty quad tree data structure.
	 */
	public QuadTree()
	{
		// An extent of 0 makes isCovered false everywhere, so lookups return null without touching
		// the null root, and the first insert creates a root of size 1.
		this.originX = this.originY = this.extent = 0;
		this.root = null;
	}
	/**
	 * Creates a new empty quad tree having a size that is able to
	 * cover spatial values within the range
	 * <code>(minX, minY) x (maxX, maxY)</code> where <code>maxX
	 * = x + width - 1</code> and <code>maxY = y + height - 1</code>. The
	 * area may resize to allow coverage of more spacial values.
	 *
	 * @param minX      smallest covered position in x dimension
	 * @param minY      smallest covered position in y dimension
	 * @param width  length of covered values in x dimension
	 * @param height length of covered values in y dimension
	 */
	public QuadTree(int minX, int minY, int width, int height)
	{
		// The origin snaps down to a power of two and the square edge rounds up to one. For
		// example, minX=5, minY=3, width=10, height=4 gives origin (4, 2), extents 11 and 5, and
		// extent 16, so the tree covers 4..19 x 2..17.
		this.originX  = previousPowerOfTwo(minX);
		this.originY  = previousPowerOfTwo(minY);
		int extentX = minX + width  - this.originX;
		int extentY = minY + height - this.originY;
		this.extent = nextPowerOfTwo(Math.max(extentX, extentY));
		this.root = new Node(null);
	}
	
	/**
	 * Creates a new quad tree from a single value.
	 * The tree covers the given spatial position in a node of minimum size.
	 * 
	 * @param posX spatial position in x dimension
	 * @param posY spatial position in y dimension
	 * @param value the tree value at the position
	 */
	public QuadTree(int posX, int posY, T value)
	{
		// A single-cell root with extent 1 makes the given position the origin.
		this.originX = posX;
		this.originY = posY;
		this.extent  = 1;
		this.root = new Node(null, value);
	}
	
	/**
	 * Create a deep copy of the existing quad tree.
	 * 
	 * @param toCopy existing quad tree to copy from
	 */
	public QuadTree(QuadTree<T> toCopy)
	{
		this.originX = toCopy.originX;
		this.originY = toCopy.originY;
		this.extent = toCopy.extent;
		// The data manager instance is shared with the source tree, while node values are
		// duplicated through its copy method.
		this.dataManager = toCopy.dataManager; 
		this.retentionPolicy = toCopy.retentionPolicy;
		if (toCopy.root != null)
			root = toCopy.root.deepCopy();
		else
			root = null;
	}
	
	/**
	 * Set the data/node management implementation used by this tree.
	 * <code>null</code> switches back to the default data manager
	 * 
	 * @param factory data manager to use or <code>null</code>
	 */
	public void setDataManager(QuadTreeDataManager<T> factory)
	{
		this.dataManager = (factory != null)? factory : new DefaultQuadTreeDataManager<T>();
	}
	
	/**
	 * Get the data/node management implementation used by this tree.
	 * Is never <code>null</code>
	 * 
	 * @return the current data manager instance
	 */
	public QuadTreeDataManager<T> getDataManager()
	{
		return dataManager;
	}
	
	/**
	 * Set the application data retention policy for inner nodes of the quad tree.
	 * See {@link DataRetentionPolicy} for detailed description of possible policies.
	 * This modifies the behaviour of all methods, changing values of inner nodes.
	 * 
	 * @param policy the required policy for the quad tree
	 * @throws NullPointerException if <code>policy</code> is <code>null</code>
	 */
	public void setDataRetentionPolicy(DataRetentionPolicy policy)
	{
		if (policy == null)
			throw new NullPointerException();
		else if (this.retentionPolicy != policy)
		{
			// Inner-node data depends on the policy, so a change recomputes every aggregate in the
			// tree.
			this.retentionPolicy = policy;
			if (root != null)
				root.updateInnerAggregateRecursive();
		}
	}
	
	/**
	 * Get the application data retention policy for inner nodes of the quad tree.
	 * See {@link DataRetentionPolicy} for detailed description of possible policies.
	 * 
	 * @return policy used by the quad tree (never <code>null</code>)
	 */
	public DataRetentionPolicy getDataRetentionPolicy()
	{
		return retentionPolicy;
	}
	
	/**
	 * Get the extend of the quad trees area. Returns 0 if tree is empty.
	 * 
	 * @return extend of quad tree in x / y direction
	 */
	public int getExtent()
	{
		return extent;
	}
	
	/**
	 * Get the origin of the quad trees area. The origin is determined either
	 * during the initial construction or the first insert operation. Delete
	 * operations may alter the origin.
	 * 
	 * @return origin of quad tree
	 * @see {@link #getOriginY()}
	 */
	public int getOriginX()
	{
		return originX;
	}

	/**
	 * Get the origin of the quad trees area. The origin is determined either
	 * during the initial construction or the first insert operation. Delete
	 * operations may alter the origin.
	 * 
	 * @return origin of quad tree
	 * @see {@link #getOriginX()}
	 */
	public int getOriginY()
	{
		return originY;
	}

	/**
	 * Get the spatial value that the tree stores at the given position.
	 *
	 * @param x the x->position being queried
	 * @param y the y->position being queried
	 * @return the spatial value stored at the given position
	 */
	public T getDataAt(int x, int y)
	{
		// The coverage check also protects against a null root, since an empty tree covers
		// nothing.
		if (isCovered(x, y))
			return root.getData(x - originX, y - originY, 0);
		else
			return null;		
	}

	/**
	 * Inserts a spatial value at a given index position. Override
	 * existing data entries at the given indices
	 *
	 * @param x the x-position of the insert operation
	 * @param y the y-position of the insert operation
	 * @param data the value to insert
	 * @return previous value at the position
	 */
	public T insert(int x, int y, T data)
	{
		while(!isCovered(x, y))
			expandCoverage(x, y);
		return root.insert(x - originX, y - originY, 0, data);
	}

	/**
	 * Inserts a given spatial value into the quad tree for all index pairs of the
	 * interval <code>minX <= x < minX + width and minY <= y < minY + height</code>.
	 * The insert operation will resize the tree bounds to make all indices accessible.
	 *
	 * @param minX smallest x index to set to the data
	 * @param minY smallest y index to set to the data
	 * @param width number of data values in x dimension
	 * @param height number of data values in y dimension
	 * @param value to insert at each position
	 * @throws IllegalArgumentException if <code>(width < 1) or (height < 1)</code>
	 */
	public void insert(int minX, int minY, int width, int height, T value) throws IllegalArgumentException
	{
		// check params
		if ((width < 1) || (height < 1))
			throw new IllegalArgumentException("Passed rectangle must have positive extent"); 
		
		// coverage checks
		while(!isCovered(minX, minY))
			expandCoverage(minX, minY);
		// Covering both corners is enough, because the covered area is a square that only grows.
		while(!isCovered(minX + width - 1, minY + height - 1))
			expandCoverage(minX + width - 1, minY + height - 1);
		
		// execute
		NodeRecord rr = new NodeRecord(root, 0, originX, originY, extent);
		// The record carries absolute coordinates, so insertQuadrant works in tree space, unlike
		// Node.insert, which works relative to the origin.
		insertQuadrant(rr, minX, minY, width, height, value);
	}

	/**
	 * Recursive worker function for efficiently inserting the
	 * same value into all covered positions of the quad tree.
	 *
	 * @param nr refers to quadrant node to process
	 * @param minX smallest x index to set to the data
	 * @param minY smallest y index to set to the data
	 * @param width number of data values in x dimension
	 * @param height number of data values in y dimension
	 * @param value to insert at each position
	 */
	private void insertQuadrant(NodeRecord nr, int minX, int minY, int width, int height, T value)
	{
		// The rectangle is already clipped to this node, so matching the node size means the whole
		// leaf is covered and can be written in one step without splitting. A fully covered inner
		// node still recurses, and merge recombines it afterwards.
		if ((nr.node.isLeaf() && (nr.size == width) && (nr.size == height)))
		{
			// if required for update, this is a leaf of equal size and impacted quadrant
			if (dataManager.updatedBy(nr.node.data, value))
			{
				nr.node.data = dataManager.insert(nr.node.data, value);
				if ((nr.node.parent != null) && (retentionPolicy == DataRetentionPolicy.InnerNodeAggregates))
					nr.node.parent.updateInnerAggregateOnInsert(value);
			}
			// The next branch returns early for leaves the value would not change, which avoids
			// splitting a leaf only to merge it back.
			return;
		}
		else if ((nr.node.isNonEmptyLeaf() && (!dataManager.updatedBy(nr.node.data, value))) ||
				(nr.node.isEmptyLeaf() && value == null))
			// a non empty leaf will not be changed when filling data
			// an empty leaf will not be changed when filling with null data
			return;
		else
		{
			// split recursively until covered area is of right size
			if (nr.node.isLeaf())
				nr.node.split();
			int childSize = nr.size >> 1;
			int centerX = nr.x + childSize;
			int centerY = nr.y + childSize;
			
			// Child rectangles are clipped to each quadrant. For example, a node at x=0 with size
			// 8 has its center at 4, and a span starting at 2 with width 5 (2..6) splits into 2..3
			// (extentX 2) and 4..6 (x0 = 4, extentX 3).
			if (minX < centerX)
			{
				int extentX = Math.min(width, centerX - minX); 
				if (minY < centerY)
				{
					// BL child impacted
					int extentY = Math.min(height, centerY - minY);
					NodeRecord cr = new NodeRecord(nr.node.blChild, nr.level + 1, nr.x, nr.y, childSize);
					insertQuadrant(cr, minX, minY, extentX, extentY, value);
				}
				if (centerY < minY + height)
				{
					// TL child impacted
					int y0 = Math.max(minY, centerY);
					int extentY = (minY + height) - y0;
					NodeRecord cr = new NodeRecord(nr.node.tlChild, nr.level + 1, nr.x, nr.y + childSize, childSize);
					insertQuadrant(cr, minX, y0, extentX, extentY, value);
				}
			}
			if (centerX < minX + width)
			{
				int x0 = Math.max(minX, centerX);
				int extentX = minX + width - x0;
				if (minY < centerY)
				{
					// BR child impacted
					int extentY = Math.min(height, centerY - minY);
					NodeRecord cr = new NodeRecord(nr.node.brChild, nr.level + 1, nr.x + childSize, nr.y, childSize);
					insertQuadrant(cr, x0, minY, extentX, extentY, value);
				}
				if (centerY < minY + height)
				{
					// TR child impacted
					int y0 = Math.max(minY, centerY);
					int extentY = minY + height - y0;
					NodeRecord cr = new NodeRecord(nr.node.trChild, nr.level + 1, nr.x + childSize, nr.y + childSize, childSize);
					insertQuadrant(cr, x0, y0, extentX, extentY, value);
				}
			}
			
			// merge of child nodes required
			nr.node.merge();				
		}
	}
	
	/**
	 * Inserts another quad-tree into the tree, overriding all existing
	 * data entries at the inserted positions.
	 * 
	 * @param qt quad tree to insert into <code>this</code> tree
	 */
	public void insert(QuadTree<? extends T> qt)
	{
		if (qt.root == null)
			return;
		else
			insertNode(qt.root, qt.originX, qt.originY, qt.extent, false);
	}
	
	/**
	 * Inserts a quad-tree node into the tree.
	 * 
	 * @param n quad tree node to insert into tree
	 * @param x0 left / x-origin - position node has in the inserted tree
	 * @param y0 bottom / y-origin - position node has in the inserted tree
	 * @param size node size - size the node has in the inserted tree
	 * @param merge <code>true</code> = skip empty leafs, overwrite others
	 * <code>false</code> = overwrite all positions
	 */
	private void insertNode(QuadTree<? extends T>.Node n, int x0, int y0, int size, boolean merge)
	{		
		if (n.isLeaf())
		{
			// Without merge, empty leaves are written as null too. insertQuadrant then leaves
			// empty target leaves untouched and asks the data manager about non-empty ones.
			if ((!merge) || (n.isNonEmptyLeaf()))				
				insert(x0, y0, size, size, n.data);
		}
		else
		{
			size >>= 1;
			// Children are visited in the order bl, br, tr, tl, with br and tr shifted by half the
			// size in x and tr and tl shifted in y.
			insertNode(n.blChild, x0, y0, size, merge);
			insertNode(n.brChild, x0 + size, y0, size, merge);
			insertNode(n.trChild, x0 + size, y0 + size, size, merge);
			insertNode(n.tlChild, x0, y0 + size, size, merge);
		}
	}
	
	/**
	 * Merge the two provided quad-tree instances. The resulting quad
	 * tree will have the union of both provided areas. Non-null data
	 * values will be copied. If trees overlap, data from the first
	 * quad tree is used, assuming that <code>null</code> leaf nodes are
	 * value neutral for the used {@link QuadTreeDataManager}.
	 * 
	 * @param qt1 first quad tree to merge
	 * @param qt2 second quad tree to merge
	 * @return a new quad tree with the merged trees
	 */
	public static <T> QuadTree<T> merge(QuadTree<T> qt1, QuadTree<T> qt2)
	{
		// initialise new quad tree
		int x0 = Math.min(qt1.originX, qt2.originX);
		int x1 = Math.max(qt1.originX + qt1.extent, qt2.originX + qt2.extent);
		int y0 = Math.min(qt1.originY, qt2.originY);
		int y1 = Math.max(qt1.originY + qt1.extent, qt2.originY + qt2.extent);
		QuadTree<T> result = new QuadTree<T>(x0, y0, (x1 - x0), (y1 - y0));
		result.setDataManager(qt1.getDataManager());
		
		// insert nodes
		if (qt2.root != null)
			result.insertNode(qt2.root, qt2.originX, qt2.originY, qt2.extent, true);
		if (qt1.root != null)
			result.insertNode(qt1.root, qt1.originX, qt1.originY, qt1.extent, true);
		return result;
	}

	/**
	 * Deletes the value at the given position from the quad tree if a value is
	 * set at the given position. Does nothing if index is out of bounds and
	 * returns <code>null</code>.
	 * 
	 * @param x x position to delete from quad tree
	 * @param y y position to delete from quad tree
	 * @return old value at the position - <code>null</code> if index is out of bounds
	 */
	public T delete(int x, int y)
	{
		T oldValue = null;
		if (isCovered(x, y))
		{
			// delete value
			oldValue = root.delete(x - originX, y - originY, 0);
			
			// dismiss unneeded root nodes
			if (root.isEmptyLeaf())
			{
				// root shrunk completely
				originX = originY = 0;
				extent = 0;
				this.root = null;
			}
			else if (!root.isLeaf())
			{
				// check if one quadrant is left
				byte filledMask = 0;
				// An inner child counts as filled because isEmptyLeaf is false for any node that
				// has children.
				if (!root.blChild.isEmptyLeaf())
					filledMask |= 0x01;
				if (!root.brChild.isEmptyLeaf())
					filledMask |= 0x02;
				if (!root.trChild.isEmptyLeaf())
					filledMask |= 0x04;
				if (!root.tlChild.isEmptyLeaf())
					filledMask |= 0x08;
				Node newRoot = null;
				int newX = 0, newY = 0;
				// Only a mask with exactly one bit set promotes that quadrant to root. Any other
				// mask, including two or more filled quadrants, keeps the current root.
				switch (filledMask)
				{
				case 0x01 :
					newRoot = root.blChild;
					newX = originX;
					newY = originY;
					break;
				case 0x02 :
					newRoot = root.brChild;
					newX = originX + (extent >> 1);
					newY = originY;
					break;
				case 0x04 :
					newRoot = root.trChild;
					newX = originX + (extent >> 1);
					newY = originY + (extent >> 1);
					break;
				case 0x08 :
					newRoot = root.tlChild;
					newX = originX;
					newY = originY + (extent >> 1);
					break;
				default: newRoot = null;
				}
				
				// assign new root
				if (newRoot != null)
				{
					root = newRoot;
					root.parent = null;
					originX = newX;
					originY = newY;
					// The promoted quadrant is half the old edge, and its origin was set above to
					// that quadrant's lower-left corner.
					extent >>= 1;
				}
			}
		} 
		return oldValue;
	}
	
	/**
	 * Deletes all values within the given quadrant range. The operation is limited to
	 * indices within the covered bounds of the quad tree.
	 * 
	 * @param minX smallest x position of the quadrant
	 * @param minY smallest y position of the quadrant
	 * @param width length of the quadrant in x direction
	 * @param height length of the quadrant in y direction
	 */
	public void delete(int minX, int minY, int width, int height)
	{
		// nothing to delete in an empty tree
		if (root == null)
			return;
		
		// trim to covered bounds
		width = Math.min(minX + width, originX + extent) - Math.max(minX, originX);
		height = Math.min(minY + height, originY + extent) - Math.max(minY, originY);
		minX = Math.max(minX, originX);
		minY = Math.max(minY, originY);
		// The request is clipped to the covered square. For example, origin 0 with extent 8 and
		// minX=-3, width 5 becomes minX=0, width 2.
		if ((width <= 0) || (height <= 0))
			return;
		
		// initialise root node
		NodeRecord rr = new NodeRecord(root, 0, originX, originY, extent);
		deleteQuadrant(rr, minX, minY, width, height);
	}

	/**
	 * Recursive worker function for efficiently deleting the
	 * values of all covered positions of the quad tree.
	 *
	 * @param nr refers to quadrant node to process
	 * @param minX smallest x index to delete
	 * @param minY smallest y index to delete
	 * @param width number of data values in x dimension
	 * @param height number of data values in y dimension
	 */
	private void deleteQuadrant(NodeRecord nr, int minX, int minY, int width, int height)
	{
		if ((nr.node.isLeaf() && (nr.size == width) && (nr.size == height)))
		{
			// this is a leaf of equal size and impacted quadrant
			T oldValue = nr.node.data;
			nr.node.data = dataManager.remove(oldValue);
			if ((nr.node.parent != null) && (retentionPolicy == DataRetentionPolicy.InnerNodeAggregates))
				nr.node.parent.updateInnerAggregateOnDelete(oldValue);
			return;
		}
		else
		{
			// split recursively until covered area is of right size
			if (nr.node.isLeaf())
				nr.node.split();
			int childSize = nr.size >> 1;
			int centerX = nr.x + childSize;
			int centerY = nr.y + childSize;
			
			if (minX < centerX)
			{
				int extentX = Math.min(width, centerX - minX); 
				if (minY < centerY)
				{
					// BL child impacted
					int extentY = Math.min(height, centerY - minY);
					NodeRecord cr = new NodeRecord(nr.node.blChild, nr.level + 1, nr.x, nr.y, childSize);
					deleteQuadrant(cr, minX, minY, extentX, extentY);
				}
				if (centerY < minY + height)
				{
					// TL child impacted
					int y0 = Math.max(minY, centerY);
					int extentY = (minY + height) - y0;
					NodeRecord cr = new NodeRecord(nr.node.tlChild, nr.level + 1, nr.x, nr.y + childSize, childSize);
					deleteQuadrant(cr, minX, y0, extentX, extentY);
				}
			}
			if (centerX < minX + width)
			{
				int x0 = Math.max(minX, centerX);
				int extentX = minX + width - x0;
				if (minY < centerY)
				{
					// BR child impacted
					int extentY = Math.min(height, centerY - minY);
					NodeRecord cr = new NodeRecord(nr.node.brChild, nr.level + 1, nr.x + childSize, nr.y, childSize);
					deleteQuadrant(cr, x0, minY, extentX, extentY);
				}
				if (centerY < minY + height)
				{
					// TR child impacted
					int y0 = Math.max(minY, centerY);
					int extentY = minY + height - y0;
					NodeRecord cr = new NodeRecord(nr.node.trChild, nr.level + 1, nr.x + childSize, nr.y + childSize, childSize);
					deleteQuadrant(cr, x0, y0, extentX, extentY);
				}
			}
			
			// merge of child nodes required
			nr.node.merge();				
		}
	}
	
	/**
	 * Get if a given read / write position is inside the covered bounds of the quad tree.
	 * 
	 * @param x x-coordinate to check
	 * @param y y-coordinate to check
	 * @return <code>true</code> if position is inside currently covered bounds
	 */
	private boolean isCovered(int x, int y)
	{
		// The upper bounds are exclusive: the tree covers originX .. originX + extent - 1.
		return (x >= originX) && (y >= originY) && (x < originX + extent) && (y < originY + extent); 
	}

	/**
	 * Expand the covered area of the quad trees root node, using {@link #previousPowerOfTwo(int)}
	 * maximum area will be doubled.
	 *
	 * @param x the x-position the tree should expand to cover
	 * @param y the y-position the tree should expand to cover
	 */
	private void expandCoverage(int x, int y)
	{
		// an empty tree starts with a minimum size node at the position
		if (root == null)
		{
			originX = x;
			originY = y;
			extent = 1;
			root = new Node(null);
			return;
		}
		
		// creat a new root
		int newX = Math.min(originX, previousPowerOfTwo(x));
		int newY = Math.min(originY, previousPowerOfTwo(y));
		Node newRoot = new Node(null);
		root.parent = newRoot;
		
		// assign old root
		if (newX < originX)
		{
			// Growing toward smaller x puts the old root into a right-hand quadrant of the new
			// root. Otherwise it stays in a left-hand one.
			originX -= extent;
			if (newY < originY)
			{
				newRoot.trChild = root;
				originY -= extent;
			}
			else
				newRoot.brChild = root;
		}
		else
		{
			if (newY < originY)
			{
				newRoot.tlChild = root;
				originY -= extent;
			}
			else
				newRoot.blChild = root;
		}
		
		// complete new root with empty children
		if (newRoot.blChild == null)
			newRoot.blChild = new Node(newRoot); 
		// Inner nodes always hold all four children. isLeaf tests only blChild, which is valid
		// only while the four children are set and cleared together.
		if (newRoot.brChild == null)
			newRoot.brChild = new Node(newRoot);
		if (newRoot.trChild == null)
			newRoot.trChild = new Node(newRoot);
		if (newRoot.tlChild == null)
			newRoot.tlChild = new Node(newRoot);
		
		// replace root
		root = newRoot;
		// The extent stays a power of two because it only doubles here or halves in delete.
		extent <<= 1;
	}

	/**
	 * Returns the next power of two value that is &ge; x for x &ge; 0 or 
	 * returns the negative previous power of two value that is &le; |x| for x &lt; 0.
	 *
	 * @param x a positive integer value
	 * @return the next power of 2 with pow2 &gt;= x
	 */
	private static int nextPowerOfTwo(int x)
	{
		// Negative inputs round toward zero, mirroring previousPowerOfTwo: -5 maps to
		// -previousPowerOfTwo(5) = -4.
		if (x < 0)
			return -previousPowerOfTwo(-x);
		// The decrement keeps exact powers of two unchanged: 8 becomes 7, smears to 7 and is
		// incremented back to 8, while 5 becomes 4, smears to 7 and gives 8. An input of 0 gives
		// -1, which stays -1 through the shifts and returns 0.
		x--;
		x |= x >> 1;
		x |= x >> 2; 
		x |= x >> 4; 
		x |= x >> 8; 
		x |= x >> 16;
		x++; 
		return x; 
	}

	/**
	 * Returns the highest power of two value that is &le; x for x &ge; 0  or
	 * returns the negative next power of two value that is &ge; |x| for x &lt; 0.
	 *
	 * @param x a positive integer value
	 * @return the power of 2 with pow2 &le; x for x &ge; 0
	 */
	private static int previousPowerOfTwo(int x)
	{
		// Negative inputs round away from zero, so that an origin below a negative coordinate
		// still covers it: -5 maps to -nextPowerOfTwo(5) = -8.
		if (x < 0)
			return -nextPowerOfTwo(-x);
		x |= x >> 1; 
		x |= x >> 2; 
		x |= x >> 4; 
		x |= x >> 8; 
		x |= x >> 16;
		// Smearing sets every bit below the highest one, and subtracting the upper half keeps only
		// that bit: 13 (0b1101) smears to 15, and 15 - 7 = 8. An input of 0 returns 0.
		return x - (x >> 1);
	}

	/**
	 * Apply a visitor for the quad tree. The visitor will be called back by this
	 * method throughout the nodes of the quad tree. The iteration order may be
	 * specified according to the {@link TreeTraversalOrder} parameter.
	 *
	 * @param visitor the visiting operation
	 * @param order order of iteration over all the nodes in the quad tree
	 */
	public void acceptVisitor(QuadTreeVisitor<? super T> visitor, TreeTraversalOrder order)
	{
		// An empty tree reports a single inorder call with size 0 and null data, and no preorder
		// or postorder call.
		if (root == null)
			visitor.inorderOperation(0, 0, 0, 0, null, true);
		else
		{
			switch (order)
			{
			case DepthFirst:
			case Preorder:
			case Inorder:
			case Postorder:
				// handles applies Preorder, Inorder, Postorder depending on the visitors behaviour
				root.acceptVisitorDepthFirst(originX, originY, 0, visitor);
				break;
			case BreadthFirst:
				Deque<NodeRecord> treeLevels = new LinkedList<>();
				treeLevels.addFirst(new NodeRecord(root, 0, originX, originY, extent));
				while (!treeLevels.isEmpty())
				{
					// The FIFO queue yields nodes level by level. Each node gets its preorder,
					// inorder and postorder calls back to back, so inorder and postorder do not
					// follow the node's children here.
					NodeRecord nr = treeLevels.removeFirst();
					Node cn = nr.node; 
					
					// do operation on current node
					boolean descend = visitor.preorderOperation(nr.level, nr.x, nr.y, nr.size, cn.data, cn.isLeaf());

					// add children to the end of processing
					if (descend && !cn.isLeaf())
					{
						int size2 = (nr.size >> 1);
						treeLevels.addLast(new NodeRecord(cn.blChild, nr.level + 1, nr.x, nr.y, size2));
						treeLevels.addLast(new NodeRecord(cn.brChild, nr.level + 1, nr.x + size2, nr.y, size2));
						treeLevels.addLast(new NodeRecord(cn.trChild, nr.level + 1, nr.x + size2, nr.y + size2, size2));
						treeLevels.addLast(new NodeRecord(cn.tlChild, nr.level + 1, nr.x, nr.y + size2, size2));
					}
					
					// further operations for current node
					visitor.inorderOperation(nr.level, nr.x, nr.y, nr.size, cn.data, cn.isLeaf());
					visitor.postorderOperation(nr.level, nr.x, nr.y, nr.size, cn.data, cn.isLeaf());
				}
				break;
			default:
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * Apply a leaf visitor to the quad tree. The visitor will be called for the
	 * values of all leaf nodes of the quad tree.
	 *
	 * @param visitor the visiting operation
	 * @param order order of iteration over the leaf nodes in the quad tree
	 */
	public void acceptVisitor(QuadTreeLeafVisitor<? super T> visitor, TreeTraversalOrder order)
	{
		// An empty tree reports one leaf with size 0 and null data.
		if (root == null)
			visitor.visitLeaf(0, 0, 0, 0, null);
		else
		{
			switch (order)
			{
			case DepthFirst:
			case Preorder:
			case Inorder:
			case Postorder:
				// handles applies Preorder, Inorder, Postorder depending on the visitors behaviour
				root.acceptLeafVisitorDepthFirst(originX, originY, 0, visitor);
				break;
			case BreadthFirst:
				Deque<NodeRecord> treeLevels = new LinkedList<>();
				treeLevels.addFirst(new NodeRecord(root, 0, originX, originY, extent));
				while (!treeLevels.isEmpty())
				{
					NodeRecord nr = treeLevels.removeFirst();
					Node cn = nr.node; 
					
					// do operation on current node
					if (!cn.isLeaf())
					{
						// add children to the end of processing
						int size2 = (nr.size >> 1);
						treeLevels.addLast(new NodeRecord(cn.blChild, nr.level + 1, nr.x, nr.y, size2));
						treeLevels.addLast(new NodeRecord(cn.brChild, nr.level + 1, nr.x + size2, nr.y, size2));
						treeLevels.addLast(new NodeRecord(cn.trChild, nr.level + 1, nr.x + size2, nr.y + size2, size2));
						treeLevels.addLast(new NodeRecord(cn.tlChild, nr.level + 1, nr.x, nr.y + size2, size2));
					}
					else
						visitor.visitLeaf(nr.level, nr.x, nr.y, nr.size, cn.data);
				}
				break;
			default:
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * Encapsulating class for a single node in the quad tree 
	 */
	private final class Node
	{
		/** Parent node, <code>null</code> iff <code>this == root</code> */
		Node parent;
		
		/** Quadrants covered by the node */
		Node tlChild, trChild, blChild, brChild;
		
		/** Associated data value */
		T data;
		
		/**
		 * Constructs a new leaf node with no data reference. Creates only
		 * the node itself, no referencing of neighbouring values.
		 * @param parent parent reference of the node
		 */
		Node(Node parent)
		{
			this.parent   = parent;
			tlChild = trChild = blChild = brChild = null;
			data  = null;
		}
		
		/**
		 * Constructs a new leaf node with a given data reference. Creates
		 * only the node itself, no referencing of neighbouring values. 
		 * @param parent parent reference of the node
		 * @param data   data reference of the node
		 */
		Node(Node parent, T data)
		{
			this.parent   = parent;
			tlChild = trChild = blChild = brChild = null;
			this.data     = data;
		}
		
		/**
		 * Copy this node and its sub-three. The data values are recreated using the
		 * {@link QuadTree#dataManager}. 
		 * 
		 * @return a copy of the quad tree node and sub-three
		 */
		Node deepCopy()
		{
			T d2 = dataManager.copy(data);
			Node copy = new Node(null, d2);
			if (!this.isLeaf())
			{
				copy.tlChild = this.tlChild.deepCopy();
				copy.tlChild.parent = copy;
				copy.trChild = this.trChild.deepCopy();
				copy.trChild.parent = copy;
				copy.brChild = this.brChild.deepCopy();
				copy.brChild.parent = copy;
				copy.blChild = this.blChild.deepCopy();
				copy.blChild.parent = copy;
			}
			return copy;
		}
		
		/**
		 * Get the depth of the node in the quad tree.
		 *
		 * @return the level/depth of the node (root == 0)
		 */
		int nodeLevel()
		{
			return (this.parent != null)? 1 + parent.nodeLevel() : 0;
		}
		
		/**
		 * Calculate edge length this node covers.  
		 * 
		 * @return size of the quadrant the node covers inside the tree
		 */
		int nodeSize()
		{
			// nodeLevel walks up the parent chain, so this call costs time proportional to the
			// node's depth.
			return extent >> nodeLevel();
		}
		
		/**
		 * Calculate the origin of the quadrant the node covers. The quadrant
		 * is the area in the parent node pointing to this quadrant.
		 * The method writes the two coordinates into the given store.
		 * 
		 * @param store array-pair to store results
		 * @return <code>store</code> after operation for chaining
		 */
		private int[] calcOrigin(int[] store)
		{
			if (parent == null)
			{
				store[0] = originX;
				store[1] = originY;
			}
			else
			{
				parent.calcOrigin(store);
				int size = nodeSize();
				// Right-hand children add the child size in x, and upper children add it in y, on
				// top of the parent's origin.
				if ((this == parent.brChild) || (this == parent.trChild))
					store[0] += size;
				if ((this == parent.tlChild) || (this == parent.trChild))
					store[1] += size;
			}
			return store;
		}

		/**
		 * @return <code>true</code> iff node has no children and data not set
		 */
		boolean isEmptyLeaf()
		{
			return (data == null) && (blChild == null);
		}
		
		/**
		 * @return <code>true</code> iff node has no children but data set
		 */
		boolean isNonEmptyLeaf()
		{
			return (data != null) && (blChild == null);
		}

		/** 
		 * @return <code>true</code> iff node has no children 
		 */
		boolean isLeaf()
		{
			return blChild == null;
		}
		
		/**
		 * Get if the tree part the node refers to is smallest supported.
		 * 
		 * @param lvl depth of the node
		 * @return <code>true</code> iff node is a minimum size leaf
		 */
		boolean isMinimalLeaf(int lvl)
		{
			// This tests only the size, meaning the node covers a single cell (extent >> lvl ==
			// 1). It does not check whether the node has children.
			return (extent >> lvl) < 2;
		}
		
		/**
		 * Creates four children in this node, each holding a copy of this nodes
		 * data. This nodes data is removed with the leafs only retention policy.
		 */
		void split()
		{
			// Each child gets its own copy through the data manager, so the children never share
			// one data instance. Under LeafsOnly the parent's value is dropped, while other
			// policies keep it.
			tlChild = new Node(this, (data != null)? dataManager.copy(data) : null);
			trChild = new Node(this, (data != null)? dataManager.copy(data) : null);
			blChild = new Node(this, (data != null)? dataManager.copy(data) : null);
			brChild = new Node(this, (data != null)? dataManager.copy(data) : null);
			if (retentionPolicy == DataRetentionPolicy.LeafsOnly)
				data = null;
		}
		
		/**
		 * Unifies this nodes children, if possible. Sets this nodes data and
		 * removes reference to the children. This function has no effect when 
		 * node is a leaf already. If children cannot be compressed, the method
		 * has no effect.
		 */
		void merge()
		{
			// Children are collapsed only if all four are leaves and the data manager accepts
			// their values. Values are passed in the order bl, tl, tr, br, which differs from the
			// traversal order.
			if (!isLeaf() && blChild.isLeaf() && brChild.isLeaf() && trChild.isLeaf() && tlChild.isLeaf() &&
					dataManager.canUnify(blChild.data, tlChild.data, trChild.data, brChild.data))
			{
				data = dataManager.unify(blChild.data, tlChild.data, trChild.data, brChild.data);
				
				blChild.detach();
				blChild = null;
				brChild.detach();
				brChild = null;
				trChild.detach();
				trChild = null;
				tlChild.detach();
				tlChild = null;
			}
		}
		
		/**
		 * Detach node from the tree. Clears the parent reference and nullifies
		 * the data value. 
		 */
		void detach()
		{
			// Detached children lose their data and parent, so references to them no longer reach
			// the tree.
			data = null;
			if (parent != null)
				parent = null;
		}
		
		/**
		 * Get the value stored at node level at depth <code>lvl</code> for position <code>relX/relY</code>.
		 * Read operation does not change the node values. 
		 *
		 * @param relX x-index of the queried position relative to the node
		 * @param relY y-index of the queried position relative to the node
		 * @param lvl current level in the tree (root = 0)
		 * @return constant reference to the queried value 
		 */
		T getData(int relX, int relY, int lvl)
		{
			if (isLeaf())
				return data;
			else
			{
				// A node at level lvl spans extent >> lvl, so each child spans half of that.
				// Coordinates passed to upper or right children are shifted down by that amount.
				int quadExt = extent >> (lvl + 1);
				if (relX < quadExt)
				{
					if (relY < quadExt)
					{
						// bottom left
						return blChild.getData(relX, relY, lvl + 1);
					}
					else
					{
						// top left
						return tlChild.getData(relX, relY - quadExt, lvl + 1);
					}
				}
				else
				{
					if (relY < quadExt)
					{
						// bottom right
						return brChild.getData(relX - quadExt, relY, lvl + 1);
					}
					else
					{
						// top right
						return trChild.getData(relX - quadExt, relY - quadExt, lvl + 1);
					}						
				}
			}
		}

		/**
		 * Insert a spatial value to the position <code>x/y</code> starting at level <code>lvl</code>.
		 * Override existing data entries at the position. The method also manages tree-splits and merges.
		 * If an insert is limited to a quadrant, the operation is distributed to the affected children.
		 * Value stays unchanged, if the leaf is not updated by the new value.
		 *
		 * @param relX x-index of the insert operation relative to the node
		 * @param relY y-index of the insert operation relative to the node
		 * @param lvl current level in the quad tree (root == 0)
		 * @param data the value to insert
		 * @return the old value at the given position
		 */
		T insert(int relX, int relY, int lvl, T data)
		{
			// check if no write operation is needed
			if (isLeaf() && !dataManager.updatedBy(this.data, data))
				return this.data;
			else if (isMinimalLeaf(lvl) && dataManager.updatedBy(this.data, data))
			{
				// Only a single-cell node is written directly. Larger leaves are split first so
				// that the neighbouring cells keep their value.
				T oldValue = this.data;
				this.data = dataManager.insert(oldValue, data);
				if ((parent != null) && (retentionPolicy == DataRetentionPolicy.InnerNodeAggregates))
					parent.updateInnerAggregateOnInsert(data);
				return oldValue;
			}
			else
			{
				if (isLeaf())
					split();
				int quadExt = extent >> (lvl + 1);
				T oldValue = null;
				if (relX < quadExt)
				{
					if (relY < quadExt)
					{
						// bottom left
						oldValue = blChild.insert(relX, relY, lvl + 1, data);
					}
					else
					{
						// top left
						oldValue = tlChild.insert(relX, relY - quadExt, lvl + 1, data);
					}
				}
				else
				{
					if (relY < quadExt)
					{
						// bottom right
						oldValue = brChild.insert(relX - quadExt, relY, lvl + 1, data);
					}
					else
					{
						// top right
						oldValue = trChild.insert(relX - quadExt, relY - quadExt, lvl + 1, data);
					}						
				}
				// Merge after every write lets four equal children collapse back into one leaf,
				// keeping the tree compact.
				merge();
				return oldValue;
			}
		}
		
		/**
		 * Delete the quad tree value at position <code>x/y</code> starting at level <code>lvl</code>.
		 * The method also manages tree-splits and merges. If an delete is limited to a quadrant,
		 * the operation is distributed to the affected children.
		 * 
		 * @param relX x-index of the delete operation relative to the node
		 * @param relY y-index of the delete operation relative to the node
		 * @param lvl current level in the quad tree (root == 0)
		 * @return the old value at the given position
		 */
		T delete(int relX, int relY, int lvl)
		{
			// minimal leaf check
			if (isMinimalLeaf(lvl))
			{
				// A single cell is cleared through the data manager, and the ancestors' aggregates
				// are corrected under the aggregate policy.
				T oldValue = data;
				data = dataManager.remove(oldValue);
				if ((parent != null) && retentionPolicy == DataRetentionPolicy.InnerNodeAggregates)
					parent.updateInnerAggregateOnDelete(oldValue);
				return oldValue;
			}
			else if (isEmptyLeaf())
				return null;			
			
			// delete from child
			if (isLeaf())
				split();
			int quadExt = extent >> (lvl + 1);
			T oldValue = null;
			if (relX < quadExt)
			{
				if (relY < quadExt)
				{
					// bottom left
					oldValue = blChild.delete(relX, relY, lvl + 1);
				}
				else
				{
					// top left
					oldValue = tlChild.delete(relX, relY - quadExt, lvl + 1);
				}
			}
			else
			{
				if (relY < quadExt)
				{
					// bottom right
					oldValue = brChild.delete(relX - quadExt, relY, lvl + 1);
				}
				else
				{
					// top right
					oldValue = trChild.delete(relX - quadExt, relY - quadExt, lvl + 1);
				}						
			}
			merge();
			return oldValue;
		}
		
		/**
		 * Execute visiting operation on the provided quad-three node in depth first manner.
		 * 
		 * @param x x-coordinate in the quad tree where the node is located
		 * @param y y-coordinate in the quad tree where the node is located
		 * @param level depth/level of the node within the quad tree, root is level 0
		 * @param visitor quad tree visiting object
		 */
		void acceptVisitorDepthFirst(int x, int y, int level, QuadTreeVisitor<? super T> visitor)
		{
			int size = extent >> level;
			// The preorder result decides whether to descend. Inner nodes that are descended get
			// an inorder call between each pair of children, three in total, and every node gets
			// one postorder call.
			boolean descend = visitor.preorderOperation(level, x, y, size, data, isLeaf());
			if (descend && !isLeaf())
			{
				int quadExt = size >> 1;
				blChild.acceptVisitorDepthFirst(x, y, level + 1, visitor);
				visitor.inorderOperation(level, x, y, size, data, false);
				brChild.acceptVisitorDepthFirst(x + quadExt, y, level + 1, visitor);
				visitor.inorderOperation(level, x, y, size, data, false);
				trChild.acceptVisitorDepthFirst(x + quadExt, y + quadExt, level + 1, visitor);
				visitor.inorderOperation(level, x, y, size, data, false);
				tlChild.acceptVisitorDepthFirst(x, y + quadExt, level + 1, visitor);
			}
			else
				visitor.inorderOperation(level, x, y, size, data, isLeaf());
			visitor.postorderOperation(level, x, y, size, data, isLeaf());
		}
		
		/**
		 * Execute value visiting operation on the provided quad-three node in depth first manner.
		 * Will only call back the visiting object for leaf nodes of the quad tree.
		 * 
		 * @param x x-coordinate in the quad tree where the node is located
		 * @param y y-coordinate in the quad tree where the node is located
		 * @param level depth/level of the node within the quad tree, root is level 0
		 * @param visitor quad tree visiting object
		 */
		void acceptLeafVisitorDepthFirst(int x, int y, int level, QuadTreeLeafVisitor<? super T> visitor)
		{
			int size = extent >> level;
			if (blChild != null)
			{
				int quadExt = size >> 1;
				blChild.acceptLeafVisitorDepthFirst(x, y, level + 1, visitor);
				brChild.acceptLeafVisitorDepthFirst(x + quadExt, y, level + 1, visitor);
				trChild.acceptLeafVisitorDepthFirst(x + quadExt, y + quadExt, level + 1, visitor);
				tlChild.acceptLeafVisitorDepthFirst(x, y + quadExt, level + 1, visitor);
			}
			else
				visitor.visitLeaf(level, x, y, size, data);
		}
		
		/**
		 * Update the values stored in inner nodes of the quad tree.
		 */
		void updateInnerAggregateRecursive()
		{
			if (isLeaf())
				return;
			else
			{
				// Children are updated first, so their aggregates are ready before this node folds
				// them in.
				blChild.updateInnerAggregateRecursive();
				brChild.updateInnerAggregateRecursive();
				trChild.updateInnerAggregateRecursive();
				tlChild.updateInnerAggregateRecursive();
				// The fold starts from null on every call. Under LeafsOnly, inner nodes end up
				// with no data.
				data = null;
				if (retentionPolicy == DataRetentionPolicy.InnerNodeAggregates)
				{
					data = dataManager.updateOnInsert(data, blChild.data);
					data = dataManager.updateOnInsert(data, brChild.data);
					data = dataManager.updateOnInsert(data, trChild.data);
					data = dataManager.updateOnInsert(data, tlChild.data);					
				}
			}
		}
		
		/**
		 * Updates the data of the current inner node and all parent tree nodes after data
		 * was inserted into a tree part.
		 * 
		 * @param insertedValue the data value that was inserted
		 */
		void updateInnerAggregateOnInsert(T insertedValue)
		{
			// Each ancestor up to the root folds in the inserted value. Callers invoke this only
			// under InnerNodeAggregates.
			data = dataManager.updateOnInsert(data, insertedValue);
			if (parent != null)
				parent.updateInnerAggregateOnInsert(insertedValue);
		}
		
		/**
		 * Updates the data of the current inner node and all parent tree nodes after data
		 * was removed from a tree part.
		 * 
		 * @param deletedValue the data value that was deleted
		 */
		void updateInnerAggregateOnDelete(T deletedValue)
		{
			data = dataManager.updateOnDelete(data, deletedValue);
			if (parent != null)
				parent.updateInnerAggregateOnDelete(deletedValue);
		}
		
		@Override
		public String toString()
		{
			// evaluate node properties
			int nodeLevel = this.nodeLevel();
			int nodeSize = extent >> nodeLevel;
			int[] origin = this.calcOrigin(new int[2]);
			// An inner node without data prints as "mixed", and a leaf without data prints as
			// "empty".
			String content = (data != null)? data.toString() : (isLeaf())? "empty" : "mixed";

			// return result
			return String.format(Locale.US, "Node (%d, %d) [%d @ L%d]: %s",
					origin[0],
					origin[1],
					nodeSize,
					nodeLevel,
					content);
		}
	}
	
	/**
	 * Inner class for fast storing of node information during recursive descends of
	 * quad trees.
	 */
	private class NodeRecord
	{
		/** reference to the recorded node of the tree	 */
		Node node;
		
		/** level inside quad tree  */
		int level;
		
		/** coordinates of lower left corner */
		int x, y;
		
		/** size of the node - area it covers is [x:x+size] [y:y+size] */
		int size;
		
		/**
		 * Creates a new instance of a quad node record
		 * 
		 * @param node reference to tree node
		 * @param level level the node appears in the quad tree (root = 0)
		 * @param x lowest x-index the node covers
		 * @param y lowest y-index the node covers
		 * @param size length for x and y dimension the node covers
		 */
		NodeRecord(Node node, int level, int x, int y, int size)
		{
			// Carrying the position and size along the recursion avoids nodeSize and calcOrigin,
			// which both walk the parent chain.
			this.node = node;
			this.level = level;
			this.x = x;
			this.y = y;
			this.size = size;
		}
		
		@Override
		public String toString()
		{
			return "NodeRecord: Lvl "+
					level+
					", origin ("+x+", "+y+")"+
					", extend "+size; 
		}
	}
}
