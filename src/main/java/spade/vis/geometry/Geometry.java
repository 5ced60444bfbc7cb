/*
 * Subclasses report a type letter, their bounds and a tolerant containment test; Computing
 * combines these when measuring distances.
 */
package spade.vis.geometry;

/**
* A geometry in a 2D space (geographic or not): point, line, polyline,
* polygon.
*/
public abstract class Geometry {
  /** 'P' point, 'L' line, 'A' area */
  public abstract char getType();

  public abstract RealRectangle getBounds();

  /** Whether the point (x,y) is in or, within the tolerance, on the geometry. */
  public abstract boolean contains(float x, float y, float tolerance);
}
