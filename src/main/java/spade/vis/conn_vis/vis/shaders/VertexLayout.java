package spade.vis.conn_vis.vis.shaders;

/**
 * Static tables mapping attribute locations to names and component counts.
 */
public final class VertexLayout {
	/**
	 * This vertex layout is described by {@link #ATTRIBUTE_NAMES} and
	 * {@link #ATTRIBUTE_COMPONENTS} combined.
	 *
	 * Currently it holds the following attributes:
	 * <ul>
	 * <li>Position(4): The position of the vertex.</li>
	 * <li>Tangent(4)</li>
	 * <li>Normal(4)</li>
	 * <li>Color(4)</li>
	 * <li>gl_SecondaryColor(4): This is not used.</li>
	 * <li>gl_FogCoord(1): This is not used.</li>
	 * <li>Weight(1)</li>
	 * <li>IdColor(4)</li>
	 * <li>gl_MultiTexCoord0(4): This is not used.</li>
	 * <li>gl_MultiTexCoord1(4)</li>
	 * <li>gl_MultiTexCoord2(4)</li>
	 * <li>gl_MultiTexCoord3(4)</li>
	 * <li>gl_MultiTexCoord4(4)</li>
	 * <li>gl_MultiTexCoord5(4)</li>
	 * <li>gl_MultiTexCoord6(4)</li>
	 * <li>gl_MultiTexCoord7(4)</li>
	 * </ul>
	 */
	public static final int POSITION_LOCATION = 0;
	/**
	 * Each location is an index into ATTRIBUTE_NAMES and ATTRIBUTE_COMPONENTS and must match the
	 * entry there.
	 */
	public static final int TANGENT_LOCATION = 1;
	public static final int NORMAL_LOCATION = 2;
	public static final int ID_COLOR_LOCATION = 7;
	public static final int COLOR_LOCATION = 3;
	public static final int WEIGHT_LOCATION = 6;

	/**
	 * The array index is the attribute location. This array and ATTRIBUTE_COMPONENTS must keep the
	 * same length and order.
	 */
	private static final String[] ATTRIBUTE_NAMES = {
		"Position",					// 0
		"Tangent",					// 1
		"Normal",					// 2
		"Color",					// 3
		"gl_SecondaryColor",		// 4
		"gl_FogCoord",				// 5
		"Weight",					// 6
		"IdColor",					// 7

		"gl_MultiTexCoord0",		// 8
		"gl_MultiTexCoord1",		// 9
		"gl_MultiTexCoord2",		// 10
		"gl_MultiTexCoord3",		// 11
		"gl_MultiTexCoord4",		// 12
		"gl_MultiTexCoord5",		// 13
		"gl_MultiTexCoord6",		// 14
		"gl_MultiTexCoord7"			// 15
	};

	// number of components per attribute location
	private static final int[] ATTRIBUTE_COMPONENTS = {
		4,	// Position
		4,	// Tangent
		4,	// Normal
		4,	// Color
		4,	// gl_SecondaryColor
		1,	// gl_FogCoord
		1,	// Weight
		4,	// IdColor

		4,	// gl_MultiTexCoord0
		4,	// gl_MultiTexCoord1
		4,	// gl_MultiTexCoord2
		4,	// gl_MultiTexCoord3
		4,	// gl_MultiTexCoord4
		4,	// gl_MultiTexCoord5
		4,	// gl_MultiTexCoord6
		4	// gl_MultiTexCoord7
	};

	/**
	 * Returns a new array on each call. The order lists normal before tangent, unlike location
	 * order. Locations 4, 5 and 8-15 are excluded.
	 */
	public static int[] activeAttributeLocations() {
		return new int[] {
			POSITION_LOCATION,
			NORMAL_LOCATION,
			TANGENT_LOCATION,
			COLOR_LOCATION,
			ID_COLOR_LOCATION,
			WEIGHT_LOCATION
		};
	}

	/**
	 * Returns null for a location outside 0-15.
	 */
	public static String attributeNameFor(int location) {
		if (location >= 0 && location < ATTRIBUTE_NAMES.length) {
			return ATTRIBUTE_NAMES[location];
		}
		return null;
	}

	/**
	 * Returns -1 for a location outside 0-15.
	 */
	public static int attributeComponentsIn(int location) {
		if (location >= 0 && location < ATTRIBUTE_COMPONENTS.length) {
			return ATTRIBUTE_COMPONENTS[location];
		}
		return -1;
	}
}
