/*
 * Growable array of floats: the values sit in the first n slots of a, which grows by at least incr
 * when full. Inserts, sets and removals at out-of-range indexes are ignored, while elementAt reads
 * without checking against n.
 */
package spade.lib.util;

/**
* A growable array of primitive float values.
*/
public class FloatArray {
  protected float a[];
  protected int n=0, incr;

  public FloatArray() { this(10,10); }

  public FloatArray(int capacity, int increment) {
    a=new float[Math.max(capacity,1)];
    incr=Math.max(increment,1);
  }

  protected void ensure(int size) {
    // Grows by at least incr: a capacity of 10 with incr 10 becomes 20 on the 11th element.
    if (size>a.length) a=java.util.Arrays.copyOf(a,Math.max(size,a.length+incr));
  }

  public void addElement(float v) { ensure(n+1); a[n++]=v; }

  public void insertElementAt(float v, int idx) {
    if (idx<0 || idx>n) return;
    ensure(n+1);
    System.arraycopy(a,idx,a,idx+1,n-idx);
    a[idx]=v; ++n;
  }

  public void setElementAt(float v, int idx) { if (idx>=0 && idx<n) a[idx]=v; }

  public float elementAt(int idx) { return a[idx]; }

  public int size() { return n; }

  public boolean isEmpty() { return n==0; }

  public int indexOf(float v) {
    // Exact == match, so NaN is never found.
    for (int i=0; i<n; i++) if (a[i]==v) return i;
    return -1;
  }

  public boolean contains(float v) { return indexOf(v)>=0; }

  public void removeElementAt(int idx) {
    if (idx<0 || idx>=n) return;
    System.arraycopy(a,idx+1,a,idx,n-idx-1);
    --n;
  }

  /**
   * Only the count is reset; the storage is kept.
   */
  public void removeAllElements() { n=0; }

  public float[] getTrimmedArray() { return java.util.Arrays.copyOf(a,n); }

  public void sort() { java.util.Arrays.sort(a,0,n); }

  /**
   * Narrows the double to float, so precision beyond float is lost.
   */
  public void addElement(double v) { addElement((float)v); }
}
