package spade.lib.util;

/**
* Compares strings alphabetically, ignoring the case.
*/
public class StringComparator implements Comparator {
  public int compare(Object obj1, Object obj2) {
    if (obj1==null) return (obj2==null)?0:-1;
    if (obj2==null) return 1;
    return obj1.toString().compareToIgnoreCase(obj2.toString());
  }
}
