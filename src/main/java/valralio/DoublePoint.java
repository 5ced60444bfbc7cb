/*
 * Mutable pair of double coordinates, both starting at 0.
 */
package valralio;

/**
 * A point in criterion space with double coordinates.
 */
public class DoublePoint {
  public double x, y;

  public DoublePoint() {
  }
}
