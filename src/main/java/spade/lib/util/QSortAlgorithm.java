/*
 * Sorts Vectors in place by copying them to an array, sorting it with Arrays.sort using
 * compareElements or a given Comparator, and writing the elements back. Descending order swaps the
 * arguments of each comparison. Primitive arrays are sorted directly.
 */
package spade.lib.util;

import java.util.Vector;

/**
* Sorting of vectors and arrays. Vectors of numbers, strings, Comparable
* objects (e.g. ObjectWithMeasure) or with a given Comparator.
*/
public class QSortAlgorithm {
  /**
  * Compares two elements: numbers by value, ObjectWithMeasure by measure,
  * WeightedObject by weight, Comparable objects by compareTo, others by string.
  */
  @SuppressWarnings("unchecked")
  protected static int compareElements(Object o1, Object o2) {
    // Nulls sort after all non-null elements.
    if (o1==null) return (o2==null)?0:1;
    if (o2==null) return -1;
    if (o1 instanceof Number && o2 instanceof Number)
      return Double.compare(((Number)o1).doubleValue(),((Number)o2).doubleValue());
    // If compareTo rejects the other type, the string forms are compared instead.
    if (o1 instanceof java.lang.Comparable)
      try {
        return ((java.lang.Comparable)o1).compareTo(o2);
      } catch (ClassCastException e) {}
    return o1.toString().compareTo(o2.toString());
  }

  public static void sort(Vector v) {
    sort(v,false);
  }

  public static void sort(Vector v, boolean descending) {
    // Vectors with fewer than 2 elements are left as they are.
    if (v==null || v.size()<2) return;
    Object a[]=v.toArray();
    // Arrays.sort keeps equal elements in their order, and swapping the arguments keeps that order
    // when descending too.
    java.util.Arrays.sort(a,(o1,o2)->descending?compareElements(o2,o1):compareElements(o1,o2));
    for (int i=0; i<a.length; i++) v.setElementAt(a[i],i);
  }

  public static void sort(Vector v, Comparator c) {
    sort(v,c,false);
  }

  public static void sort(Vector v, Comparator c, boolean descending) {
    if (v==null || v.size()<2) return;
    // A null comparator falls back to compareElements.
    if (c==null) { sort(v,descending); return; }
    Object a[]=v.toArray();
    java.util.Arrays.sort(a,(o1,o2)->descending?c.compare(o2,o1):c.compare(o1,o2));
    for (int i=0; i<a.length; i++) v.setElementAt(a[i],i);
  }

  public static void sort(double a[], boolean descending) {
    if (a==null) return;
    java.util.Arrays.sort(a);
    // Descending order is made by reversing the ascending result.
    if (descending)
      for (int i=0, j=a.length-1; i<j; i++, j--) { double t=a[i]; a[i]=a[j]; a[j]=t; }
  }

  public static void sort(double a[]) { sort(a,false); }

  public static void sort(float a[]) { if (a!=null) java.util.Arrays.sort(a); }

  public static void sort(int a[]) { if (a!=null) java.util.Arrays.sort(a); }
}
