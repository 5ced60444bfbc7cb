package melanie.som.jsompak;

/**
 * Enum for representing the possible types of neighborhood functions for
 * SOM training. Required for SOMPak library function calls.
 * 
 *
 */
public enum Neigh {
	/**
	 * The ordinals are stored in JSomPakStruct.neigh, so keep this order.
	 */
	NEIGH_UNKNOWN, NEIGH_BUBBLE, NEIGH_GAUSSIAN,
}
