/*
 * Keeps a set of EventGroups that act as one union: every member carries the union's uId, and one
 * member, the priority group, stands for the whole union. The first group added becomes the
 * priority group and stays so until it is removed. After that, getPriorityGroup recomputes it
 * lazily by scanning for the earliest start time. getCentre combines the members' centres into one
 * point.
 */
package spade.analysis.tools.events;

import java.util.Vector;

/**
* Groups of events joined because they have enough common events. The priority group (the
* first one) stands for the union.
*/
public class EventGroupUnion {
  /**
   * -1 until setUnionId is called; addGroup copies the current value into each group it receives.
   */
  public int uId=-1;
  public Vector groups=null;
  protected EventGroup priorityGroup=null;

  public void setUnionId(int uId) {
    this.uId=uId;
    if (groups!=null)
      for (int i=0; i<groups.size(); i++)
        ((EventGroup)groups.elementAt(i)).uId=uId;
  }

  /**
   * Ignores null. A group already in the list is not added twice but still gets the union's uId. A
   * group becomes the priority group only if the slot is empty, whatever its start time.
   */
  public void addGroup(EventGroup gr) {
    if (gr==null) return;
    if (groups==null) groups=new Vector(10,10);
    if (!groups.contains(gr)) groups.addElement(gr);
    gr.uId=uId;
    if (priorityGroup==null) priorityGroup=gr;
  }

  public void removeGroup(EventGroup gr) {
    if (gr==null || groups==null) return;
    groups.removeElement(gr);
    // The removed group loses its union id. If it was the priority group, the slot is cleared so
    // the next getPriorityGroup call rescans the remaining groups.
    gr.uId=-1;
    if (gr.equals(priorityGroup)) priorityGroup=null;
  }

  public int getGroupCount() { return (groups==null)?0:groups.size(); }

  /** the earliest group (the one with the most current events among equally early ones) */
  public void findPriorityGroup() {
    priorityGroup=null;
    for (int i=0; i<getGroupCount(); i++) {
      EventGroup gr=(EventGroup)groups.elementAt(i);
      if (priorityGroup==null) { priorityGroup=gr; continue; }
      // Ties in start time go to the group with more current events: two groups starting together
      // with 4 and 7 events give the one with 7. With equal times and counts, the one earlier in
      // the list stays.
      int c=gr.tStart.compareTo(priorityGroup.tStart);
      if (c<0 || (c==0 && gr.getCurrentEventCount()>priorityGroup.getCurrentEventCount()))
        priorityGroup=gr;
    }
  }

  public EventGroup getPriorityGroup() {
    if (priorityGroup==null) findPriorityGroup();
    return priorityGroup;
  }

  /** the centre of the union: the centres of its groups weighted by their current events */
  public double[] getCentre() {
    double sx=0, sy=0, n=0;
    for (int i=0; i<getGroupCount(); i++) {
      EventGroup gr=(EventGroup)groups.elementAt(i);
      int k=gr.getCurrentEventCount();
      // Groups with no current events or no centre are skipped. For example, (0,0) with 1 event
      // and (4,0) with 3 events give (3,0). The result is null when no group contributes.
      if (k<1 || Double.isNaN(gr.cx)) continue;
      sx+=gr.cx*k; sy+=gr.cy*k; n+=k;
    }
    return (n>0)?new double[]{sx/n,sy/n}:null;
  }
}
