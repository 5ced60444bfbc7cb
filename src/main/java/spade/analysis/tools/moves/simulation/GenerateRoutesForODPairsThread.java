package spade.analysis.tools.moves.simulation;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
* Generates routes for all OD pairs using a separate thread
*/
public class GenerateRoutesForODPairsThread extends Thread implements Comparator<RouteNode> {
  /**
  * Travel times along transition links
  */
  protected Hashtable<String,Hashtable<String,Double>> trTimes =null;
  /**
  * Weights of transition links (for choosing one best route)
  */
  protected Hashtable<String,Hashtable<String,Double>> linkWeights=null;
  /**
  * Places (zones) that should be avoided when building routes
  */
  protected HashSet placesToAvoid=null;
  /**
  * If a route is longer than a current best route to its destination,
  * the following parameter defines what is the maximum possible length
  * of this route relative to the best length
  */
  public double maxExceedBestTimeRatio=1;
  /**
  * If a route is longer than a current best route to its destination,
  * the following parameter defines what is the maximum possible length
  * of this route in absolute time units in excess of the best route
  */
  public double maxExceedBestTimeDiff=0;
  /**
  * Whether to use the absolute threshold (maxExceedBestTimeDiff)
  * to filter the routes
  */
  public boolean useAbsThreshold=true;
  /**
  * Whether to use the relative threshold (maxExceedBestTimeRatio)
  * to filter the routes
  */
  public boolean useRelThreshold=true;
  /**
  * How many alternative routes are to be generated between each OD pair at maximum
  */
  public int maxAltRoutes=3;
  /**
  * Whether to transform the link weights by raising them to the power of "power"
  */
  public boolean usePowerTransform=false;
  /**
  * The power to use when transforming the link weights
  */
  public double power=1;
  /**
  * The link weights are divided by this scale factor before being transformed
  */
  public double weightScaleFactor=1;

  /**
  * Identifiers of the origins and destinations
  */
  protected Vector<String> originIds=null;
  protected Vector<String> destinationIds=null;
  /**
  * A two-dimensional array where the 1st dimension represents origins
  * and the 2nd dimension represents destinations.
  * The elements of the array contain numbers of required routes between
  * the corresponding origin-destination pairs.
  * This array must contain values in the columns for all identifiers
  * registered in originIds and destinationIds
  */
  protected int odFrequencies[][]=null;
    /**
   * The receiver of generated routes
   */
  public RouteReceiver routeReceiver=null;

  /**
  * Sets the travel times along transition links
  */
  public void setTrTimes(Hashtable<String,Hashtable<String,Double>> trTimes) {
    this.trTimes=trTimes;
  }

  /**
  * Sets the weights of transition links
  */
  public void setLinkWeights(Hashtable<String,Hashtable<String,Double>> linkWeights) {
    this.linkWeights=linkWeights;
  }

