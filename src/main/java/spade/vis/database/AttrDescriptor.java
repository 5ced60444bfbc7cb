/*
 * Pairs one top-level attribute with the chosen values of its parameters and the child columns
 * that match them; getName gives the attribute's name, or null when there is no attribute.
 */
package spade.vis.database;

import java.util.Vector;

/**
* Describes a choice of columns: a top-level attribute, the selected values
* of its parameters (parVals[i] for the i-th parameter) and the child columns
* that correspond to these values.
*/
public class AttrDescriptor {
  public Attribute attr=null;
  public Vector parVals[]=null;
  public Vector<Attribute> children=null;

  public String getName() { return (attr==null)?null:attr.getName(); }
}
