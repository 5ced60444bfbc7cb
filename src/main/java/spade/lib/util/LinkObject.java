/*
 * Link with start and end node ids; makeLinkId joins two ids as start->end.
 */
package spade.lib.util;

/**
* A directed link between two objects (nodes) identified by their ids.
*/
public class LinkObject extends WeightedObject {
  public String startId=null, endId=null;

  public static String makeLinkId(String startId, String endId) {
    // "a" and "b" give "a->b"; a null id appears as "null".
    return startId+"->"+endId;
  }
}
