/*
 * Builds an EdgeMode from an empty index list and -1, and its hit test answers false for every
 * point.
 */
package gui.canvas.components;

import java.util.ArrayList;

/**
 * The edge box for a band without objects: it paints nothing and is never hit.
 */
public class EdgeModeEmpty extends EdgeMode {

	private static final long serialVersionUID = 1L;

	public EdgeModeEmpty() {
		super(new ArrayList<Integer>(), -1);
	}

	@Override
	public boolean isIn(int x, int y) {
		return false;
	}
}
