package spade.vis.conn_vis.math;

/**
 * Denotes the scoring conversion options
 *
 */
public enum ScoreType {
	/**
	 * Declaration order fixes ordinal() and values(), so reordering changes both.
	 */
	Value,
	Log,
	Order,
	Zscore;
}
