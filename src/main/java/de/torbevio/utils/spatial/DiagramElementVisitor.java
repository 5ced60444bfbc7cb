package de.torbevio.utils.spatial;

/**
 * A 2D diagram element visitor.
 * 
 */
public interface DiagramElementVisitor
{
	/**
	 * Callback for a diagram element visitor. Visited elements depend on the
	 * 'visitAll' method's argument on the element.
	 * 
	 * @param element
	 *            the current visited element.
	 */
	public void visit(DiagramElement element);
}
