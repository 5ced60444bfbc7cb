/*
 * Keeps two vectors of equal length, current and destination, which subclasses bring together in
 * update until they differ by less than epsilon; callers may set either vector and read both back.
 */
package ctvt.anim;

/**
 * Base class of animators that move a current vector toward a destination vector, one
 * {@link #update()} at a time. A new animator is in equilibrium, with current = destination = 0.
 */
public abstract class Animator {

	/**
	 * The default threshold below which an animation counts as settled.
	 */
	private static final float EPSILON = 0.01f;

	protected final int size;
	protected final float[] current;
	protected final float[] destination;
	/**
	 * Starts true because both vectors begin as zeros.
	 */
	protected boolean equilibrium = true;
	private final float epsilon;

	public Animator(int size) {
		this(size, EPSILON);
	}

	public Animator(int size, float epsilon) {
		this.size = size;
		this.epsilon = epsilon;
		this.current = new float[size];
		this.destination = new float[size];
	}

	public float getEpsilon() {
		return epsilon;
	}

	public void setCurrent(float... current) {
		// Exactly size values are copied: a shorter argument throws
		// ArrayIndexOutOfBoundsException, and extra values are ignored.
		System.arraycopy(current, 0, this.current, 0, size);
	}

	public void setDestination(float... destination) {
		System.arraycopy(destination, 0, this.destination, 0, size);
	}

	public float[] getCurrent() {
		// The internal array itself is returned, so writing into it changes the animation state.
		return current;
	}

	public float[] getDestination() {
		return destination;
	}

	/**
	 * Restarts the animation toward the destination.
	 */
	public abstract void reset();

	/**
	 * Advances the animation by one step.
	 * @return true while still moving
	 */
	public abstract boolean update();
}
