/*
 * Pairs a point with an integer index and prev/next references for chaining items.
 */
package valralio;

public class ItemWA {

  public DoublePoint p;
  public int iq;
  public ItemWA prev,next;

  public ItemWA(double x, double y, int index) {
    p = new DoublePoint();
    p.x = x;
    p.y = y;
    iq = index;
  }

}
