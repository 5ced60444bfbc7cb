/*
 * Three link choices: InLinks, OutLinks or Both.
 */
package spade.vis.conn_vis.vis;

public enum LinkMode {
  InLinks, OutLinks, Both
}
