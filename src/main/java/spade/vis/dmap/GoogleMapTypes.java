/*
 * Declares only the constant NotGoogle, so no other kind can be chosen.
 */
package spade.vis.dmap;

/**
* The kind of a Google map tile source, or NotGoogle.
*/
public enum GoogleMapTypes {
  NotGoogle
}
