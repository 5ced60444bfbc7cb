package melanie.som.jsompak;

/**
 * Enum for representing the possible SOM topologies, whose contents correspond
 * to the arguments for the <code>topol</code> parameter you pass along to the
 * SOMPak library. Required for SOMPak library function calls.
 *
 */
public enum Topol {
	/**
	 * The ordinals are stored in JSomPakStruct.topol, so keep this order.
	 */
	TOPOL_UNKNOWN, TOPOL_DATA, TOPOL_LVQ, TOPOL_HEXA, TOPOL_RECT
}
