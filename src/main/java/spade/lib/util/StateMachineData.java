package spade.lib.util;

/**
* The frequencies and weights of states and transitions of one state
* machine, in the order of the nodes and links of the topology.
*/
public class StateMachineData {
  public int idx=-1, sumStateOccur=0, sumTransitOccur=0;
  public double sumStateWeights=0, sumTransitWeights=0;
  public double stateFreq[]=null, stateWeights[]=null, transitFreq[]=null, transitWeights[]=null;

  public void clear() {
    sumStateOccur=sumTransitOccur=0;
    sumStateWeights=sumTransitWeights=0;
    for (double a[]:new double[][]{stateFreq,stateWeights,transitFreq,transitWeights})
      if (a!=null) java.util.Arrays.fill(a,0);
  }
}
