/*
 * Holder for a count n and an array of points.
 */
package valralio;

public class SliceOEP
{
	public int n;
	public DoublePoint p[];
}
