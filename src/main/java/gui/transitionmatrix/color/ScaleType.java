/*
 * Declares a one-constant enum of scale choices, SCALE_LOCAL_MIN_MAX.
 */
package gui.transitionmatrix.color;

public enum ScaleType
{
	SCALE_LOCAL_MIN_MAX
}
