package spade.analysis.tools.moves.simulation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
* This thread checks whether there are any trajectories connecting any of the
* given origins with any of the given destinations. The trajectories are not
* necessarily direct transitions between the origins and the destinations;
* intermediate steps may occur through other places. The result is an array of
* value (boolean[i][j]) saying whether destination j can be reached from origin
* i.
*/
public class CheckODReachabilityThread extends Thread {
  protected Vector<String> originIds=null, destinationIds=null;
  protected Hashtable<String,Hashtable<String,Double>> trTimes=null;
  protected Hashtable<String, Hashtable<String,Double>> linkWeights=null;
  public boolean mustStop=false, completed=false, running=false;
  public boolean reachable[][]=null;
  protected PropertyChangeListener listener=null;

  public void setLinkWeights(Hashtable<String, Hashtable<String,Double>> linkWeights) {
    this.linkWeights=linkWeights;
  }

  public void setTrTimes(Hashtable<String, Hashtable<String,Double>> trTimes) {
    this.trTimes=trTimes;
  }

  public void setOriginIds(Vector<String> originIds) {
    this.originIds=originIds;
  }

  public void setDestinationIds(Vector<String> destinationIds) {
    this.destinationIds=destinationIds;
  }

  public void setListener(PropertyChangeListener listener) {
    this.listener=listener;
  }

  /**
   * Marks in row oIdx every destination reachable from that origin through any chain of usable
   * links.
   */
  public void checkReachabilityFromOrigin(int oIdx) {
    if (oIdx<0)
      return;
    String oPlaceId=originIds.elementAt(oIdx);
    HashSet<String> reachablePlaces=new HashSet<String>(Math.round(destinationIds.size()*1.4f));
    reachablePlaces.add(oPlaceId);
    // This is a FIFO queue, so the search is breadth-first. It starts sized for all origins and
    // destinations and grows by 1000 slots at a time.
    Vector<String> activePlaces=new Vector<String>(originIds.size()+destinationIds.size(),1000);
    activePlaces.addElement(oPlaceId);
    while (!activePlaces.isEmpty() && !mustStop) {
      String placeId=activePlaces.elementAt(0);
      activePlaces.remove(0);
      Hashtable<String,Double> placeTrTimes=trTimes.get(placeId);
      if (placeTrTimes==null || placeTrTimes.isEmpty())
        continue;
      Hashtable<String,Double> linkWeightsOfPlace=null;
      if (linkWeights!=null) {
        linkWeightsOfPlace=linkWeights.get(placeId);
      }
      Enumeration linkedPlaces=placeTrTimes.keys();
      while (linkedPlaces.hasMoreElements()) {
        String p2Id=linkedPlaces.nextElement().toString();
        // Only links from a place to itself are skipped here; a link back to the origin is caught
        // by the reachablePlaces check because the origin is added first.
        if (p2Id.equals(placeId))
          continue;
        // Each place is queued at most once, which guarantees the loop terminates even on cyclic
        // links.
        if (reachablePlaces.contains(p2Id))
          continue;
        if (linkWeightsOfPlace!=null) {
        //if actual weights for transitions between places are available,
        //we can use them to detect whether the place is unreachable
          Double wD=linkWeightsOfPlace.get(p2Id);
          if (wD==null)
            continue;
          double w=wD.doubleValue();
          // With weights present, a link whose weight is NaN or non-positive is treated as
          // impassable.
          if (Double.isNaN(w) || w<=0)
            continue;
        }
        int dIdx=destinationIds.indexOf(p2Id);
        if (dIdx>=0)
          reachable[oIdx][dIdx]=true;
        reachablePlaces.add(p2Id);
        activePlaces.addElement(p2Id);
      }
    }
  }

  /**
   * With missing or empty origin or destination lists, this returns without setting completed and
   * without notifying the listener.
   */
  public void run() {
    if (originIds==null || destinationIds==null ||
        originIds.size()<1 || destinationIds.size()<1)
      return;
    running=true;
    reachable=new boolean[originIds.size()][destinationIds.size()];
    for (int i=0; i<originIds.size(); i++)
      for (int j=0; j<destinationIds.size(); j++)
        reachable[i][j]=false;
    // A stop request ends the loop early but still sets completed and fires the event, so
    // reachable may hold partial results.
    for (int i=0; i<originIds.size() && !mustStop; i++)
      checkReachabilityFromOrigin(i);
    running=false;
    completed=true;
    // The listener is called on this worker thread, not on the caller's thread.
    if (listener!=null)
      listener.propertyChange(new PropertyChangeEvent(this,"completed",null,null));
  }

  public void setMustStop() {
    mustStop=true;
  }

  public boolean isRunning() {
    return running;
  }

  public boolean isCompleted() {
    return completed;
  }

}