  /**
   * Sets the route receiver
   */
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
    this.weightScaleFactor=weightScaleFactor;
  }

  public void setPlacesToAvoid(HashSet placesToAvoid) {
    this.placesToAvoid=placesToAvoid;
  }

  /**
  * Sets the numbers of routes for each origin-destination pair
  */
  public void setODFrequencies(int odFrequencies[][]) {
    this.odFrequencies=odFrequencies;
  }

  /**
  * Sets the identifiers of origins
  */
  public void setOriginIds(Vector<String> originIds) {
    this.originIds=originIds;
  }

  /**
  * Sets the identifiers of destinations
  */
  public void setDestinationIds(Vector<String> destinationIds) {
    this.destinationIds=destinationIds;
  }

  /**
  * Decides whether a route to another place is better than the current best route
  * and it is worth to continue searching in this direction.
  * @param timeToGet - the travel time to the place
  * @param weightedTime - the weighted travel time to the place
  * @param bestRoute - the current best route
  * @return true if the route is not worth to follow
  */
  protected boolean checkToDiscard(double timeToGet, double weightedTime, RouteNode bestRoute) {
    if (bestRoute==null) return false;
    if (useAbsThreshold || useRelThreshold) {
      if (useAbsThreshold) {
        // With the default difference of 0, any route even slightly longer than the best one is
        // discarded.
        boolean exceedAbs=timeToGet-bestRoute.timeToGet>maxExceedBestTimeDiff;
        if (exceedAbs) //discard the route
          return true;
      }
      if (useRelThreshold) {
        boolean exceedRel=false;
        // Uses the weighted ratio when both weighted times exist, otherwise the plain time ratio.
        // For example, with a best time of 100, a ratio limit of 1.2 and a new time of 125, the
        // ratio is 1.25, so the route is discarded.
        if (!Double.isNaN(weightedTime)&&!Double.isNaN(bestRoute.weightedTime))
          exceedRel=weightedTime/bestRoute.weightedTime>maxExceedBestTimeRatio;
        else
          exceedRel=timeToGet/bestRoute.timeToGet>maxExceedBestTimeRatio;
        // Once the relative test has run, its result is final, whatever the absolute test said
        // before.
        return exceedRel;
      }
    }
    else
      if (!Double.isNaN(weightedTime)) {
        if (weightedTime>bestRoute.weightedTime)
          return true;
      }
      else
        if (timeToGet>bestRoute.timeToGet)
          return true;

    return false;
  }

  /**
  * Builds routes between origin and destinations using the data on the transitions
  * times along the transition links and, maybe, weights of the links.
  * Requires that the trTimes and odFrequencies arrays be set.
  * @param oIdx - the index of the origin
  * @return Hashtable where keys are destination ids, values are TreeSet's of
  * RouteNode's which are generated routes to destinations.
  */
  public Hashtable<String,TreeSet<RouteNode>> buildRoutes(int oIdx) {
    // Returns null if the frequencies or times are unset, or, at 215, if no destination is
    // requested from this origin.
    if (oIdx<0 || odFrequencies==null || trTimes==null) return null;
    int nDest=0;
    for (int j=0; j<odFrequencies[oIdx].length; j++)
      if (odFrequencies[oIdx][j]>0)
        ++nDest;
    if (nDest<1) return null;
    String originId=originIds.elementAt(oIdx);

    // The capacity is set above the entry count so the table need not rehash.
    Hashtable<String,TreeSet<RouteNode>> routesToDest=new Hashtable<String,TreeSet<RouteNode>>(Math.round(nDest*1.4f));
    for (int j=0; j<odFrequencies[oIdx].length; j++)
      if (odFrequencies[oIdx][j]>0) {
        String did=destinationIds.elementAt(j);
        routesToDest.put(did,new TreeSet<RouteNode>(this));
      }
    //for each place we register a TreeSet with the best routes which have been found
    //towards this place
    Hashtable<String,TreeSet<RouteNode>> allRoutes=new Hashtable<String,TreeSet<RouteNode>>(Math.round(trTimes.size()*1.4f));
    TreeSet<RouteNode> activeNodes=new TreeSet<RouteNode>(this);
    //A root node with the origin is present in activeNodes but not in allRoutes
    RouteNode rootNode=new RouteNode();
    rootNode.placeId=originId;
    rootNode.timeToGet=0;
    rootNode.weightedTime=0;
    activeNodes.add(rootNode);
    int nDestCompleted=0;
      // The search ends when every requested destination has enough routes or when nothing is left
      // to extend.
      while (activeNodes.size()>0 && nDestCompleted<nDest) {
        //in activeNodes, take the node with the minimum (weighted) time
        RouteNode node=activeNodes.first();
        activeNodes.remove(node);
        //For each place reachable from the given one, compute the time
        //to it, including the time to the current place.
        //If the route is not discarded, remember it
        //and put its end node into activeNodes.
        Hashtable<String,Double> placeTrTimes=trTimes.get(node.placeId);
        Hashtable<String,Double> placeLinkWeights1=(linkWeights==null)?null:linkWeights.get(node.placeId);
        if (placeTrTimes!=null && !placeTrTimes.isEmpty()) { //there are transitions from this place
          Enumeration<String> reachPlaces=placeTrTimes.keys();
          while (reachPlaces.hasMoreElements()) { //process all places that can be reached from this one
            String p2Id=reachPlaces.nextElement();
            if (placesToAvoid!=null && placesToAvoid.contains(p2Id)) continue; //this place must be avoided
            // Skipping the origin and places already on this route keeps routes free of cycles.
            if (p2Id.equals(originId) || node.isOnRoute(p2Id)) continue; //a loop, this place is already on the route
            TreeSet<RouteNode> routesToP2=allRoutes.get(p2Id);
            // A place that already holds maxAltRoutes routes is neither reached again nor extended
            // further.
            if (routesToP2!=null && routesToP2.size()>=maxAltRoutes) continue; //enough routes already
            int dIdx=destinationIds.indexOf(p2Id);
            boolean p2IsDestination=dIdx>=0 && odFrequencies[oIdx][dIdx]>0;
            int nRoutesReq=maxAltRoutes;
            if (p2IsDestination) {
              // A frequency of 5 with maxAltRoutes=3 gives nRoutesReq=3.
              nRoutesReq=Math.min(odFrequencies[oIdx][dIdx],maxAltRoutes);
              if (routesToP2!=null && routesToP2.size()>=nRoutesReq) continue; //enough routes already
            }

            double tt=0;
            Double tD=placeTrTimes.get(p2Id);
            // A missing or NaN transition time makes the link cost 0.
            if (tD!=null && !Double.isNaN(tD.doubleValue())) {
              tt=tD.doubleValue();
            }
            double timeToGet=tt+node.timeToGet, weightedTime=Double.NaN;
            // Without weights for this place, weightedTime stays NaN and ordering falls back to
            // timeToGet.
            if (placeLinkWeights1!=null) {
              double w=Double.NaN; //weight
              Double wD=placeLinkWeights1.get(p2Id);
              if (wD!=null) w=wD.doubleValue();
              // A higher weight gives a smaller weighted time. With the power transform, tt=10,
              // w=4, scale 2 and power 2 give 10/4=2.5. With the log form, w/scale=1 gives
              // 10/(1+ln 2), about 5.9. A missing or non-positive weight gives infinity, which
              // sorts such links last.
              if (!Double.isNaN(w) && w>0)
                if (usePowerTransform)
                  weightedTime=node.weightedTime+tt/Math.pow(w/weightScaleFactor,power);
                else
                  weightedTime=node.weightedTime+tt/(1+Math.log1p(w/weightScaleFactor));
              else
                weightedTime=Double.POSITIVE_INFINITY;
            }
            if (routesToP2!=null) {
              // The new route is tested only against the best route found so far to this place.
              RouteNode rFirst=routesToP2.first();
              //if this cannot better the results achieved towards the destination,
              //do not choose it
              if (checkToDiscard(timeToGet,weightedTime,rFirst))  continue;
            }
            else { //new destination (if it is a destination!)
              routesToP2=new TreeSet<RouteNode>(this);
              allRoutes.put(p2Id,routesToP2);
              if (p2IsDestination) {
                // The same TreeSet is shared by allRoutes and routesToDest, so later additions
                // appear in the result too. This replaces the empty set created earlier, and
                // destinations that are never reached keep that empty set.
                routesToDest.put(p2Id,routesToP2);
              }
            }
            //remember this route
            RouteNode p2Node=new RouteNode();
            p2Node.prevNode=node;
            p2Node.placeId=p2Id;
            p2Node.timeToGet=timeToGet;
            p2Node.weightedTime=weightedTime;
            routesToP2.add(p2Node);
            //put the end node into activeNodes
            activeNodes.add(p2Node);
            // This is counted once per destination, because at 257 a full destination is skipped
            // before anything is added.
            if (p2IsDestination && routesToP2.size()>=nRoutesReq) //enough routes to this destination
              ++nDestCompleted;
          }
        }
      }
    return routesToDest;
  }

  /**
  * The generated routes: Hashtable, keys are origin ids, values are Hashtables
  * with keys - destination ids, values - TreeSet's of RouteNode's
  */
  protected Hashtable<String,Hashtable<String,TreeSet<RouteNode>>> allRoutes=null;

  public void run() {
    // routeGenerationEnded is called on every exit path, whether the run finished or stopped
    // early.
    if (odFrequencies==null) {
      if (routeReceiver!=null)
        routeReceiver.routeGenerationEnded(this);
      return;
    }
    if (mustStop) {
      if (routeReceiver!=null)
        routeReceiver.routeGenerationEnded(this);
      return;
    }
    running=true;
    allRoutes=new Hashtable<String,Hashtable<String,TreeSet<RouteNode>>>(Math.round(originIds.size()*1.25f));
    for (int i=0; i<originIds.size() && !mustStop; i++) {
      if (mustStop) {
        if (routeReceiver!=null)
          routeReceiver.routeGenerationEnded(this);
        return;
      }
      Hashtable<String,TreeSet<RouteNode>> routes=buildRoutes(i);
      if (routes!=null && !routes.isEmpty()) {
        allRoutes.put(originIds.elementAt(i),routes);
        // This adds the number of destinations that have route sets, not the number of individual
        // routes.
        nRoutes+=routes.size();
        if (routeReceiver!=null) {
          //give the routes to whoever is interested in them
          Enumeration<TreeSet<RouteNode>> en=routes.elements();
          while (en.hasMoreElements()) {
            Iterator<RouteNode> it=en.nextElement().iterator();
            while (it.hasNext())
              routeReceiver.receiveRoute(it.next(),this);
          }
        }
      }
    }
    running=false;
    // Set only after a pass over all origins that did not return early.
    completed=true;
    if (routeReceiver!=null)
      routeReceiver.routeGenerationEnded(this);
  }
  /**
   * The flag indicating that the model must stop processing data.
   */
  public boolean mustStop=false;
  /**
   * Sets the stopping flag to interrupt the data processing
   */
  public void setMustStop() {
    mustStop=true;
  }
  /**
   * Whether the processing is running
   */
  public boolean running=false;
  /**
   * Returns true if the processing is currently active
   */
  public boolean isRunning() {
    return running;
  }
  /**
   * The number of generated routes
   */
  public int nRoutes=0;
  /**
   * Returns the number of generated routes
   */
  public int getNRoutes() {
    return nRoutes;
  }
  /**
  * Whether the processing has completed
  */
  public boolean completed=false;
  /**
  * Whether the process was completed
  */
  public boolean isCompleted() {
    return completed;
  }
  /**
   * Compares the elements in the routing tree so as to place routes with
   * the shorter weighted times (if defined) or shorter travel times before
   * the routes with longer times
   */
  public int compare(RouteNode no1, RouteNode no2) {
    // A null on either side counts as equal. Because the TreeSets use this comparator, any two
    // nodes that compare as 0 are treated as the same element, so a later route with the same
    // times to the same place is not added to a route set or to activeNodes.
    if (no1==null || no2==null) return 0; //an error
    // Weighted times decide the order only when both are defined. Otherwise, or when they tie, the
    // plain travel time decides, and then the place identifier.
    if (!Double.isNaN(no1.weightedTime) && !Double.isNaN(no2.weightedTime)) {
      if (no1.weightedTime<no2.weightedTime) return -1;
      if (no1.weightedTime>no2.weightedTime) return 1;
    }
    if (no1.timeToGet<no2.timeToGet) return -1;
    if (no1.timeToGet>no2.timeToGet) return 1;
    if (no1.placeId!=null && no2.placeId!=null)
      return no1.placeId.compareTo(no2.placeId);
    return 0;
  }
  /**
  * Provides access to the generated routes:
  * Hashtable, keys are origin ids, values are Hashtables
  * with keys - destination ids, values - TreeSet's of RouteNode's
  */
  public Hashtable<String,Hashtable<String,TreeSet<RouteNode>>> getAllRoutes() {
    return allRoutes;
  }
}
