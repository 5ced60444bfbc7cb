package spade.analysis.tools.moves.simulation;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeSet;

/**
* Generates all feasible routes within a network of places and
* inter-place transitions
*/
public class GenerateAllRoutesFromPlaceThread extends Thread
implements Comparator<RouteNode> {
  /**
  * Transition times between places
  */
  protected Hashtable<String,Hashtable<String,Double>> trTimes=null;
  /**
  * Link weights
  */
  protected Hashtable<String, Hashtable<String,Double>> linkWeights=null;

  /**
  * Places to avoid
  */
  protected HashSet placesToAvoid=null;

  /**
  * Parameters for selecting remaining routes
  */
  public double maxExceedBestTimeRatio=1; // maximum ratio to the shortest route time
  /**
   * With the defaults, ratio 1 and diff 0 with both thresholds on, only routes no worse than the
   * best found so far are kept.
   */
  public double maxExceedBestTimeDiff=0; //maximum difference in time from the shortest route
  public boolean
      useAbsThreshold=true, //whether maxExceedBestTimeDiff is used
      useRelThreshold=true; //whether maxExceedBestTimeRatio is used
  public int maxAltRoutes =3;

  public boolean usePowerTransform=false;
  public double power=1.0;
    // determines how the link weights affect costs.
    // Costs=time/pow(normalizedLinkWeight, power)
  public double weightScaleFactor =1.0;
    // determines how the link weights are scaled.

  public String placeId=null;
  public int nRoutes=0;
  public boolean mustStop=false, completed=false, running=false;
  public RouteReceiver routeReceiver=null;

  public void setTrTimes(Hashtable<String, Hashtable<String,Double>> trTimes) {
    this.trTimes=trTimes;
  }

  public void setLinkWeights(Hashtable<String, Hashtable<String,Double>> linkWeights) {
    this.linkWeights=linkWeights;
  }

  public void setRouteOrigin(String placeId) {
    this.placeId=placeId;
  }
  public String getRouteOrigin() { return placeId; }

  public void setRouteReceiver(RouteReceiver routeReceiver) {
    this.routeReceiver=routeReceiver;
  }

  public void setUseAbsThreshold(boolean useAbsThreshold) {
    this.useAbsThreshold=useAbsThreshold;
  }
  public void setUseRelThreshold(boolean useRelThreshold) {
    this.useRelThreshold=useRelThreshold;
  }
  public void setMaxExceedBestTimeRatio(double maxExceedBestTimeRatio) {
    this.maxExceedBestTimeRatio=maxExceedBestTimeRatio;
  }
  public void setMaxExceedBestTimeDiff(double maxExceedBestTimeDiff) {
    this.maxExceedBestTimeDiff=maxExceedBestTimeDiff;
  }
  public void setMaxAltRoutes(int maxAltRoutes) {
    this.maxAltRoutes=maxAltRoutes;
  }

  public void setUsePowerTransform(boolean usePowerTransform) {
    this.usePowerTransform=usePowerTransform;
  }
  public void setPower(double power) {
    this.power=power;
  }
  public void setWeightScaleFactor(double weightScaleFactor) {
    this.weightScaleFactor =weightScaleFactor;
  }
  public void setPlacesToAvoid(HashSet placesToAvoid) {
    this.placesToAvoid=placesToAvoid;
  }

  /**
  * The table contains all found routes
  */
  protected Hashtable<String,TreeSet<RouteNode>> allRoutes=null;

  /**
  * Checks whether the new route should be discarded or added to consideration
  */
  protected boolean checkToDiscard(double timeToGet, double weightedTime, RouteNode bestRoute) {
    if (bestRoute==null) return false;
    // With both thresholds off, a route is discarded only if it is strictly worse than the best:
    // by weighted time when this route has one, otherwise by plain time.
    if (!useAbsThreshold && !useRelThreshold) {
      if (!Double.isNaN(weightedTime)) {
        if (weightedTime>bestRoute.weightedTime) {
          return true;
        }
      } else
        if (timeToGet>bestRoute.timeToGet) {
          return true;
        }
    } else {
      if (useAbsThreshold) {
        // Example: best time 10 and maxExceedBestTimeDiff 5, so 16 is discarded and 15 is kept.
        boolean exceedAbs=timeToGet-bestRoute.timeToGet>maxExceedBestTimeDiff;
        if (exceedAbs)
          return true;
      }
      if (useRelThreshold) {
        boolean exceedRel=false;
        // The ratio uses weighted times only when both are defined. Example: ratio 1.5 and best
        // 10, so 16 is discarded. If the best time is 0, any positive time gives an infinite ratio
        // and is discarded, while 0/0 is NaN and is kept.
        if (Double.isNaN(weightedTime) || Double.isNaN(bestRoute.weightedTime))
          exceedRel=timeToGet/bestRoute.timeToGet>maxExceedBestTimeRatio;
        else
          exceedRel=weightedTime/bestRoute.weightedTime>maxExceedBestTimeRatio;

        // The absolute test has already run, so a route is kept only if it passes both enabled
        // tests.
        return exceedRel;
      }
    }
    return false;
  }

  public TreeSet<RouteNode> buildRoutes(String originId, String destinationId){
    if (originId==null || destinationId==null || trTimes==null) return null;
    String placeId=originId;
    // This local table shadows the field, so buildRoutes leaves getAllRoutes() untouched.
    // placesToAvoid and mustStop are not consulted here.
    Hashtable<String,TreeSet<RouteNode>> allRoutes=new Hashtable<String,TreeSet<RouteNode>>(Math.round(trTimes.size()*1.4f));
    TreeSet<RouteNode> routesToDest=null;
    TreeSet<RouteNode> activeNodes=new TreeSet<RouteNode>(this);
    RouteNode rootNode=new RouteNode();
    rootNode.placeId=placeId;
    rootNode.timeToGet=0;
    rootNode.weightedTime=0;
    activeNodes.add(rootNode);
    // The search ends when the queue empties or maxAltRoutes routes to the destination have been
    // collected.
    while (!activeNodes.isEmpty() && (routesToDest == null || routesToDest.size()<maxAltRoutes)) {
      RouteNode node=activeNodes.first();
      activeNodes.remove(node);
      //get the transition times from the current place
      Hashtable<String,Double> placeTrTimes=trTimes.get(node.placeId);
      if (placeTrTimes==null || placeTrTimes.isEmpty())
        continue;
      Hashtable<String,Double> linkWeightsOfPlace=null;
      if (this.linkWeights!=null) {
        //if actual weights for transitions between places are available,
        //we can use them to compute "costs"
        linkWeightsOfPlace=linkWeights.get(node.placeId);
      } // else the costs will be the times
      Enumeration linkedPlaces=placeTrTimes.keys();
      while (linkedPlaces.hasMoreElements()) {
        String p2Id=linkedPlaces.nextElement().toString();
        // This compares with the origin, not the current place, so links leading back to the
        // origin are dropped.
        if (p2Id.equals(placeId))
          continue; //trip to itself does not make sense
        if (node.isOnRoute(p2Id))
          continue; //we don't need loops
        //find the time for endpoint->p2
        Double tD=placeTrTimes.get(p2Id);
        double tt=(tD==null || Double.isNaN(tD.doubleValue()))?0:tD.doubleValue();
        //find the time for o->..->p2
        double timeToGet=tt+node.timeToGet;
        // It stays NaN when this place has no weight table, and compare() then falls back to
        // timeToGet.
        double weightedTime=Double.NaN;
        if (linkWeightsOfPlace!=null) {
          //there are appropriate link weights for evaluation the route costs
          Double wD=linkWeightsOfPlace.get(p2Id);
          double w=(wD!=null)?wD.doubleValue():Double.NaN;
          if (!Double.isNaN(w) && w>0) {
            //determine the "cost" of passing through the link
            if (usePowerTransform)
              weightedTime=node.weightedTime+tt/Math.pow(w/weightScaleFactor,power);
            else
              weightedTime=node.weightedTime+tt/(1+Math.log1p(w/weightScaleFactor));
          }
          else {
            //no valid weight => treat as unreachable
            weightedTime=Double.POSITIVE_INFINITY;
          }
        }
        //check if any route to the current destination (if such exists)
        //is still better than this route (otherwise discard it and continue)
        if (routesToDest!=null && !p2Id.equals(destinationId))
          if (checkToDiscard(timeToGet,weightedTime,routesToDest.first()))
            continue;
        //check if any route to p2 is still better than this route
        //(otherwise discard it and continue)
        TreeSet<RouteNode> routesToP2=allRoutes.get(p2Id);
        if (routesToP2!=null) {
          if (checkToDiscard(timeToGet,weightedTime,routesToP2.first()))
            continue;
        }
        else {
          routesToP2=new TreeSet<RouteNode>(this);
          allRoutes.put(p2Id,routesToP2);
          if (p2Id.equals(destinationId))
            routesToDest=routesToP2;
        }
        //add the found route to the set
        RouteNode p2Node=new RouteNode();
        p2Node.prevNode=node; p2Node.placeId=p2Id;
        p2Node.timeToGet=timeToGet;
        p2Node.weightedTime=weightedTime;
        routesToP2.add(p2Node);

        // Routes are never extended beyond the destination.
        if (!p2Id.equals(destinationId))
          //add the extended route to the set of routes to be inspected
          activeNodes.add(p2Node);
      }
    }
    return routesToDest;
  }

  public void run() {
    // With no origin this returns without calling routeGenerationEnded.
    if (placeId==null)
      return;
    if (mustStop) {
      if (routeReceiver!=null)
        routeReceiver.routeGenerationEnded(this);
      return;
    }
    running=true;
    // trTimes must be set before start; it is dereferenced here without a check.
    allRoutes=new Hashtable<String,TreeSet<RouteNode>>(Math.round(trTimes.size()*1.4f));
    TreeSet<RouteNode> activeNodes=new TreeSet<RouteNode>(this);
    RouteNode rootNode=new RouteNode();
    rootNode.placeId=placeId;
    rootNode.timeToGet=0;
    rootNode.weightedTime=0;
    activeNodes.add(rootNode);
    while (!activeNodes.isEmpty()) {
      // Stopping is checked before each node and each link, and the receiver is told that
      // generation ended in every path except a null origin.
      if (mustStop) {
        running=false;
        if (routeReceiver!=null)
          routeReceiver.routeGenerationEnded(this);
        return;
      }
      RouteNode node=activeNodes.first();
      activeNodes.remove(node);
      //get the transition times from the current place
      Hashtable<String,Double> placeTrTimes=trTimes.get(node.placeId);
      if (placeTrTimes==null || placeTrTimes.isEmpty())
        continue;
      Hashtable<String,Double> linkWeightsOfPlace=null;
      if (this.linkWeights!=null) {
        //if actual weights for transitions between places are available,
        //we can use them to compute "costs"
        linkWeightsOfPlace=linkWeights.get(node.placeId);
      } // else the costs will be the times
      Enumeration linkedPlaces=placeTrTimes.keys();
      while (linkedPlaces.hasMoreElements()) {
        if (mustStop) {
          running=false;
          if (routeReceiver!=null)
            routeReceiver.routeGenerationEnded(this);
          return;
        }
        String p2Id=linkedPlaces.nextElement().toString();
        if (p2Id.equals(placeId))
          continue; //trip to itself does not make sense
        if (placesToAvoid!=null && placesToAvoid.contains(p2Id))
        //this place is not to be visited
          continue;
        if (node.isOnRoute(p2Id))
          continue; //we don't need loops
        //find the time for endpoint->p2
        Double ttD=placeTrTimes.get(p2Id);
        double tt=(ttD==null || Double.isNaN(ttD.doubleValue()))?0:ttD.doubleValue();
        //find the time for o->..->p2
        double timeToGet=tt+node.timeToGet;
        double weightedTime=Double.NaN;
        if (linkWeightsOfPlace!=null) {
          //there are appropriate link weights for evaluation the route costs
          Double wD=linkWeightsOfPlace.get(p2Id);
          double w=(wD!=null)?wD.doubleValue():Double.NaN;
          if (!Double.isNaN(w) && w>0) {
            //determine the "cost" of passing through the link
            if (usePowerTransform)
              weightedTime=node.weightedTime+tt/Math.pow(w/weightScaleFactor,power);
            else
              weightedTime=node.weightedTime+tt/(1+Math.log1p(w/weightScaleFactor));
          }
          else {
            //no valid weight => treat as unreachable
            weightedTime=Double.POSITIVE_INFINITY;
          }
        }
        //check if any route to p2 is still better than this route
        //(otherwise discard it and continue)
        TreeSet<RouteNode> routesToP2=allRoutes.get(p2Id);
        if (routesToP2!=null) {
          if (checkToDiscard(timeToGet,weightedTime,routesToP2.first()))
            continue;
        }
        else {
          routesToP2=new TreeSet<RouteNode>(this);
          allRoutes.put(p2Id,routesToP2);
        }
        //add the found route to the set
        RouteNode p2Node=new RouteNode();
        p2Node.prevNode=node; p2Node.placeId=p2Id;
        p2Node.timeToGet=timeToGet;
        p2Node.weightedTime=weightedTime;
        // The same node object goes into both the work queue and the per-place set.
        activeNodes.add(p2Node);
        routesToP2.add(p2Node);
        // This counts every route accepted, including ones later outdone by better routes.
        ++nRoutes;
        // A route is handed over as soon as it is found, before it is known whether a better one
        // will follow.
        if (routeReceiver!=null)
          //pass on the new route to the receiver
          routeReceiver.receiveRoute(p2Node,this);
      }
    }
    running=false;
    completed=true;
    if (routeReceiver!=null)
      routeReceiver.routeGenerationEnded(this);
  }

  public void setMustStop() {
    mustStop=true;
  }

  public boolean isRunning() {
    return running;
  }

  public int getNRoutes() {
    return nRoutes;
  }

  public boolean isCompleted() {
    return completed;
  }

  public int compare(RouteNode no1, RouteNode no2) {
    if (no1==null || no2==null) return 0;
    // Weighted times decide only when both are defined. Infinity sorts after any finite cost, and
    // ties or NaN fall back to plain time.
    if (!Double.isNaN(no1.weightedTime) && !Double.isNaN(no2.weightedTime)) {
      if (no1.weightedTime<no2.weightedTime) return -1;
      if (no1.weightedTime>no2.weightedTime) return 1;
    }
    if (no1.timeToGet<no2.timeToGet) return -1;
    if (no1.timeToGet>no2.timeToGet) return 1;
    if (no1==no2) return 0;
    // Equal times: distinct routes are ordered by place and then by their preceding routes.
    int c=no1.placeId.compareTo(no2.placeId);
    if (c!=0) return c;
    return compare(no1.prevNode,no2.prevNode);
  }

  /**
  * Returns a table with all routes that have been found or being constructed
  * at the time of the call
  */
  public Hashtable<String,TreeSet<RouteNode>> getAllRoutes() {
    // While run() is active, this is the live table that the worker is still filling.
    return allRoutes;
  }

}
