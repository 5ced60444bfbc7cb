/*
 * Growable array of ints: the values sit in the first n slots of a, which grows by at least incr
 * when full. Out-of-range inserts, sets and removals are ignored; there are also a static search
 * in a plain array and a membership-based comparison.
 */
package spade.lib.util;

/**
* A growable array of primitive int values.
*/
public class IntArray {
  protected int a[];
  protected int n=0, incr;

  public IntArray() { this(10,10); }

  public IntArray(int capacity, int increment) {
    a=new int[Math.max(capacity,1)];
    incr=Math.max(increment,1);
  }

  protected void ensure(int size) {
    // Grows by at least incr: a capacity of 10 with incr 10 becomes 20 on the 11th element.
    if (size>a.length) a=java.util.Arrays.copyOf(a,Math.max(size,a.length+incr));
  }

  public void addElement(int v) { ensure(n+1); a[n++]=v; }

  public void insertElementAt(int v, int idx) {
    if (idx<0 || idx>n) return;
    ensure(n+1);
    System.arraycopy(a,idx,a,idx+1,n-idx);
    a[idx]=v; ++n;
  }

  public void setElementAt(int v, int idx) { if (idx>=0 && idx<n) a[idx]=v; }

  public int elementAt(int idx) { return a[idx]; }

  public int size() { return n; }

  public boolean isEmpty() { return n==0; }

  public int indexOf(int v) {
    for (int i=0; i<n; i++) if (a[i]==v) return i;
    return -1;
  }

  public boolean contains(int v) { return indexOf(v)>=0; }

  public void removeElementAt(int idx) {
    if (idx<0 || idx>=n) return;
    System.arraycopy(a,idx+1,a,idx,n-idx-1);
    --n;
  }

  /**
   * Only the count is reset; the storage is kept.
   */
  public void removeAllElements() { n=0; }

  public int[] getTrimmedArray() { return java.util.Arrays.copyOf(a,n); }

  public void sort() { java.util.Arrays.sort(a,0,n); }

  public static int indexOf(int v, int arr[]) {
    if (arr!=null) for (int i=0; i<arr.length; i++) if (arr[i]==v) return i;
    return -1;
  }

  public boolean containsSameElements(int arr[]) {
    // A null array matches only an empty IntArray.
    if (arr==null) return n==0;
    if (arr.length!=n) return false;
    // Compares by membership only, so duplicates are not counted: 1,1,2 matches a stored 1,2,2.
    for (int v:arr) if (!contains(v)) return false;
    return true;
  }
}
