package ui.graph_view;

import java.util.Vector;

import spade.lib.util.LinkObject;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;

/**
* For a given set of graph nodes or links, computes representative values that
* may be used as relative widths or brightnesses.
* The values can be aggregate frequencies, aggregate weights,
* or total counts.
* Stores the minimum and maximum values (obtained by calling findMaxFrequency
* for a topology) and can compute a relative value for any node or link
* with respect to the stored absolute maximum.
*/
public class GraphElementRepresenter {
  /**
   * The current selection of the type of graph elements, nodes or links.
   */
  public boolean applyToNodes =true;

  public Topology topology=null;
  
  public StateMachine stateMachineShown = null;

  public StateMachine stateMachineReference = null;
  
  public ShowInfo showInfo=null;
  
  public GraphElementRepresenter() {}
  
  /**
   * Returns the index of the opposite link, the link from linkIdx.endId to linkIdx.startId
   * If the link is loop, returns its index
   * If there is no link going in the opposite direction, returns -1
   */
  protected int getOppositeLinkIndex(int linkIdx) {
    // Assumes topology and its link list are set.
    if (linkIdx < 0)
      return -1;
    LinkObject l=topology.links.elementAt(linkIdx);
    if (l == null)
      return -1;
    // A loop is its own opposite, so in net-flow mode its value becomes 0.
    if (l.startId.equals(l.endId))
      return linkIdx;
    return topology.getLinkIndex(l.endId, l.startId);
  }

  /**
   * elType - 0 for a node, 1 for a link
   * stm - stateMachineShown or stateMachineReference; if null, the topology is used
   * elIdx - an index in topology for a link or node
   */
  protected double getElementValue (int elType, StateMachine stm, int elIdx) {
    if (topology == null || elIdx < 0)
      return Double.NaN;
    // A state machine's nodeData and linkData are indexed in parallel with topology.nodes and
    // topology.links.
    WeightedObject element = (stm == null)?
                              ((elType == ShowInfo.NODE)? topology.nodes.elementAt(elIdx): topology.links.elementAt(elIdx)) :
                              ((elType == ShowInfo.NODE)? stm.nodeData.elementAt(elIdx): stm.linkData.elementAt(elIdx));
    // showInfo must be non-null.
    return (showInfo.shownAggregate == ShowInfo.relative_frequency) ? element.frequency :
            (showInfo.shownAggregate == ShowInfo.weight) ? element.weight : element.count;
  }

  /**
  * Finds maximum and minimum values for all nodes or links, depending on what
  * shall be shown.
  */
  public void findMaxFrequency (Topology topo, StateMachine stmShown, StateMachine stmReference) {
    topology=topo;
    stateMachineShown = stmShown;
    stateMachineReference = stmReference;
    if (showInfo == null)
      showInfo = new ShowInfo();

    // minValue starts as NaN so the first value is taken. maxValue starts at 0, so it never ends
    // below 0.
    showInfo.maxValue=0;
    showInfo.minValue=Double.NaN;
    showInfo.maxAbsValue=0;
    showInfo.minAbsValue=Double.NaN;
    if (topo==null || ((applyToNodes)?topo.nodes:topo.links)==null)
      return;
    Vector elements=(applyToNodes)?topo.nodes:topo.links;
    for (int i=0; i<elements.size(); i++) {
      double f = getElementValue((applyToNodes)?ShowInfo.NODE:ShowInfo.LINK, stateMachineShown, i);
      if (Double.isNaN(f))
        continue;

      // subtract the value of the opposite link (the link going in the
      // opposite direction)
      int oIdx = (applyToNodes || !showInfo.showNetFlow) ? -1 : getOppositeLinkIndex(i);
      if (oIdx >= 0) {
        double of = getElementValue(ShowInfo.LINK, stateMachineShown, oIdx);
        if (!Double.isNaN(of))
          f =(f > of)?f - of:0;
      }

      // subtract the value of the element in the reference state machine
      if (stateMachineReference != null) {
        double f2 = getElementValue((applyToNodes)?ShowInfo.NODE:ShowInfo.LINK, stateMachineReference, i);
        if (!Double.isNaN(f2)) {
          // subtract the value of the opposite link
          if (oIdx >= 0) {
            double of2 = getElementValue(ShowInfo.LINK, stateMachineReference, oIdx);
            if (!Double.isNaN(of2))
              f2 = (f2 > of2) ? f2 - of2 : 0;
          }
          // The difference from the reference can be negative, which is why the minimum and the
          // absolute extremes are tracked separately.
          f -= f2;
        }
      }
      if (Double.isNaN(showInfo.maxValue) || showInfo.maxValue < f)
        showInfo.maxValue = f;
      if (Double.isNaN(showInfo.minValue) || showInfo.minValue > f)
        showInfo.minValue = f;

      // Magnitudes are tracked so that negative differences scale the same way as positive ones.
      f = Math.abs(f);
      if (Double.isNaN(showInfo.maxAbsValue) || showInfo.maxAbsValue < f)
        showInfo.maxAbsValue = f;
      if (Double.isNaN(showInfo.minAbsValue) || showInfo.minAbsValue > f)
        showInfo.minAbsValue = f;
    }
  }

