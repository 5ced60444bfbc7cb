/*
 * Turns each link into an integer length that shrinks as its weight or count grows. findMaxWeight
 * or findMaxFrequency must run first, because apply scales against the stored maximum, which
 * starts at 0.
 */
package ui.graph_view;

import com.google.common.base.Function;

import spade.lib.util.LinkObject;
import spade.lib.util.Topology;

/**
* Supplies link lengths according to the link frequencies or weights.
*/
public class FrequencyToLengthTransformer implements Function<LinkObject,Integer> {
  public boolean useWeights=true;
  
  protected int maxFrequency=0;
  protected double maxWeight=0;
  
  public FrequencyToLengthTransformer() {}
  
  public void findMaxFrequency(Topology topo) {
    maxFrequency=0;
    if (topo==null || topo.links==null)
      return;
    for (int i=0; i<topo.links.size(); i++)
      if (maxFrequency<topo.links.elementAt(i).count)
        maxFrequency=topo.links.elementAt(i).count;
  }
  
  public void findMaxWeight(Topology topo) {
    maxWeight=0;
    if (topo==null || topo.links==null)
      return;
    for (int i=0; i<topo.links.size(); i++)
      if (maxWeight<topo.links.elementAt(i).weight)
        maxWeight=topo.links.elementAt(i).weight;
  }
  
  public Integer apply(LinkObject edge) {
    if (edge==null)
      return (useWeights)?1010:maxFrequency+10;
    if (useWeights) {
      // With maxWeight 50, weight 25 gives 1010-0.5*1000 = 510 and the heaviest link gets 10;
      // without a positive maximum every link gets 1010.
      if (maxWeight>0)
        return (int)Math.round(1010.0-edge.weight/maxWeight*1000.0);
      return 1010;
    }
    // With maxFrequency 7, count 3 gives 7+10-3 = 14.
    return maxFrequency+10-edge.count;
  }
}
