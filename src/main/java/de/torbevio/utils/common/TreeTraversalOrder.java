/*
 * Names the orders in which nodes of a tree can be visited.
 */
package de.torbevio.utils.common;

public enum TreeTraversalOrder {
	DepthFirst,
	Preorder,
	Inorder,
	Postorder,
	BreadthFirst;
}
