/*
 * Implementations keep an eye position and three angles; the direction and up vector are derived
 * from the angles, and the store arguments let callers reuse arrays. Orbiting follows the order
 * beginOrbit, then orbit calls, then endOrbit.
 */
package ctvt.camera;

/**
 * A z-up camera given by its eye position and yaw, pitch and roll in degrees. Yaw 0 and pitch 0
 * look along +y; positive yaw turns left (counter-clockwise seen from above), pitch -90 looks
 * straight down.
 */
public interface Camera {

	/**
	 * Advances any animation.
	 * @return true while the camera is still moving
	 */
	boolean update();

	/** The eye position (into store, or a new array if store is null). */
	float[] getPosition(float[] store);

	/** The unit view direction. */
	float[] getDirection(float[] store);

	/** The unit up vector, perpendicular to the view direction. */
	float[] getUpVector(float[] store);

	float getYaw();

	float getPitch();

	float getRoll();

	/**
	 * The angle setters take degrees and change only the stored angle, not the position.
	 */
	void setYaw(float yaw);

	void setPitch(float pitch);

	void setRoll(float roll);

	void setPosition(float x, float y, float z);

	/**
	 * The array must hold at least three values; the first three are used.
	 */
	void setPosition(float[] position);

	/** Translates the eye in world space. */
	void move(float dx, float dy, float dz);

	/** Turns the view left by deg degrees. */
	void yaw(float deg);

	/** Tilts the view up by deg degrees, within [-90, 90]. */
	void pitch(float deg);

	/** Starts orbiting around the given point. */
	void beginOrbit(float x, float y, float z);

	/** Orbits around the point given to beginOrbit by a mouse movement of (dx, dy) pixels. */
	void orbit(float dx, float dy);

	void endOrbit();

	/** Takes over the state of the other camera. */
	void set(Camera other);
}
