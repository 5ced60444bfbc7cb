/*
 * Tallies how often each node and link id occurs, with optional weights, in two lists that are
 * created on first use. Frequencies and averages are only computed when computeRelativeFrequencies
 * or computeAverageWeights is called after the adding is done. Equality and hashing use only id.
 */
package spade.lib.util;

import java.awt.Color;
import java.util.Vector;
import spade.time.TimeMoment;

/**
* A state machine: counts and weights of the nodes (states) and links
* (transitions) of a topology, e.g. for one object or an aggregate.
*/
public class StateMachine {
  public String id=null, objectId=null;
  public Color color=null;
  /** the number of state machines aggregated in this one */
  public int count=0;
  public Topology topology=null;
  public Vector<WeightedObject> nodeData=null, linkData=null;
  public TimeMoment time=null, endTime=null;

  /**
   * Finds the entry by a linear search on id, so a repeated id adds to the existing entry instead
   * of making a new one. Links get a LinkObject. A NaN weight counts the occurrence but adds no
   * weight.
   */
  protected static WeightedObject addOccurrence(Vector<WeightedObject> v, String id, double weight,
                                                boolean isLink) {
    WeightedObject w=null;
    for (int i=0; i<v.size() && w==null; i++)
      if (id.equals(v.elementAt(i).id)) w=v.elementAt(i);
    if (w==null) {
      w=(isLink)?new LinkObject():new WeightedObject();
      w.id=id;
      v.addElement(w);
    }
    w.addOccurrence();
    if (!Double.isNaN(weight)) w.addWeight(weight);
    return w;
  }

  public WeightedObject addNodeOccurrence(String nodeId) {
    return addNodeOccurrence(nodeId,Double.NaN);
  }

  public WeightedObject addNodeOccurrence(String nodeId, double weight) {
    // Created with room for 20 entries, growing by 20 at a time.
    if (nodeData==null) nodeData=new Vector<>(20,20);
    return addOccurrence(nodeData,nodeId,weight,false);
  }

  public WeightedObject addLinkOccurrence(String linkId) {
    return addLinkOccurrence(linkId,Double.NaN);
  }

  public WeightedObject addLinkOccurrence(String linkId, double weight) {
    if (linkData==null) linkData=new Vector<>(20,20);
    return addOccurrence(linkData,linkId,weight,true);
  }

  protected static void computeFrequencies(Vector<WeightedObject> v) {
    if (v==null) return;
    int total=0;
    for (WeightedObject w:v) total+=w.count;
    // Gives each entry's share of all counts as a percent, e.g. counts 1 and 3 give 25 and 75;
    // with no counts every frequency is 0.
    for (WeightedObject w:v) w.frequency=(total>0)?100.0*w.count/total:0;
  }

  /** Computes the relative frequencies (percent) of the nodes and links. */
  public void computeRelativeFrequencies() {
    computeFrequencies(nodeData);
    computeFrequencies(linkData);
  }

  protected static void averageWeights(Vector<WeightedObject> v) {
    if (v==null) return;
    // Resets nWeights to 1 so a second call does not divide again; e.g. weight 9 over 3 becomes 3.
    for (WeightedObject w:v)
      if (w.nWeights>1) { w.weight/=w.nWeights; w.nWeights=1; }
  }

  /** Replaces the summed weights by their averages. */
  public void computeAverageWeights() {
    averageWeights(nodeData);
    averageWeights(linkData);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof StateMachine)) return false;
    if (obj==this) return true;
    StateMachine sm=(StateMachine)obj;
    // A null id is never equal to another machine, only to itself.
    return id!=null && id.equals(sm.id);
  }

  public int hashCode() { return (id==null)?0:id.hashCode(); }
}
