package spade.lib.util;

import java.util.Vector;

/**
* Aggregates of state machines: over the active ones and by classes.
*/
public class StateMachineAggregates {
  public StateMachine aggrActive=null;
  public Vector<StateMachine> aggrClasses=null;
  public int numActive=0;
  public long time=0;
  public String title=null, smFilterDescr=null, souDataFilterDescr=null;

  public StateMachineAggregates getCopy() {
    StateMachineAggregates a=new StateMachineAggregates();
    a.aggrActive=aggrActive;
    a.aggrClasses=(aggrClasses==null)?null:new Vector<>(aggrClasses);
    a.numActive=numActive; a.time=time; a.title=title;
    a.smFilterDescr=smFilterDescr; a.souDataFilterDescr=souDataFilterDescr;
    return a;
  }

  public String getFilterDescription() {
    if (smFilterDescr==null) return souDataFilterDescr;
    if (souDataFilterDescr==null) return smFilterDescr;
    return smFilterDescr+"; "+souDataFilterDescr;
  }
}
