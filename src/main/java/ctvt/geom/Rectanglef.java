/*
 * pos and size are final but mutable vectors, so the rectangle is changed through them; max x is
 * pos.x plus size.x.
 */
package ctvt.geom;

import javax.vecmath.Vector2f;

/**
 * An axis-aligned rectangle given by its position (lower corner) and size.
 */
public class Rectanglef {

	public final Vector2f pos = new Vector2f();
	public final Vector2f size = new Vector2f();

	public float getMinX() {
		return pos.x;
	}

	public float getMaxX() {
		return pos.x + size.x;
	}
}
