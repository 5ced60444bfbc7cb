/*
 * Declares OSM as its only constant, so every query uses that scheme.
 */
package spade.vis.dmap;

/**
* How tile URLs are formed: OSM style {prefix}/{zoom}/{x}/{y}{suffix}.
*/
public enum TileQueryFormat {
  OSM
}
