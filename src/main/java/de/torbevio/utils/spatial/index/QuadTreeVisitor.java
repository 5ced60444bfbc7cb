package de.torbevio.utils.spatial.index;

/**
 * This interface defines the contract for quad tree visitor callbacks.
 * 
 */
public interface QuadTreeVisitor<T> {
	
	/**
	 * Called just before a level of the tree is traversed.
	 *  
	 * @param level The current depth of this tree.
	 * @param originX The origin x-coordinate of this cell.
	 * @param originY The origin y-coordinate of this cell.
	 * @param size The size of this cell.
	 * @param data The data contained here.
	 * @param isLeaf Whether the node is a leaf node.
	 * @return Whether to continue with this tree branch.
	 */
	boolean preorderOperation( int level, int originX, int originY, int size, T data, boolean isLeaf );
	
	/**
	 * Called in-between the tree's children.
	 *  
	 * @param level The current depth of this tree.
	 * @param originX The origin x-coordinate of this cell.
	 * @param originY The origin y-coordinate of this cell.
	 * @param size The size of this cell.
	 * @param data The data contained here.
	 * @param isLeaf Whether the node is a leaf node.
	 */
	void inorderOperation( int level, int originX, int originY, int size, T data, boolean isLeaf );
	
	/**
	 * Called when a level of the tree is done traversing.
	 * 
	 * @param level The current depth of this tree.
	 * @param originX The origin x-coordinate of this cell.
	 * @param originY The origin y-coordinate of this cell.
	 * @param size The size of this cell.
	 * @param data The data contained here.
	 * @param isLeaf Whether the node is a leaf node.
	 */
	void postorderOperation( int level, int originX, int originY, int size, T data, boolean isLeaf );

}
