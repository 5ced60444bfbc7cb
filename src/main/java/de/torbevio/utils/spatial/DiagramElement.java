package de.torbevio.utils.spatial;

/**
 * A 2D diagram element.
 *
 */
public interface DiagramElement
{
    /**
     * Callback for a diagram element visitor. The interface lets the caller
     * decide if all elements\neighbours are going to be visited or only yours.
     * Usage example:
     *
     * <pre>
     * <code>
     * DiagramElement element;
     * // do something with the element
     * element.acceptVisitor(someVisitor, true);
     * </code>
     * </pre>
     *
     * @param visitor
     *            the visitor callback object.
     * @param visitAll
     *            <code>true</code> to visit all diagram's elements or only
     *            those which are adjacent to the current element. The order in
     *            which elements are visited is defined by each element, and
     *            theres no guarantee that they will not be visited multiple
     *            times.
     */
    public void acceptVisitor(DiagramElementVisitor visitor, boolean visitAll);
}
