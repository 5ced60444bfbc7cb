/*
 * Three link shapes; generateIndexEntries treats Curve and Band alike.
 */
package spade.vis.conn_vis.vis;

public enum LinkType {
  Curve, Band, Straight
}
