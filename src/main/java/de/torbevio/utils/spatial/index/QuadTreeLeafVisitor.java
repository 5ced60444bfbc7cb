package de.torbevio.utils.spatial.index;

/**
 * This interface defines the contract for quad tree visitor callbacks when
 * visiting leaf nodes that contain actual data.
 * 
 */
public interface QuadTreeLeafVisitor<T> {

	/**
	 * Called when visiting a leaf node.
	 * 
	 * @param level
	 *            The current depth of the tree.
	 * @param originX
	 *            The origin x-coordinate of this cell.
	 * @param originY
	 *            The origin y-coordinate of this cell.
	 * @param size
	 *            The size of this cell.
	 * @param data
	 *            The data contained here.
	 */
	void visitLeaf( int level, int originX, int originY, int size, T data );

}
