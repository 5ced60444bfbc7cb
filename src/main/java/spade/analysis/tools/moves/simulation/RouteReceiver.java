/*
 * Acts as the callback side of the route threads: each found route arrives as its last node,
 * followed by an end call. The overloads tell which kind of thread is calling.
 */
package spade.analysis.tools.moves.simulation;

/**
* Receives the routes found by the route generation threads, one at a time, and the
* notification that a thread has ended (completed or stopped).
*/
public interface RouteReceiver {
  public void receiveRoute(RouteNode lastNode, GenerateAllRoutesFromPlaceThread thread);

  public void receiveRoute(RouteNode lastNode, GenerateRoutesForODPairsThread thread);

  public void routeGenerationEnded(GenerateAllRoutesFromPlaceThread thread);

  public void routeGenerationEnded(GenerateRoutesForODPairsThread thread);
}
