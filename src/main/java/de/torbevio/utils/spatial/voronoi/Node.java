package de.torbevio.utils.spatial.voronoi;

/**
 * Abstract base for a parabolic arc node either forming a breakpoint or a beach
 * line arc.
 */
public abstract class Node {

    protected double L;
    Node parent;
    Node left;
    Node right;

    /**
     * Default constructor for a Node instance.
     */
    protected Node() {
        this(null);
    }

    /**
     * Creates a new Node instance having a parent Node. The new node has no
     * children.
     *
     * @param parent
     */
    protected Node(Node parent) {
        this.parent = parent;
        this.right = null;
        this.left = null;
    }

    /**
     * Recursive call to find rightmost leaf.
     *
     * @return
     */
    protected Node rightmostLeaf() {
        // Follows right links only, so a node with a left child but no right child returns itself.
        return (right == null ? this : right.rightmostLeaf());
    }

    /**
     * Recursive call to find leftmost leaf.
     *
     * @return
     */
    protected Node leftmostLeaf() {
        return (left == null ? this : left.leftmostLeaf());
    }

    /**
     * Returns the number of nodes in the path from the root to the receiver.
     *
     * @return A value of 0 if the receiver was a root node, else 1 + the
     * pathLength() applied to its parent.
     */
    public int pathLength() {
        // Counts parent links up to the root, so a root is 0 and its child 1.
        return (parent == null ? 0 : 1 + parent.pathLength());
    }

    /**
     * Updates the parabolic arcs forming the nodes during the sweep.
     *
     * @param sweepY
     */
    public abstract void update(double sweepY);

    /**
     * Seeks to replace the old child node with a new node. Handles resetting
     * the parent pointer for the new child node (if set to non-null value).
     *
     * @param oldChild
     * @param newChild
     * @return true if the seek and replace was successful.
     */
    public boolean replace(Node oldChild, Node newChild) {
        // newChild is re-parented to this node even when oldChild is not a child and false is
        // returned.
        boolean result = false;
        if (left == oldChild) {
            left.parent = null;
            left = newChild;
            result = true;
        } else if (right == oldChild) {
            right.parent = null;
            right = newChild;
            result = true;
        }
        if (newChild != null) {
            newChild.parent = this;
        }
        return result;
    }

    public int childCount() {
        // Counts non-null children, from 0 to 2.
        return (left != null ? (right != null ? 2 : 1) : (right != null ? 1 : 0));
    }

}
