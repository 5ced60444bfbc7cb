/*
 * Only a public field; callers create and fill the Vector, which stays null until assigned.
 */
package spade.vis.dmap;

import java.util.Vector;

/**
* The summary points of a moving object stored at earlier moments; the most
* recent one is at index 0 (null where there was no point).
*/
public class SpecialPoints {
  public Vector prevPoints=null;
}
