/*
 * Pairs an object with a number so that lists of them sort by that number, ascending or
 * descending.
 */
package spade.lib.util;

/**
* An object with a numeric measure; sorting orders by the measure, ascending
* or, if descending is set, descending.
*/
public class ObjectWithMeasure implements java.lang.Comparable<Object> {
  public Object obj=null;
  public double measure=Double.NaN;
  public boolean descending=false;

  public ObjectWithMeasure(Object obj, double measure) { this(obj,measure,false); }

  public ObjectWithMeasure(Object obj, double measure, boolean descending) {
    this.obj=obj; this.measure=measure; this.descending=descending;
  }

  public int compareTo(Object o) {
    // Any other type ranks after this object.
    if (!(o instanceof ObjectWithMeasure)) return -1;
    // Double.compare puts NaN after all numbers in ascending order, and first when descending.
    int c=Double.compare(measure,((ObjectWithMeasure)o).measure);
    return (descending)?-c:c;
  }
}
