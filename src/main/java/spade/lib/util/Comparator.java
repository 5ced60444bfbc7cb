/*
 * Comparison interface used by BubbleSort and QSortAlgorithm.
 */
package spade.lib.util;

/**
* Compares two objects: negative if the first is less, 0 if equal, positive
* if the first is greater.
*/
public interface Comparator {
  public int compare(Object obj1, Object obj2);
}
