package spade.vis.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import spade.analysis.classification.Classifier;
import spade.analysis.system.FilterManager;
import spade.lib.util.StateMachine;
import spade.lib.util.StateMachineAggregates;
import spade.lib.util.StateMachineData;
import spade.lib.util.StringUtil;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.time.TimeReference;
import spade.vis.spec.DataSourceSpec;
import spade.vis.spec.StateMachinesDescriptor;

/**
* To contain information about frequencies of state machine states and
* transitions. When set up from a topology, the table gets attributes named
* "rel_state_freq_ID" and "rel_transit_freq_ID", where each ID is a state or
* transit identifier
*/
public class StateMachinesContainer extends DataTable
                                    implements PropertyChangeListener {
  /**
  * The state machine (a graph)
  */
  protected Topology topology=null;
  /**
  * Whether weights must be average (true by default)
  */
  protected boolean weightsToBeAveraged=true;
  /**
  * Index of the attribute containing identifiers of objects (trajectories)
  * corresponding to the state machines
  */
  protected int objRefIdx=-1;
  /**
  * Index of the attribute of type time containing temporal
  * references for the state machines
  */
  protected int timeRefIdx=-1;
  /**
  * Index of the attribute containing total number of state occurrences in
  * each state machine. This index is used if relative frequencies of
  * particular states are multiplied by this value to get absolute counts.
  */
  protected int nodeOccurSumCountIdx=-1;
  /**
  * Index of the attribute containing total number of transit occurrences in
  * each state machine. This index is used if relative frequencies of
  * particular transits are multiplied by this value to get absolute counts.
  */
  protected int linkOccurSumCountIdx=-1;
  /**
  * The index of the first attribute containing the relative frequency
  * (in percent) of the state (node) with the index 0.
  * Frequencies of the node with the index i are stored in the column
  * (nodeFreqIdx0+i).
  */
  protected int nodeFreqIdx0=-1;
  /**
  * The index of the first attribute containing the weight of each node (state).
  * Weights of the node with the index i are stored in the column
  * (nodeWeightIdx0+i).
  * When the weights are to be averaged, they are normalised per state machine,
  * so that the sum of weights of all nodes in each state machine is 100.
  */
  protected int nodeWeightIdx0=-1;
  /**
  * The index of the first attribute containing the relative frequency
  * (in percent) of the link (transit) with the index 0.
  * Frequencies of the link with the index i are stored in the column
  * (linkFreqIdx0+i).
  */
  protected int linkFreqIdx0=-1;
  /**
  * The index of the first attribute containing the weight of each link (transit).
  * Weights of the link with the index i are stored in the column
  * (linkWeightIdx0+i).
  * When the weights are to be averaged, they are normalised per state machine,
  * so that the sum of weights of all links in each state machine is 100.
  */
  protected int linkWeightIdx0=-1;
  /**
  * Whether filtering is currently under way
  */
  protected boolean filtered=false;
  /**
  * The predefined number of frequency distributions
  */
  protected int numStateMachines=0;
  /**
  * The frequency distributions in the state machine format (for internal
  * computations).
  */
  protected StateMachineData smData[]=null;
  /**
   * to describe the current filter applied to the data before
   * the initial aggregation (if any)
   */
  public String souDataFilterDescr=null;
  /**
   * The number of active instances used for the last aggregation
   */
  protected int numActive=0;
  /**
   * Data aggregates (aggregates for all active, separate aggregates for
   * classes) obtained in the last aggregation. Stored for fast access.
   */
  protected StateMachineAggregates aggrLast=null;
  /**
   * Data aggregates (aggregates for all active)
   * obtained in the previous aggregation.
   * The variable is reassigned when a new aggregation starts.
   */
  protected StateMachineAggregates aggrPrevious=null;
  /**
   * Informs about the active objects to which the aggregates in aggrLast were
   * computed.
   */
  protected boolean prevActive[]=null;
  /**
   * The set of stored data aggregates. The function of these aggregates is
   * similar to bookmarks.
   */
  protected Vector<StateMachineAggregates> storedAggregates=null;
  /**
  * Sets its topology and predefined number of frequency distributions. Now
  * sufficient for constructing all containers needed to store the aggregated
  * data. Returns true if successful.
  */
  public boolean setup(Topology topology,
                       boolean includeObjectReferences,//including a column with the identifiers of objects or trajectories
                       boolean includeTimeReferences, //including a column with temporal references
                       boolean includeNodeWeights, //including node weights - single common column and individual node columns
                       boolean includeLinkWeights, //including link weights - single common column and individual link columns
                       int numStateMachines) {
    // The topology is stored before it is checked, so it is kept even when setup returns false.
    this.topology=topology;
    if (topology==null || topology.nodes==null || topology.links==null ||
        topology.nodes.isEmpty() || topology.links.isEmpty())
      return false;
    this.numStateMachines=numStateMachines;

    // Estimated number of columns. For example, 4 nodes and 5 links with both weight kinds give
    // 4+5+2 + 4+1 + 5+1 = 22, plus 2 if object and time columns are included.
    int nAttr=topology.nodes.size()+topology.links.size()+2;
      //2 is for the total counts of state and transit occurrences
    if (includeNodeWeights)
      nAttr+=topology.nodes.size()+1;
    if (includeLinkWeights)
      nAttr+=topology.links.size()+1;
    if (includeObjectReferences)
      ++nAttr;
    if (includeTimeReferences)
      ++nAttr;
    // A new attribute list replaces any previous one. The column order is: object id, time, state
    // total, state frequencies, [state weight sum, state weights], transit total, transit
    // frequencies, [transit weight sum, transit weights].
    attrList=new Vector<>(nAttr+10,100);
    if (includeObjectReferences) {
      objRefIdx=attrList.size();
      addAttribute("Object id","obj_ref",AttributeTypes.character);
    }
    if (includeTimeReferences) {
      timeRefIdx=attrList.size();
      addAttribute("Time","time_ref",AttributeTypes.time);
    }
    Parameter nodePar=new Parameter();
    nodePar.setName("state");
    for (int i=0; i<topology.nodes.size(); i++)
      nodePar.addValue(topology.nodes.elementAt(i).getLabelOrId());
    // The state parameter is added first and the transit parameter second. Other methods take
    // parameter 0 as states and parameter 1 as transits.
    addParameter(nodePar);
    Parameter linkPar=new Parameter();
    linkPar.setName("transit");
    for (int i=0; i<topology.links.size(); i++)
      linkPar.addValue(topology.links.elementAt(i).getLabelOrId());
    addParameter(linkPar);
    nodeOccurSumCountIdx=attrList.size();
    addAttribute("Total count of state occurrences","sum_state_occur",
                  AttributeTypes.integer);
    nodeFreqIdx0=attrList.size();
    Attribute parent=new Attribute("rel_state_freq",AttributeTypes.real);
    parent.setName("Relative state frequency (%)");
    // Child i belongs to the node with index i in the topology, so the column of node i is
    // nodeFreqIdx0+i.
    for (int i=0; i<nodePar.getValueCount(); i++) {
      Attribute child=new Attribute("rel_state_freq_"+topology.nodes.elementAt(i).id,
                                    AttributeTypes.real);
      child.addParamValPair(nodePar.getName(),nodePar.getValue(i));
      parent.addChild(child);
      addAttribute(child);
    }
    // The "sum of weights" column is added right before the first weight column.
    // transferDataToRecord relies on this and writes the sum at nodeWeightIdx0-1.
    if (includeNodeWeights) {
      addAttribute("Sum of state weights","sum_state_weights",
                    AttributeTypes.real);
      nodeWeightIdx0=attrList.size();
      parent=new Attribute("state_weight",AttributeTypes.real);
      parent.setName("Relative state weight (%)");
      for (int i=0; i<nodePar.getValueCount(); i++) {
        Attribute child=new Attribute("state_weight_"+topology.nodes.elementAt(i).id,
                                      AttributeTypes.real);
        child.addParamValPair(nodePar.getName(),nodePar.getValue(i));
        parent.addChild(child);
        addAttribute(child);
      }
    }
    linkOccurSumCountIdx=attrList.size();
    addAttribute("Total count of transit occurrences","sum_link_occur",
                  AttributeTypes.integer);
    linkFreqIdx0=attrList.size();
    parent=new Attribute("rel_transit_freq",AttributeTypes.real);
    parent.setName("Relative transit frequency (%)");
    for (int i=0; i<linkPar.getValueCount(); i++) {
      Attribute child=new Attribute("rel_transit_freq_"+topology.links.elementAt(i).id,
                                            AttributeTypes.real);
      child.addParamValPair(linkPar.getName(),linkPar.getValue(i));
      parent.addChild(child);
      addAttribute(child);
    }
    if (includeLinkWeights) {
      addAttribute("Sum of transit weights","sum_link_weights",
                    AttributeTypes.real);
      linkWeightIdx0=attrList.size();
      parent=new Attribute("transit_weight",AttributeTypes.real);
      parent.setName("Relative transit weight (%)");
      for (int i=0; i<linkPar.getValueCount(); i++) {
        Attribute child=new Attribute("transit_weight_"+topology.links.elementAt(i).id,
                                      AttributeTypes.real);
        child.addParamValPair(linkPar.getName(),linkPar.getValue(i));
        parent.addChild(child);
        addAttribute(child);
      }
    }
    // The vector is sized for numStateMachines records; addStateMachine refuses records beyond
    // this number.
    data=new Vector<>(numStateMachines,1000);
    return true;
  }
  /**
  * Reports whether the relative weights of the current state machines are
  * average values
  */
  public boolean areWeightsAveraged() {
    return weightsToBeAveraged;
  }
  /**
  * Sets whether the relative weights used for creation of state machines
  * are average values
  */
  public void setWeightsToBeAveraged(boolean weightsToBeAveraged) {
    this.weightsToBeAveraged=weightsToBeAveraged;
  }
  /**
  * To get a textual description of the filtering of the source data.
  */
  public String getSourceDataFilterDescription() {
    return souDataFilterDescr;
  }
  /**
  * To set a textual description of the filtering of the source data.
  */
  public void setSourceDataFilterDescription(String souDataFilterDescr) {
    this.souDataFilterDescr=souDataFilterDescr;
  }

  /**
  * Transfers to the data record rec the data from the state machine data smd.
  */
  protected void transferDataToRecord(StateMachineData smd, DataRecord rec) {
    if (smd==null || rec==null)
      return;
    rec.setNumericAttrValue(smd.sumStateOccur,
                Integer.toString(smd.sumStateOccur),nodeOccurSumCountIdx);
    rec.setNumericAttrValue(smd.sumTransitOccur,
                Integer.toString(smd.sumTransitOccur),linkOccurSumCountIdx);
    if (nodeWeightIdx0>=0)
      rec.setNumericAttrValue(smd.sumStateWeights,
                  Double.toString(smd.sumStateWeights),nodeWeightIdx0-1);
    if (linkWeightIdx0>=0)
      rec.setNumericAttrValue(smd.sumTransitWeights,
                  Double.toString(smd.sumTransitWeights),linkWeightIdx0-1);
    for (int i=0; i<smd.stateFreq.length; i++)
      rec.setNumericAttrValue(smd.stateFreq[i],
                  StringUtil.doubleToStr(smd.stateFreq[i],4), nodeFreqIdx0+i);
    // stateWeights is allocated only when nodeWeightIdx0>=0, so the weight column indices used
    // here are always valid.
    if (smd.stateWeights!=null)
      for (int i=0; i<smd.stateWeights.length; i++)
        rec.setNumericAttrValue(smd.stateWeights[i],
                    StringUtil.doubleToStr(smd.stateWeights[i],2), nodeWeightIdx0+i);
    for (int i=0; i<smd.transitFreq.length; i++)
      rec.setNumericAttrValue(smd.transitFreq[i],
                  StringUtil.doubleToStr(smd.transitFreq[i],4), linkFreqIdx0+i);
    if (smd.transitWeights!=null)
      for (int i=0; i<smd.transitWeights.length; i++)
        rec.setNumericAttrValue(smd.transitWeights[i],
                    StringUtil.doubleToStr(smd.transitWeights[i],2), linkWeightIdx0+i);
  }
  /**
  * Returns the index of the column containing the frequency of
  * the node (state) with the given identifier. If there are
  * no such nodes or / and no such column exists, returns -1.
  */
  public int getNodeFrequencyColumnIndex(String nodeId) {
    if (nodeId==null || nodeFreqIdx0<0)
      return -1;
    int idx=topology.getNodeIndex(nodeId);
    if (idx<0)
      return -1;
    // The column index is the node's position in the topology plus the first frequency column. For
    // example, node 2 with nodeFreqIdx0=3 gives column 5.
    return idx+nodeFreqIdx0;
  }
  /**
  * Returns the index of the column containing the weights of
  * the node (state) with the given identifier. If there are
  * no such nodes or / and no such column exists, returns -1.
  */
  public int getNodeWeightColumnIndex(String nodeId) {
    if (nodeId==null || nodeWeightIdx0<0)
      return -1;
    int idx=topology.getNodeIndex(nodeId);
    if (idx<0)
      return -1;
    return idx+nodeWeightIdx0;
  }
  /**
  * Returns the index of the column containing the frequency of
  * the link (transit) with the given identifier. If there are no such links
  * and / or no such column exists, returns -1.
  */
  public int getLinkFrequencyColumnIndex(String linkId) {
    if (linkId==null || linkFreqIdx0<0)
      return -1;
    int idx=topology.getLinkIndex(linkId);
    if (idx<0)
      return -1;
    return idx+linkFreqIdx0;
  }
  /**
  * Returns the index of the column containing the weight of the
  * link (transit) with the given identifier. If there are no such links
  * and / or no such column exists, returns -1.
  */
  public int getLinkWeightColumnIndex(String linkId) {
    if (linkId==null || linkWeightIdx0<0)
      return -1;
    int idx=topology.getLinkIndex(linkId);
    if (idx<0)
      return -1;
    return idx+linkWeightIdx0;
  }
  /**
  * Creates an empty (zero-filled) StateMachineData structure matching the
  * topology and the available weight columns.
  */
  protected StateMachineData makeStateMachineData() {
    StateMachineData smd=new StateMachineData();
    smd.sumStateOccur=0; smd.sumStateWeights=0;
    smd.sumTransitOccur=0; smd.sumTransitWeights=0;
    smd.stateFreq=new double[topology.nodes.size()];
    for (int i=0; i<smd.stateFreq.length; i++)
      smd.stateFreq[i]=0;
    if (nodeWeightIdx0>=0) {
      smd.stateWeights=new double[topology.nodes.size()];
      for (int i=0; i<smd.stateWeights.length; i++)
        smd.stateWeights[i]=0;
    }
    smd.transitFreq=new double[topology.links.size()];
    for (int i=0; i<smd.transitFreq.length; i++)
      smd.transitFreq[i]=0;
    if (linkWeightIdx0>=0) {
      smd.transitWeights=new double[topology.links.size()];
      for (int i=0; i<smd.transitWeights.length; i++)
        smd.transitWeights[i]=0;
    }
    return smd;
  }

  /**
  * Adds the given state machine (a frequency distribution) to the table.
  */
  public boolean addStateMachine(StateMachine stm) {
    // Returns false when setup has not built the attributes, or when the table already holds
    // numStateMachines records.
    if (stm==null || topology==null || attrList==null)
      return false;
    if (data==null)
      data=new Vector<>(numStateMachines,1000);
    else
    if (data.size()+1>numStateMachines)
      return false;
    // Relative frequencies must be computed before nd.frequency and lnk.frequency are read below.
    stm.computeRelativeFrequencies();
    // smData has a fixed length of numStateMachines, and entry i belongs to record i.
    if (smData==null)
      smData=new StateMachineData[numStateMachines];
    // A machine without an id gets its 1-based position, e.g. "3" for the third one added.
    if (stm.id==null)
      stm.id=Integer.toString(data.size()+1);
    DataRecord rec=new DataRecord(stm.id);
    addDataRecord(rec);
    if (stm.objectId!=null && objRefIdx>=0)
      rec.setAttrValue(stm.objectId,objRefIdx);
    if (stm.time!=null) {
      if (timeRefIdx>=0)
        rec.setAttrValue(stm.time,timeRefIdx);
      // Without an end time the time reference covers the single moment stm.time.
      rec.setTimeReference(new TimeReference(stm.time,(stm.endTime!=null)?stm.endTime:stm.time));
      rec.setDescribedObject(stm.time);
    }
    // The record was appended just above, so its position is the last index.
    int recIdx=data.size()-1;
    smData[recIdx]=makeStateMachineData();
    StateMachineData smd=smData[recIdx];
    smd.idx=recIdx;
    if (stm.nodeData!=null)
      for (int i=0; i<stm.nodeData.size(); i++) {
        WeightedObject nd=stm.nodeData.elementAt(i);
        int idx=topology.getNodeIndex(nd.id);
        // Node entries whose id is not in the topology are ignored and do not add to
        // sumStateOccur.
        if (idx>=0 && idx<topology.nodes.size()) {
          smd.stateFreq[idx]=nd.frequency;
          smd.sumStateOccur+=nd.count;
          if (smd.stateWeights!=null) {
            smd.stateWeights[idx]=nd.weight;
            smd.sumStateWeights+=nd.weight;
          }
        }
      }
    // Rescales weights to percentages of their sum, e.g. raw weights 2, 3 and 5 become 20, 30 and
    // 50. sumStateWeights keeps the raw sum of 10, and that value is written to the sum column.
    if (weightsToBeAveraged && smd.stateWeights!=null && smd.sumStateWeights>0)
      for (int i=0; i<smd.stateWeights.length; i++)
        smd.stateWeights[i]=smd.stateWeights[i]/smd.sumStateWeights*100;
    if (stm.linkData!=null)
      for (int i=0; i<stm.linkData.size(); i++) {
        WeightedObject lnk=stm.linkData.elementAt(i);
        int idx=topology.getLinkIndex(lnk.id);
        if (idx>=0 && idx<topology.links.size()) {
          smd.transitFreq[idx]=lnk.frequency;
          smd.sumTransitOccur+=lnk.count;
          if (smd.transitWeights!=null) {
            smd.transitWeights[idx]=lnk.weight;
            smd.sumTransitWeights+=lnk.weight;
          }
        }
      }
    // Same percentage rescaling for transit weights; the sum of 0 case leaves the weights
    // unchanged.
    if (weightsToBeAveraged && smd.transitWeights!=null && smd.sumTransitWeights>0)
      for (int i=0; i<smd.transitWeights.length; i++)
        smd.transitWeights[i]=smd.transitWeights[i]/smd.sumTransitWeights*100;
    transferDataToRecord(smd,rec);
    return true;
  }

  /**
  * Returns the array of frequency distributions in the internally used
  * format StateMachineData. Returns null if the array has not been created
  * yet.
  */
  public StateMachineData[] getStateMachineData() { return smData; }

  /**
  * Returns true if the container has any information about the topology
  */
  public boolean hasTopology() {
    return (topology!=null && topology.hasNodesAndLinks());
  }
  /**
  * Returns the topology (graph)
  */
  public Topology getTopology() {
    return topology;
  }
  /**
  * Returns a StateMachinesDescriptor describing the structure of the data table.
  */
  public StateMachinesDescriptor makeStateMachinesDescriptor() {
    // States and transits are read from parameters 0 and 1 in the order setup adds them.
    if (topology==null || getParamCount()<2)
      return null;
    StateMachinesDescriptor smd=new StateMachinesDescriptor();
    smd.weightsToBeAveraged=weightsToBeAveraged;
    smd.stateParamName=getParameter(0).getName();
    smd.transitParamName=getParameter(1).getName();
    if (timeRefIdx>=0)
      smd.timeColumnName=getAttributeName(timeRefIdx);
    if (objRefIdx>=0)
      smd.objIdColumnName=getAttributeName(objRefIdx);
    if (nodeOccurSumCountIdx>=0)
      smd.stateOccurSumCountAttrName=getAttributeName(nodeOccurSumCountIdx);
    if (linkOccurSumCountIdx>=0)
      smd.transitOccurSumCountAttrName=getAttributeName(linkOccurSumCountIdx);
    if (nodeFreqIdx0>=0)
      smd.stateFrequencyAttrName=getAttribute(nodeFreqIdx0).getParent().getName();
    if (nodeWeightIdx0>=0)
      smd.stateWeightAttrName=getAttribute(nodeWeightIdx0).getParent().getName();
    if (linkFreqIdx0>=0)
      smd.transitFrequencyAttrName=getAttribute(linkFreqIdx0).getParent().getName();
    if (linkWeightIdx0>=0)
      smd.transitWeightAttrName=getAttribute(linkWeightIdx0).getParent().getName();
    return smd;
  }
  /**
  * Fixes the given filter manager for this table and registers this table
  * as a filter listener for it. The aggregation of the active data occurs
  * when notified about changes in the filter (the method propertyChange(...))
  * or when an explicit request comes from outside - see the method aggregateActive().
  */
  public void setFilterManager(FilterManager filterManager) {
    super.setFilterManager(filterManager);
    if (filterManager==null)
      return;
    // Listens under this table's set id; an initial aggregation follows so aggrLast exists right
    // away.
    filterManager.addFilterListener(this,setId);
    aggregateActive(false);
  }
  public void setEntitySetIdentifier(String id) {
    if (id==null || id.equals(setId))
      return;
    // The listener must be removed under the old set id before the id changes; otherwise it would
    // stay registered under the old id.
    if (filterManager!=null)
      filterManager.removeFilterListener(this,setId);
    super.setEntitySetIdentifier(id);
    if (filterManager!=null) {
      filterManager.addFilterListener(this,setId);
      aggregateActive(false);
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource().equals(filterManager)) {
      //filtering state was changed
      StateMachineAggregates aLast=aggrLast;
      aggregateActive(false);
      if (aggrLast!=null && aggrLast!=aLast)
        //aggregates have actually been recomputed
        notifyPropertyChange("aggregation",null,aggrLast.aggrActive);
    }
  }

  public void destroy() {
    if (filterManager!=null)
      filterManager.removeFilterListener(this,setId);
    super.destroy();
  }

  /**
  * Aggregates the data in the table to the whole topology: the counts of the
  * nodes and links are summed up from the relative frequencies (converted to
  * absolute counts using the total occurrence counts, if available) and
  * the weights are added to the nodes and links. The state machine data
  * (smData) are filled from the table records as well.
  */
  public boolean aggregateToTopology() {
    if (topology==null || topology.nodes==null || topology.nodes.isEmpty() ||
        topology.links==null || topology.links.isEmpty())
      return false;
    // data must not be null here, so the table has to have been set up or loaded.
    if (data.size()<1 || getParamCount()<2)
      return false;
    if (nodeFreqIdx0<0 && nodeWeightIdx0<0 && linkFreqIdx0<0 && linkWeightIdx0<0)
      return false;
    // Counts and weights in the topology are reset first; otherwise each call would add the table
    // data on top of the earlier totals.
    topology.resetNodeAndLinkData();
    numStateMachines=data.size();
    // smData is rebuilt from the records, replacing anything computed before.
    smData=new StateMachineData[numStateMachines];
    for (int i=0; i<smData.length; i++) {
      smData[i]=makeStateMachineData();
      smData[i].idx=i;
    }
    Parameter nodeParam=getParameter(0), linkParam=getParameter(1);
    if (nodeOccurSumCountIdx>=0 || linkOccurSumCountIdx>=0)
      for (int i=0; i<data.size(); i++) {
        double val;
        if (nodeOccurSumCountIdx>=0) {
          val=getNumericAttrValue(nodeOccurSumCountIdx, i);
          // A missing (NaN) total counts as 0, so all absolute counts derived from it become 0.
          smData[i].sumStateOccur=(Double.isNaN(val))?0:(int)Math.round(val);
        }
        if (linkOccurSumCountIdx>=0) {
          val=getNumericAttrValue(linkOccurSumCountIdx, i);
          smData[i].sumTransitOccur=(Double.isNaN(val))?0:(int)Math.round(val);
        }
      }
    if (nodeFreqIdx0>=0)
      for (int j=nodeFreqIdx0; j<nodeFreqIdx0+nodeParam.getValueCount(); j++)
        for (int i=0; i<data.size(); i++) {
          double val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].stateFreq[j-nodeFreqIdx0]=val;
            if (nodeOccurSumCountIdx>=0)
              //compute the absolute count on the basis of the sum count
              val=val*smData[i].sumStateOccur/100;
            topology.nodes.elementAt(j-nodeFreqIdx0).count+=(int)Math.round(val);
          }
        }
    if (nodeWeightIdx0>=0)
      for (int j=nodeWeightIdx0; j<nodeWeightIdx0+nodeParam.getValueCount(); j++)
        for (int i=0; i<data.size(); i++) {
          double val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            // stateWeights exists because makeStateMachineData allocates it whenever
            // nodeWeightIdx0>=0.
            smData[i].stateWeights[j-nodeWeightIdx0]=val;
            topology.nodes.elementAt(j-nodeWeightIdx0).addWeight(val);
          }
        }
    if (linkFreqIdx0>=0)
      for (int j=linkFreqIdx0; j<linkFreqIdx0+linkParam.getValueCount(); j++)
        for (int i=0; i<data.size(); i++) {
          double val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].transitFreq[j-linkFreqIdx0]=val;
            if (linkOccurSumCountIdx>=0)
              //compute the absolute count on the basis of the sum count
              val=val*smData[i].sumTransitOccur/100;
            topology.links.elementAt(j-linkFreqIdx0).count+=(int)Math.round(val);
          }
        }
    if (linkWeightIdx0>=0)
      for (int j=linkWeightIdx0; j<linkWeightIdx0+linkParam.getValueCount(); j++)
        for (int i=0; i<data.size(); i++) {
          double val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].transitWeights[j-linkWeightIdx0]=val;
            topology.links.elementAt(j-linkWeightIdx0).addWeight(val);
          }
        }
    return true;
  }
  /**
  * Retrieves the state machine frequency distributions from the records of
  * the data table.
  */
  protected boolean retrieveStateMachinesData() {
    if (topology==null || topology.nodes==null || topology.nodes.isEmpty() ||
        topology.links==null || topology.links.isEmpty())
      return false;
    if (data.size()<1 || getParamCount()<2)
      return false;
    if (nodeFreqIdx0<0 && nodeWeightIdx0<0 && linkFreqIdx0<0 && linkWeightIdx0<0)
      return false;
    numStateMachines=data.size();
    // Returns early when smData already has one entry per record. Values changed in the records
    // are then not reread unless the record count differs.
    if (smData!=null && smData.length==numStateMachines)
      return true;
    smData=new StateMachineData[numStateMachines];
    for (int i=0; i<smData.length; i++) {
      smData[i]=makeStateMachineData();
      smData[i].idx=i;
    }
    Parameter nodeParam=getParameter(0), linkParam=getParameter(1);
    for (int i=0; i<data.size(); i++) {
      double val;
      if (nodeOccurSumCountIdx>=0) {
        val=getNumericAttrValue(nodeOccurSumCountIdx, i);
        smData[i].sumStateOccur=(Double.isNaN(val))?0:(int)Math.round(val);
      }
      if (linkOccurSumCountIdx>=0) {
        val=getNumericAttrValue(linkOccurSumCountIdx, i);
        smData[i].sumTransitOccur=(Double.isNaN(val))?0:(int)Math.round(val);
      }
      if (nodeFreqIdx0>=0)
        for (int j=nodeFreqIdx0; j<nodeFreqIdx0+nodeParam.getValueCount(); j++) {
          val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].stateFreq[j-nodeFreqIdx0]=val;
          }
        }
      if (nodeWeightIdx0>=0)
        for (int j=nodeWeightIdx0; j<nodeWeightIdx0+nodeParam.getValueCount(); j++) {
          val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].stateWeights[j-nodeWeightIdx0]=val;
          }
        }
      if (linkFreqIdx0>=0)
        for (int j=linkFreqIdx0; j<linkFreqIdx0+linkParam.getValueCount(); j++) {
          val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].transitFreq[j-linkFreqIdx0]=val;
          }
        }
      if (linkWeightIdx0>=0)
        for (int j=linkWeightIdx0; j<linkWeightIdx0+linkParam.getValueCount(); j++) {
          val=getNumericAttrValue(j,i);
          if (!Double.isNaN(val)) {
            smData[i].transitWeights[j-linkWeightIdx0]=val;
          }
        }
    }
    return true;
  }
  /**
  * Transfers the state machine frequency distributions (contained in
  * StateMachineData format) to the records of the data table.
  */
  public boolean transferStateMachineDataToRecords() {
    if (smData==null || data==null || data.size()<1)
      return false;
    // Each entry is written to the record given by its own idx; entries whose idx is outside the
    // record range are skipped.
    for (int i=0; i<smData.length; i++)
      if (smData[i].idx>=0 && smData[i].idx<data.size())
        transferDataToRecord(smData[i],data.elementAt(smData[i].idx));
    return true;
  }

  /**
  * Creates a StateMachine on the basis of the description of the graph
  * topology (which must be specified in this container).
  */
  public StateMachine makeStateMachine() {
    if (topology==null || topology.nodes==null || topology.nodes.isEmpty() ||
        topology.links==null || topology.links.isEmpty())
      return null;
    StateMachine stm=new StateMachine();
    stm.topology=topology;
    // All aggregates start with this id; class aggregates later replace it with the class name.
    stm.id="active";
    // One entry per node and link, in topology order, so entry j matches the frequency column of
    // index j.
    stm.nodeData=new Vector<>(topology.nodes.size(),10);
    stm.linkData=new Vector<>(topology.links.size(),10);
    for (int i=0; i<topology.nodes.size(); i++) {
      WeightedObject n=new WeightedObject();
      n.id=topology.nodes.elementAt(i).id;
      stm.nodeData.addElement(n);
    }
    for (int i=0; i<topology.links.size(); i++) {
      WeightedObject n=new WeightedObject();
      n.id=topology.links.elementAt(i).id;
      stm.linkData.addElement(n);
    }
    return stm;
  }
  /**
  * Compares the two given sets of flags - are they the same or not, i.e. which
  * records in the container are active and which are not?
  */
  protected boolean sameFilter(boolean active1[], boolean active2[]) {
    // Null means "no filter applied". Two nulls match, while null and a non-null array do not.
    if (active1==null)
      return active2==null;
    if (active2==null || active2.length!=active1.length)
      return false;
    for (int i=0; i<active1.length; i++)
      if (active1[i]!=active2[i])
        return false;
    return true;
  }
  /**
  * Aggregates active state machines in the filter into a new state machine,
  * which is returned. This state machine aggregates the data of all active
  * state machines pooling together the state and transit counts. If nothing
  * has changed since the last aggregation, the previous aggregate is returned.
  * The new aggregate is also kept in aggrLast, together with the filter
  * descriptions and other information on aggregation.
  */
  public StateMachine aggregateActive(boolean dataChanged) {
    if (topology==null || topology.nodes==null || topology.nodes.isEmpty() ||
        topology.links==null || topology.links.isEmpty())
      return null;
    if (getParamCount()<2)
      return null;
    if (nodeFreqIdx0<0 && nodeWeightIdx0<0 && linkFreqIdx0<0 && linkWeightIdx0<0)
      return null;
    // smData is rebuilt from the records when the number of records changed. After this, smData[i]
    // matches record i and active[i].
    if (smData==null || smData.length!=data.size())
      if (!retrieveStateMachinesData())
        return null;
    ObjectFilter filter=getObjectFilter();
    filtered=filter!=null && filter.areObjectsFiltered();
    boolean active[]=null;
    // Without filtering, every record is active.
    numActive=getDataItemCount();
    if (filtered) {
      //the aggregate must only be computed over the active objects
      active=new boolean[getDataItemCount()];
      numActive=0;
      for (int i=0; i<getDataItemCount(); i++) {
        active[i]=filter.isActive(getObjectId(i));
        if (active[i])
          ++numActive;
      }
      // If the filter is on but every record passes, the table is treated as unfiltered. active
      // stays null, so it compares equal to an earlier unfiltered state in sameFilter.
      if (numActive==getDataItemCount()) {
        filtered=false; //there are actually no filtered items
        active=null;
      }
    }
    // Reuses the previous aggregate when the data are unchanged and the set of active records is
    // the same. Only the filter description is refreshed. propertyChange relies on aggrLast
    // staying the same object in this case, so it can tell that nothing was recomputed.
    if (!dataChanged && aggrLast!=null && aggrLast.aggrActive!=null &&
        sameFilter(active,prevActive))
    {
      //nothing new: just set (update) the filtering and return
      if (filtered)
        aggrLast.smFilterDescr=filter.describeFilter();
      else
        aggrLast.smFilterDescr=null;
      return aggrLast.aggrActive;
    }
    // aggrLast moves to aggrPrevious only when a new aggregate is really computed, so aggrPrevious
    // always holds the last different aggregation.
    prevActive=active;
    aggrPrevious=aggrLast;
    aggrLast=new StateMachineAggregates();
    aggrLast.time=System.currentTimeMillis();
    aggrLast.numActive=numActive;
    aggrLast.aggrActive=makeStateMachine();
    aggrLast.aggrActive.count=numActive;
    aggrLast.souDataFilterDescr=souDataFilterDescr;
    if (filtered)
      aggrLast.smFilterDescr=filter.describeFilter();
    else
      aggrLast.smFilterDescr=null;
    // With no active records, an aggregate with zero counts is returned. Relative frequencies and
    // average weights are not computed for it.
    if (numActive<1)
      return aggrLast.aggrActive;
    // This is only reached when smData has one entry per record, so active[i] and smData[i] refer
    // to the same record.
    for (int i=0; i<smData.length; i++)
      if (!filtered || active[i]) {
        for (int j=0; j<smData[i].stateFreq.length; j++) {
          double val=smData[i].stateFreq[j];
          // Percentages become absolute counts and are rounded for each machine before summing.
          // For example, 30% of 7 occurrences is 2.1, which adds 2. Without a sum-count column,
          // the percentage itself is added as a count.
          if (nodeOccurSumCountIdx>=0)
            //compute the absolute count from the sum count
            val=val*smData[i].sumStateOccur/100;
          aggrLast.aggrActive.nodeData.elementAt(j).count+=(int)Math.round(val);
          if (smData[i].stateWeights!=null) {
            val=smData[i].stateWeights[j];
            if (!Double.isNaN(val))
              aggrLast.aggrActive.nodeData.elementAt(j).addWeight(val);
          }
        }
        for (int j=0; j<smData[i].transitFreq.length; j++) {
          double val=smData[i].transitFreq[j];
          if (linkOccurSumCountIdx>=0)
            //compute the absolute count from the sum count
            val=val*smData[i].sumTransitOccur/100;
          aggrLast.aggrActive.linkData.elementAt(j).count+=(int)Math.round(val);
          if (smData[i].transitWeights!=null) {
            val=smData[i].transitWeights[j];
            if (!Double.isNaN(val))
              aggrLast.aggrActive.linkData.elementAt(j).addWeight(val);
          }
        }
      }
    // Relative frequencies and average weights are derived only after all active records have been
    // added.
    aggrLast.aggrActive.computeRelativeFrequencies();
    if (weightsToBeAveraged)
      aggrLast.aggrActive.computeAverageWeights();
    return aggrLast.aggrActive;
  }

  /**
  * To aggregate the selected and non-selected state machines. The aggregation
  * will account the filter (if objects are filtered out, they won't get into
  * the aggregates).
  * @param selIds - list of identifiers of selected objects
  * @return two aggregates (for the selected objects and for the non-selected).
  */
  public StateMachine[] aggregateSelected(Vector selIds) {
    if (selIds==null || selIds.isEmpty())
      return null;
    ObjectFilter filter=getObjectFilter();
    // Local variables hide the fields filtered and numActive. Selection aggregation therefore
    // never changes what isFiltered() and getNumActive() report.
    boolean filtered=filter!=null && filter.areObjectsFiltered();
    boolean active[]=null;
    int numActive=getDataItemCount();
    if (filtered) {
      //the aggregate must only be computed over the active objects
      active=new boolean[getDataItemCount()];
      numActive=0;
      for (int i=0; i<getDataItemCount(); i++) {
        active[i]=filter.isActive(getObjectId(i));
        if (active[i])
          ++numActive;
      }
      if (numActive==getDataItemCount()) {
        filtered=false; //there are actually no filtered items
        active=null;
      }
    }
    if (numActive==0)
      return null;
    boolean selected[]=new boolean[getDataItemCount()];
    int nSelected=0;
    for (int i=0; i<getDataItemCount(); i++) {
      // A record counts as selected only if it is active and its object id is in selIds.
      selected[i]=(!filtered || active[i]) && selIds.contains(getObjectId(i));
      if (selected[i])
        ++nSelected;
    }
    // Returns null when no active record is selected, even though the unselected aggregate could
    // be computed.
    if (nSelected<1)
      return null;
    StateMachine aggr[]=new StateMachine[2];
    aggr[0]=makeStateMachine();
    aggr[1]=makeStateMachine();
    for (int i=0; i<smData.length; i++)
      if (!filtered || active[i]) {
        // Index 0 gathers the selected records and index 1 the active but unselected ones. The
        // second aggregate may end up empty with count 0.
        StateMachine sMach=(selected[i])?aggr[0]:aggr[1];
        ++sMach.count;
        for (int j=0; j<smData[i].stateFreq.length; j++) {
          double val=smData[i].stateFreq[j];
          if (nodeOccurSumCountIdx>=0)
            //compute the absolute count from the sum count
            val=val*smData[i].sumStateOccur/100;
          sMach.nodeData.elementAt(j).count+=(int)Math.round(val);
          if (smData[i].stateWeights!=null) {
            val=smData[i].stateWeights[j];
            if (!Double.isNaN(val))
              sMach.nodeData.elementAt(j).addWeight(val);
          }
        }
        for (int j=0; j<smData[i].transitFreq.length; j++) {
          double val=smData[i].transitFreq[j];
          if (linkOccurSumCountIdx>=0)
            //compute the absolute count from the sum count
            val=val*smData[i].sumTransitOccur/100;
          sMach.linkData.elementAt(j).count+=(int)Math.round(val);
          if (smData[i].transitWeights!=null) {
            val=smData[i].transitWeights[j];
            if (!Double.isNaN(val))
              sMach.linkData.elementAt(j).addWeight(val);
          }
        }
      }
      for (int i=0; i<2; i++) {
        aggr[i].computeRelativeFrequencies();
        if (weightsToBeAveraged)
          aggr[i].computeAverageWeights();
      }
    return aggr;
  }
  /**
   * Aggregates the active state machines into new state machines, one per
   * class. The resulting aggregates are returned in a vector. This vector
   * contains state machines in the order of the class indices.
   * @param classifier -an instance of Classifier associating objects
   *   in this container with classes
   * @return the vector of newly computed aggregates or null
   */
  public Vector<StateMachine> aggregateByClasses(Classifier classifier) {
    if (classifier==null || classifier.getNClasses()<1 || topology==null ||
            topology.nodes==null || topology.nodes.isEmpty() ||
            topology.links==null || topology.links.isEmpty()) {
      if (aggrLast!=null)
        aggrLast.aggrClasses=null;
      return null;
    }
    if (getParamCount()<2) {
      if (aggrLast!=null)
        aggrLast.aggrClasses=null;
      return null;
    }
    if (nodeFreqIdx0<0 && nodeWeightIdx0<0 && linkFreqIdx0<0 && linkWeightIdx0<0) {
      if (aggrLast!=null)
        aggrLast.aggrClasses=null;
      return null;
    }
    if (smData==null || smData.length!=data.size())
      if (!retrieveStateMachinesData())
        return null;
    // There are three cases. With no aggregates yet, a new set is made with an empty aggregate for
    // the active records. If class aggregates already exist, a new set is made that takes over the
    // active aggregate and descriptions, and the old set becomes aggrPrevious. Otherwise class
    // aggregates are added to the current set.
    if (aggrLast==null) {
      aggrLast=new StateMachineAggregates();
      aggrLast.souDataFilterDescr=souDataFilterDescr;
      if (getFilterManager()!=null)
        aggrLast.smFilterDescr=getFilterManager().getFilterDescription(setId);
      aggrLast.aggrActive=makeStateMachine();
    }
    else
    if (aggrLast.aggrClasses!=null) {
      aggrPrevious=aggrLast;
      aggrLast=new StateMachineAggregates();
      aggrLast.smFilterDescr=aggrPrevious.smFilterDescr;
      aggrLast.souDataFilterDescr=aggrPrevious.souDataFilterDescr;
      aggrLast.title=aggrPrevious.title;
      // The field numActive here still holds the value from the previous aggregation; it is
      // recounted below only in the field, not in this set.
      aggrLast.numActive=numActive;
      aggrLast.aggrActive=aggrPrevious.aggrActive;
    }
    aggrLast.time=System.currentTimeMillis();

    int nClasses=classifier.getNClasses();
    aggrLast.aggrClasses=new Vector<>(nClasses,10);
    for (int i=0; i<nClasses; i++) {
      StateMachine stm=makeStateMachine();
      stm.id=classifier.getClassName(i);
      stm.color=classifier.getClassColor(i);
      aggrLast.aggrClasses.addElement(stm);
    }
    ObjectFilter filter=getObjectFilter();
    filtered=filter!=null && filter.areObjectsFiltered();
    // -1 marks a record removed by the filter. A record whose class index is negative is also
    // skipped below, but it still counts as active.
    int activeClassIdx[]=new int[getDataItemCount()];
    numActive=0;
    for (int i=0; i<getDataItemCount(); i++)
      if (filtered && !filter.isActive(getObjectId(i)))
        activeClassIdx[i]=-1;
      else {
        activeClassIdx[i]=classifier.getObjectClass(getObjectId(i));
        ++numActive;
      }
    // The field is reset when the filter removes nothing, matching aggregateActive.
    if (numActive==getDataItemCount())
      filtered=false; //there are actually no filtered items
    // With no active records, the class aggregates are returned with zero counts and without
    // relative frequencies.
    if (numActive<1)
      return aggrLast.aggrClasses;
    for (int i=0; i<smData.length; i++)
      if (activeClassIdx[i]>=0) {
        // The class index from the classifier is used directly as an index into aggrClasses, so it
        // must be below getNClasses().
        StateMachine stm=aggrLast.aggrClasses.elementAt(activeClassIdx[i]);
        ++stm.count;
        for (int j=0; j<smData[i].stateFreq.length; j++) {
          double val=smData[i].stateFreq[j];
          if (nodeOccurSumCountIdx>=0)
            //compute the absolute count from the sum count
            val=val*smData[i].sumStateOccur/100;
          stm.nodeData.elementAt(j).count+=(int)Math.round(val);
          if (smData[i].stateWeights!=null) {
            val=smData[i].stateWeights[j];
            if (!Double.isNaN(val))
              stm.nodeData.elementAt(j).addWeight(val);
          }
        }
        for (int j=0; j<smData[i].transitFreq.length; j++) {
          double val=smData[i].transitFreq[j];
          if (linkOccurSumCountIdx>=0)
            //compute the absolute count from the sum count
            val=val*smData[i].sumTransitOccur/100;
          stm.linkData.elementAt(j).count+=(int)Math.round(val);
          if (smData[i].transitWeights!=null) {
            val=smData[i].transitWeights[j];
            if (!Double.isNaN(val))
              stm.linkData.elementAt(j).addWeight(val);
          }
        }
      }
      for (int i=0; i<aggrLast.aggrClasses.size(); i++) {
        aggrLast.aggrClasses.elementAt(i).computeRelativeFrequencies();
        if (weightsToBeAveraged)
          aggrLast.aggrClasses.elementAt(i).computeAverageWeights();
      }
    return aggrLast.aggrClasses;
  }
  /**
  * Returns the latest set of state machines aggregated by classes, if any,
  * or null.
  */
  public Vector<StateMachine> getAggregatesForClasses() {
    if (aggrLast==null)
      return null;
    return aggrLast.aggrClasses;
  }
  /**
  * Returns the latest aggregate computed for the class with the given index,
  * if any, or null.
  */
  public StateMachine getAggregateForClass(int classIdx) {
    if (aggrLast==null)
      return null;
    // An index outside the current class aggregates gives null rather than an exception.
    if (aggrLast.aggrClasses==null || classIdx<0 || classIdx>=aggrLast.aggrClasses.size())
      return null;
    return aggrLast.aggrClasses.elementAt(classIdx);
  }
  /**
  * Reports the time of the last aggregation. The time is in the units used by
  * Java, i.e. milliseconds passed since "epoch".
  */
  public long getLastAggregationTime() {
    if (aggrLast!=null)
      return aggrLast.time;
    // -1 means no aggregation has taken place yet.
    return -1;
  }
  /**
  * Reports the time of the previous aggregation. The time is in the units used by
  * Java, i.e. milliseconds passed since "epoch".
  */
  public long getPreviousAggregationTime() {
    if (aggrPrevious!=null)
      return aggrPrevious.time;
    return -1;
  }
  /**
   * Reports if the table is currently filtered.
   */
  public boolean isFiltered() {
    return filtered;
  }
  /**
   * Returns the number of active objects (i.e., the size of the aggregated object set)
   */
  public int getNumActive() { return numActive; }
  /**
  * Returns the aggregate computed for the active objects when the filter changed,
  * if any, or null.
  */
  public StateMachine getAggregatesForActive() {
    if (aggrLast==null)
      return null;
    return aggrLast.aggrActive;
  }
  /**
   * Returns the aggregates computed during the last aggregation.
   * This may be an aggregation of active objects with or without
   * aggregates for classes.
   */
  public StateMachineAggregates getLastAggregates() { return aggrLast; }
  /**
   * Returns the aggregates computed during the previous aggregation.
   */
  public StateMachineAggregates getPreviousAggregates() { return aggrPrevious; }

  /**
   * To check if it is possible to convert the given table into a
   * StateMachinesContainer. Looks at the data source of the table, if available.
   * For this purpose requires descriptors of type StateMachinesDescriptor in the
   * data source. If there is no data source, converting is not possible.
   */
  public static boolean canTransformTable(DataTable table) {
    if (table==null)
      return false;
    DataSourceSpec dss=table.getDataSource();
    if (dss==null || dss.descriptors==null)
      return false;
    for (int i=0; i<dss.descriptors.size(); i++)
      if (dss.descriptors.elementAt(i) instanceof StateMachinesDescriptor)
        return true;
    return false;
  }
  /**
   * Creates an instance of StateMachinesContainer on the basis of the given
   * DataTable (table). The attributes, parameters and the data records from
   * the table are transferred to the newly created container. <br/>
   * Returns the created container or null.
   */
  public static StateMachinesContainer transformTable(DataTable table) {
    // table must not be null here; canTransformTable checks that first.
    DataSourceSpec dss=table.getDataSource();
    if (dss==null || dss.descriptors==null)
      return null;
    StateMachinesDescriptor smd=null;
    for (int i=0; i<dss.descriptors.size() && smd==null; i++)
      if (dss.descriptors.elementAt(i) instanceof StateMachinesDescriptor)
        smd=(StateMachinesDescriptor)dss.descriptors.elementAt(i);
    if (smd==null || smd.stateParamName==null || smd.transitParamName==null)
      return null;
    // Data are loaded on demand; the table is rejected if it still has no data afterwards.
    if (!table.hasData())
      table.loadData();
    if (!table.hasData())
      return null;
    if (table.getParamCount()<2)
      return null;
    Parameter nodeParam=table.getParameter(smd.stateParamName);
    if (nodeParam==null || nodeParam.getValueCount()<1)
      return null;
    Parameter linkParam=table.getParameter(smd.transitParamName);
    if (linkParam==null || linkParam.getValueCount()<1)
      return null;

    //construct the topology
    Topology topology=new Topology();
    for (int i=0; i<nodeParam.getValueCount(); i++)
      topology.addNode(nodeParam.getValue(i).toString());
    for (int i=0; i<linkParam.getValueCount(); i++) {
      String linkId=linkParam.getValue(i).toString();
      // Link labels are parsed as "from -> to". The id after the arrow starts two characters past
      // '>', so the one character right after '>' is always dropped. For "A -> B", idx is 3, id1
      // is "A -" and id2 is "B".
      int idx=linkId.indexOf(">");
      if (idx>=0) {
        String id1=linkId.substring(0,idx).trim();
        String id2=linkId.substring(idx+2).trim();
        // Removes the trailing dash of the arrow from the source id, e.g. "A -" becomes "A". Links
        // whose label has no '>' are skipped and do not enter the topology.
        if (id1.endsWith("-")) {
          int ii=id1.lastIndexOf("-");
          id1=id1.substring(0,ii).trim();
        }
        topology.addLink(id1,id2);
      }
    }
    // A topology without links (e.g. no label with '>') is rejected.
    if (topology.nodes==null || topology.nodes.isEmpty())
      return null;
    if (topology.links==null || topology.links.isEmpty())
      return null;
    //create the container
    StateMachinesContainer smContainer=new StateMachinesContainer();
    smContainer.setContainerIdentifier(table.getContainerIdentifier());
    // This is called while the new container has no filter manager yet (it is assigned further
    // down). So no filter listener is registered and no aggregation is run here.
    smContainer.setEntitySetIdentifier(table.getEntitySetIdentifier());
    smContainer.setDataSource(dss);
    //the structure - copy from the existing table
    smContainer.attrList=table.attrList;
    smContainer.data=table.data;
    smContainer.params=table.params;
    smContainer.objIndex=table.objIndex;
    smContainer.mayUseIndex=table.mayUseIndex;
    smContainer.filterManager=table.filterManager;
    smContainer.hasTemporalParamInfo=table.hasTemporalParamInfo;
    smContainer.timeReferenced=table.timeReferenced;
    smContainer.firstTime=table.firstTime;
    smContainer.lastTime=table.lastTime;

    smContainer.topology=topology;
    // The averaging flag comes from the descriptor, so values read from the table are treated as
    // the stored weights were made.
    smContainer.setWeightsToBeAveraged(smd.weightsToBeAveraged);

    smContainer.objRefIdx=table.findAttrByName(smd.objIdColumnName);
    smContainer.timeRefIdx=table.findAttrByName(smd.timeColumnName);
    smContainer.nodeOccurSumCountIdx=table.findAttrByName(smd.stateOccurSumCountAttrName);
    smContainer.linkOccurSumCountIdx=table.findAttrByName(smd.transitOccurSumCountAttrName);
    //find the indices of the first attributes for frequencies and weights
    Attribute lastParent=null;
    // Finds the first column of each parent attribute group. A column is skipped while its parent
    // equals the previous one, so this assumes all children of one parent lie next to each other.
    // The first child must stand for node or link index 0.
    for (int i=0; i<smContainer.attrList.size(); i++) {
      Attribute at=smContainer.attrList.elementAt(i).getParent();
      if (at==null || at.equals(lastParent))
        continue;
      lastParent=at;
      if (smContainer.nodeFreqIdx0<0 && smd.stateFrequencyAttrName!=null &&
          smd.stateFrequencyAttrName.equalsIgnoreCase(at.getName()))
        smContainer.nodeFreqIdx0=i;
      if (smContainer.nodeWeightIdx0<0 && smd.stateWeightAttrName!=null &&
          smd.stateWeightAttrName.equalsIgnoreCase(at.getName()))
        smContainer.nodeWeightIdx0=i;
      if (smContainer.linkFreqIdx0<0 && smd.transitFrequencyAttrName!=null &&
          smd.transitFrequencyAttrName.equalsIgnoreCase(at.getName()))
        smContainer.linkFreqIdx0=i;
      if (smContainer.linkWeightIdx0<0 && smd.transitWeightAttrName!=null &&
          smd.transitWeightAttrName.equalsIgnoreCase(at.getName()))
        smContainer.linkWeightIdx0=i;
    }
    // Fills the topology counts and weights and rebuilds smData from the shared records. The
    // result is not checked, so the container is returned even when nothing could be aggregated.
    smContainer.aggregateToTopology();
    return smContainer;
  }
  /**
   * Stores the given set of data aggregates.
   */
  public void storeAggregates(StateMachineAggregates smag) {
    if (smag==null || smag.aggrActive==null)
      return;
    if (storedAggregates==null)
      storedAggregates=new Vector<>(50,50);
    // The same set or several sets with the same time may be stored; nothing is replaced.
    storedAggregates.addElement(smag);
  }
  /**
   * Checks whether there is a stored set of aggregates
   * for the given moment of time
   */
  public boolean hasStoredAggregate(long time) {
    if (storedAggregates==null)
      return false;
    for (int i=0; i<storedAggregates.size(); i++)
      if (storedAggregates.elementAt(i).time==time)
        return true;
    return false;
  }
  /**
   * Checks whether there are stored sets of aggregates.
   */
  public boolean hasStoredAggregates() {
    return storedAggregates!=null && storedAggregates.size()>0;
  }
  /**
   * Returns the number of stored sets of aggregates.
   */
  public int getNStoredAggregates() {
    if (storedAggregates==null)
      return 0;
    return storedAggregates.size();
  }
  /**
   * Returns the vector of stored data aggregates if stored,
   * otherwise returns null.
   */
  public Vector<StateMachineAggregates> getStoredAggregates() {
    return storedAggregates;
  }
  /**
   * Returns a stored set of aggregates for the given index
   * (in the order of storing), or null if there is no such index.
   */
  public StateMachineAggregates getStoredAggregate(int idx) {
    if (idx<0 || storedAggregates==null || idx>=storedAggregates.size())
      return null;
    return storedAggregates.elementAt(idx);
  }
}
