package spade.analysis.tools.moves.simulation;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeSet;

/**
* The routes are constrained by the time between origin and destination
*/
public class CheckODReachTimesThread extends CheckODReachabilityThread
                                     implements Comparator<RouteNode>  {
  /**
  * The maximum time between origin and destination
  */
  public double maxODReachTime=Double.NaN;
  public void setMaxODReachTime(double maxODReachTime) {
    this.maxODReachTime=maxODReachTime;
  }

  public void checkReachabilityFromOrigin(int oIdx) {
    if (oIdx<0)
      return;
    String originId=originIds.elementAt(oIdx);
    // Initial capacity is 1.4 times the number of destinations, e.g. 10 destinations give 14.
    HashSet<String> reachablePlaces=new HashSet<String>(Math.round(destinationIds.size()*1.4f));
    reachablePlaces.add(originId);
    // Ordered by compare(), so the route with the smallest accumulated time is expanded first.
    TreeSet<RouteNode> activeNodes=new TreeSet<RouteNode>(this);
    RouteNode rootNode=new RouteNode();
    rootNode.placeId=originId;
    rootNode.timeToGet=0;
    rootNode.weightedTime=0;
    activeNodes.add(rootNode);
    while (!activeNodes.isEmpty() && !mustStop) {
      RouteNode node=activeNodes.first();
      activeNodes.remove(node);
      if (!reachablePlaces.add(node.placeId) && node!=rootNode)
        continue;
      Hashtable<String,Double> placeTrTimes=trTimes.get(node.placeId);
      Hashtable<String,Double> placeLinkWeights=null;
      if (this.linkWeights!=null)
        placeLinkWeights=linkWeights.get(node.placeId);
      if (placeTrTimes==null || placeTrTimes.isEmpty())
        continue;
      Enumeration<String> linkedPlaces=placeTrTimes.keys();
      while (linkedPlaces.hasMoreElements()) {
        String p2Id=linkedPlaces.nextElement();
        if (p2Id.equals(originId))
          continue;
        // Once a place has been expanded it is never queued again, so the loop ends after each
        // place has been expanded at most once.
        if (reachablePlaces.contains(p2Id))
          continue;
        if (node.isOnRoute(p2Id))
          continue;
        if (placeLinkWeights!=null) {
        //if actual weights for transitions between places are available,
        //we can use them to detect whether the place is unreachable
          Double wD=placeLinkWeights.get(p2Id);
          // A missing, NaN or non-positive weight marks the link as unusable.
          if (wD==null || wD.isNaN() || wD<=0)
            continue;
        }
        //find the time for endpoint->p2
        Double tD=placeTrTimes.get(p2Id);
        // A missing or NaN transition time counts as 0, so such a link adds nothing to the route
        // time.
        double tt=(tD==null || Double.isNaN(tD.doubleValue()))?0:tD.doubleValue();
        //find the time for o->..->p2
        double timeToGet=tt+node.timeToGet;
        // maxODReachTime defaults to NaN, and any comparison with NaN is false, so while it is
        // unset no route is cut off by time.
        if (timeToGet>maxODReachTime)
          continue;
        RouteNode p2Node=new RouteNode();
        p2Node.prevNode=node; p2Node.placeId=p2Id;
        p2Node.timeToGet=timeToGet;
        activeNodes.add(p2Node);
        int dIdx=destinationIds.indexOf(p2Id);
        // reachable must already have been allocated by run() before this method is called.
        if (dIdx>=0)
          reachable[oIdx][dIdx]=true;
      }
    }
  }

  /**
   * Nodes are ordered by timeToGet, then by placeId; weightedTime plays no part in the order here.
   */
  public int compare(RouteNode no1, RouteNode no2) {
    if (no1==null || no2==null) return 0;
    if (no1.timeToGet<no2.timeToGet) return -1;
    if (no1.timeToGet>no2.timeToGet) return 1;
    return no1.placeId.compareTo(no2.placeId);
  }
}
