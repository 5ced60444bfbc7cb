/*
 * Insertion sort of a Vector using the package Comparator; equal elements keep their order,
 * because only strictly greater ones are shifted.
 */
package spade.lib.util;

import java.util.Vector;

/**
* Stable sorting of a vector with a comparator.
*/
public class BubbleSort {
  public static void sort(Vector v, Comparator c) {
    if (v==null || c==null) return;
    for (int i=1; i<v.size(); i++) {
      Object o=v.elementAt(i);
      int j=i-1;
      while (j>=0 && c.compare(v.elementAt(j),o)>0) {
        v.setElementAt(v.elementAt(j),j+1);
        --j;
      }
      v.setElementAt(o,j+1);
    }
  }
}
