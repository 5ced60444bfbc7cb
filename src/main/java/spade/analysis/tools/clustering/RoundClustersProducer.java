/*
 * Works on the inclusive index range fromIdx..toIdx of objects and returns null for an invalid
 * range. The result maps each medoid to its members; medoids belong to their own disjoint
 * subclusters, so keys never collide.
 */
package spade.analysis.tools.clustering;

import it.welbevex.di.sax.optics.DistanceMeter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
* Divides a part of an ordered sequence of objects (a density-based cluster) into "round"
* subclusters with a radius not exceeding maxRadius: going along the sequence, an object joins the
* nearest centre within maxRadius or becomes a new centre; then every object is assigned to its
* nearest centre, and each centre is replaced by the medoid of its subcluster if the subcluster
* stays within maxRadius from it.
*/
public class RoundClustersProducer<T> {
  public HashMap<T,ArrayList<T>> getRoundClusters(Vector<T> objects, int fromIdx, int toIdx,
                                                 DistanceMeter<T> dm, double maxRadius) {
    if (objects==null || fromIdx<0 || toIdx<fromIdx || toIdx>=objects.size()) return null;
    ArrayList<T> centres=new ArrayList<>();
    for (int i=fromIdx; i<=toIdx; i++) {
      T o=objects.elementAt(i);
      // The first object always becomes a centre, since nothing is near an empty list; the
      // sequence order therefore decides which objects become centres.
      if (nearest(o,centres,dm,maxRadius)==null) centres.add(o);
    }
    HashMap<T,ArrayList<T>> result=new HashMap<>();
    for (T c:centres) result.put(c,new ArrayList<>());
    for (int i=fromIdx; i<=toIdx; i++) {
      T o=objects.elementAt(i);
      // With no distance limit, nearest always finds a centre here, and a centre finds itself at
      // distance 0.
      result.get(nearest(o,centres,dm,Double.POSITIVE_INFINITY)).add(o);
    }
    HashMap<T,ArrayList<T>> medoids=new HashMap<>();
    for (T c:centres) {
      ArrayList<T> members=result.get(c);
      T best=c;
      double bestSum=Double.POSITIVE_INFINITY;
      for (T m:members) {
        double sum=0, max=0;
        for (T o:members) {
          double d=dm.distance(m,o);
          sum+=d; max=Math.max(max,d);
        }
        // A member replaces the centre only if the whole subcluster lies within maxRadius of it;
        // otherwise the first-pass centre stays as the key.
        if (max<=maxRadius && sum<bestSum) { bestSum=sum; best=m; }
      }
      medoids.put(best,members);
    }
    return medoids;
  }

  protected T nearest(T o, ArrayList<T> centres, DistanceMeter<T> dm, double maxDist) {
    T best=null;
    double min=maxDist;
    for (T c:centres) {
      double d=(c==o)?0:dm.distance(o,c);
      // Using <= lets a later centre at the same distance win ties.
      if (d<=min) { min=d; best=c; }
    }
    return best;
  }
}
