/*
 * Links nodes backwards through prevNode, so one node stands for the whole route from the origin
 * to it, and several routes can share their starting nodes.
 */
package spade.analysis.tools.moves.simulation;

/**
* A node of a route tree: a place reached through the route that ends at prevNode,
* with the travel time from the origin (and the time weighted by link weights).
*/
public class RouteNode {
  public String placeId=null;
  public RouteNode prevNode=null;
  public double timeToGet=0, weightedTime=Double.NaN;

  /** whether the route ending at this node passes through the place */
  public boolean isOnRoute(String id) {
    // Walks back to the origin; null place ids never match.
    for (RouteNode n=this; n!=null; n=n.prevNode)
      if (n.placeId!=null && n.placeId.equals(id)) return true;
    return false;
  }
}
