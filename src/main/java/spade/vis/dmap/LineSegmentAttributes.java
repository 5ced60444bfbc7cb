/*
 * Only a public field, null until assigned; callers create and fill the array.
 */
package spade.vis.dmap;

/**
* Flags of the positions (segments) of a moving object: which of them are
* currently taken into account (active).
*/
public class LineSegmentAttributes {
  public boolean active[]=null;
}