  public void setTopology(Topology topology) {
    this.topology = topology;
  }

  public void setStateMachineToShow(StateMachine stm) {
    this.stateMachineShown = stm;
  }

  public void setStateMachineReference(StateMachine stateMachineReference) {
    this.stateMachineReference = stateMachineReference;
  }

  public ShowInfo getShowInfo() {
    return showInfo;
  }
  
  public void setShowInfo(ShowInfo showInfo) {
    this.showInfo = showInfo;
  }
  
  /**
  * For the given node or link, returns its value divided by the absolute maximum,
  * or NaN if the value is unknown or filtered out
  */
  public double getRelativeValueForElement(WeightedObject element) {
    if (element == null || showInfo == null || !showInfo.isValid())
      return Double.NaN;

    int idx = -1;
    double f = Double.NaN;
    // Without a shown state machine, no index is looked up. The element's own aggregate is then
    // used, with no net-flow or reference subtraction.
    if (topology != null && stateMachineShown != null) {
      idx = (applyToNodes) ? topology.getNodeIndex(element.id) : topology.getLinkIndex(element.id);
    }
    if (idx < 0) {
      f = (showInfo.shownAggregate == ShowInfo.relative_frequency) ? element.frequency :
              (showInfo.shownAggregate == ShowInfo.weight) ? element.weight : element.count;
    } else {
      f = getElementValue((applyToNodes) ? ShowInfo.NODE : ShowInfo.LINK, stateMachineShown, idx);
      if (Double.isNaN(f))
        return f;

      int oIdx = (applyToNodes || !showInfo.showNetFlow) ? -1 : getOppositeLinkIndex(idx);
      if (oIdx >= 0) {
        double of = getElementValue(ShowInfo.LINK, stateMachineShown, oIdx);
        if (!Double.isNaN(of))
          f = (f > of) ? f - of : 0;
      }

      if (stateMachineReference != null) {
        double f2 = getElementValue((applyToNodes) ? ShowInfo.NODE : ShowInfo.LINK, stateMachineReference, idx);
        if (!Double.isNaN(f2)) {
          // subtract the value of the opposite link
          if (oIdx >= 0) {
            double of2 = getElementValue(ShowInfo.LINK, stateMachineReference, oIdx);
            if (!Double.isNaN(of2))
              f2 = (f2 > of2) ? f2 - of2 : 0;
          }
          f -= f2;
        }
      }
    }
    if (Double.isNaN(f))
      return f;
    // Both filters compare the magnitude, so a difference of -5 is filtered just like +5.
    if (!Double.isNaN(showInfo.filterMin) && Math.abs(f) < showInfo.filterMin)
      return Double.NaN;
    if (!Double.isNaN(showInfo.filterMax) && Math.abs(f) > showInfo.filterMax)
      return Double.NaN;
    // The sign is kept, so a negative difference gives a negative relative value.
    return f / showInfo.getAbsMax();
  }

}
