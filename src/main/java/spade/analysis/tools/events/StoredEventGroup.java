/*
 * Keeps an expired group's identifiers, events and sequence of states as plain public fields.
 */
package spade.analysis.tools.events;

import java.util.Vector;

/**
* A group of events that has expired (all its events aged) and is kept for later analysis.
*/
public class StoredEventGroup {
  public int gId=-1, grIdx=-1, nDistinctSources=0;
  public Vector events=null, states=null;
}
