/*
 * Models a point in time that can be compared, stepped by a signed count of units and converted to
 * a number. Concrete kinds supply parsing, arithmetic, copying and the precision. The base class
 * builds the one-unit steps, the default-precision difference, equality and hashing from those
 * abstract operations, so they all follow the subclass's compareTo, add and toNumber.
 */
package spade.time;

/**
* A moment in time: an abstract count (TimeCount) or a calendar date (Date).
* The precision is the unit (a time symbol, see Date.time_symbols) in which
* moments are compared, subtracted and stepped.
*/
public abstract class TimeMoment implements Comparable<TimeMoment> {
  /** Sets the moment from its string representation; false if it can't be read. */
  public abstract boolean setMoment(String str);

  /** Adds the given number of units of the current precision. */
  public abstract void add(long n);

  /** The difference this-t in units of the current precision. */
  public long subtract(TimeMoment t) {
    // The unit is this moment's precision, not t's, so a.subtract(b) and b.subtract(a) may use
    // different units when the two precisions differ.
    return subtract(t,getPrecision());
  }

  /** The difference this-t in the given unit. */
  public abstract long subtract(TimeMoment t, char unit);

  public abstract int compareTo(TimeMoment t);

  public abstract TimeMoment getCopy();

  /** Copies this moment's value to the other moment of the same kind. */
  public abstract void copyTo(TimeMoment t);

  public abstract char getPrecision();

  public abstract void setPrecision(char unit);

  /** The finest precision this moment can have. */
  public char getMinPrecision() { return getPrecision(); }

  /** The name of the units of the precision, in plural. */
  public abstract String getUnits();

  public abstract double toNumber();

  public boolean isValid() { return true; }

  public void stepForth() { add(1); }

  public void stepBack() { add(-1); }

  public void add(int n) { add((long)n); }

  public boolean equals(Object obj) {
    if (!(obj instanceof TimeMoment)) return false;
    try {
      // Equality is defined by compareTo returning 0; if compareTo throws ClassCastException the
      // moments count as unequal instead of failing.
      return compareTo((TimeMoment)obj)==0;
    } catch (ClassCastException e) {
      return false;
    }
  }

  /**
   * The hash comes from toNumber, so moments that compare equal must give the same number or
   * hash-based collections will miss them.
   */
  public int hashCode() { return Double.hashCode(toNumber()); }
}
