/*
 * Counts occurrences of an object. Lists are searched with equals, and compareTo orders by
 * descending count and then by string form, or by string form first when compareObjectsFirst is
 * set.
 */
package spade.lib.util;

import java.util.Vector;

/**
* An object with a counter of its occurrences. Sorting puts the objects in
* alphabetic order (if compareObjectsFirst) or the most frequent first.
*/
public class ObjectWithCount implements Comparable<ObjectWithCount> {
  public Object obj=null;
  public int count=0;
  public boolean compareObjectsFirst=false;

  public ObjectWithCount(Object obj, int count) { this.obj=obj; this.count=count; }

  public ObjectWithCount(Object obj, int count, boolean compareObjectsFirst) {
    this(obj,count); this.compareObjectsFirst=compareObjectsFirst;
  }

  public void add() { ++count; }

  public static int findObjectInList(Object obj, Vector<ObjectWithCount> list) {
    if (obj==null || list==null) return -1;
    for (int i=0; i<list.size(); i++)
      if (obj.equals(list.elementAt(i).obj)) return i;
    return -1;
  }

  public int compareTo(ObjectWithCount o) {
    // The count comparison is reversed so that higher counts sort first: counts 5 and 3 give -1
    // for the 5.
    int byObj=String.valueOf(obj).compareTo(String.valueOf(o.obj)), byCount=Integer.compare(o.count,count);
    // Only this object's flag decides; the other object's flag is ignored.
    if (compareObjectsFirst) return (byObj!=0)?byObj:byCount;
    return (byCount!=0)?byCount:byObj;
  }

  public String toString() { return String.valueOf(obj); }
}
