/*
 * Stores the position and angles in fields and applies setters, moves and orbits to them directly;
 * update never animates. Static helpers derive the view direction and up vector from the angles
 * and are shared with AnimatedCamera, which passes them its animated values.
 */
package ctvt.camera;

/**
 * A camera that takes every change at once.
 */
public class DefaultCamera implements Camera {

	/** Degrees of turn per pixel of orbit movement. */
	private static final float ORBIT_DEGREES_PER_PIXEL = 0.3f;

	protected final float[] position = new float[3];
	protected float yaw, pitch, roll;
	private final float[] orbitCenter = new float[3];
	/**
	 * Set by beginOrbit and cleared by endOrbit; orbit does nothing while this is false.
	 */
	private boolean orbiting = false;

	public boolean update() {
		return false;
	}

	public float[] getPosition(float[] store) {
		return position(position, store);
	}

	public float[] getDirection(float[] store) {
		return direction(yaw, pitch, store);
	}

	public float[] getUpVector(float[] store) {
		return upVector(yaw, pitch, roll, store);
	}

	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setRoll(float roll) {
		this.roll = roll;
	}

	public void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	public void setPosition(float[] p) {
		setPosition(p[0], p[1], p[2]);
	}

	public void move(float dx, float dy, float dz) {
		position[0] += dx;
		position[1] += dy;
		position[2] += dz;
	}

	public void yaw(float deg) {
		yaw += deg;
	}

	public void pitch(float deg) {
		// Only pitch() and orbit clamp; setPitch stores any value.
		pitch = clampPitch(pitch + deg);
	}

	public void beginOrbit(float x, float y, float z) {
		orbitCenter[0] = x;
		orbitCenter[1] = y;
		orbitCenter[2] = z;
		orbiting = true;
	}

	/**
	 * Turns the eye around the orbit center about the z axis (dx) and about the camera's right
	 * axis (dy), turning the view by the same angles, so the center stays where it is on screen.
	 */
	public void orbit(float dx, float dy) {
		if (!orbiting) return;
		float a = dx * ORBIT_DEGREES_PER_PIXEL;
		// b is the pitch change that stays within [-90, 90]: at pitch 85 with dy 50, 85+15 clamps
		// to 90, so b is 5.
		float b = clampPitch(pitch + dy * ORBIT_DEGREES_PER_PIXEL) - pitch;
		float[] v = { position[0] - orbitCenter[0], position[1] - orbitCenter[1], position[2] - orbitCenter[2] };
		// about the right axis first, while yaw is still the old one
		double yr = Math.toRadians(yaw), br = Math.toRadians(b);
		float rx = (float)Math.cos(yr), ry = (float)Math.sin(yr);
		float dot = rx*v[0] + ry*v[1];
		// The eye offset turns by b about the right axis r = (cos yaw, sin yaw, 0) using
		// Rodrigues' formula: v cos b + (r x v) sin b + r (r.v)(1 - cos b).
		float cx = ry*v[2], cy = -rx*v[2], cz = rx*v[1] - ry*v[0];	// right x v
		float cb = (float)Math.cos(br), sb = (float)Math.sin(br);
		float[] w = {
				v[0]*cb + cx*sb + rx*dot*(1-cb),
				v[1]*cb + cy*sb + ry*dot*(1-cb),
				v[2]*cb + cz*sb };
		// then about the z axis
		double ar = Math.toRadians(a);
		float ca = (float)Math.cos(ar), sa = (float)Math.sin(ar);
		// Rotating the offset about z by a keeps its height; dx 10 gives a turn of 3 degrees.
		setPosition(orbitCenter[0] + w[0]*ca - w[1]*sa, orbitCenter[1] + w[0]*sa + w[1]*ca, orbitCenter[2] + w[2]);
		setYaw(yaw + a);
		// pitch + b equals the clamped value, so no clamp is needed here.
		setPitch(pitch + b);
	}

	public void endOrbit() {
		orbiting = false;
	}

	public void set(Camera other) {
		// The other camera's getters are used, so an AnimatedCamera passes on its shown state.
		setPosition(other.getPosition(null));
		setYaw(other.getYaw());
		setPitch(other.getPitch());
		setRoll(other.getRoll());
	}

	static float clampPitch(float pitch) {
		return Math.max(-90, Math.min(90, pitch));
	}

	/**
	 * Each helper writes into store, or into a new three-element array when store is null, and
	 * returns it.
	 */
	static float[] position(float[] position, float[] store) {
		if (store == null) store = new float[3];
		System.arraycopy(position, 0, store, 0, 3);
		return store;
	}

	static float[] direction(float yaw, float pitch, float[] store) {
		if (store == null) store = new float[3];
		double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
		// Yaw 0 with pitch 0 gives (0, 1, 0); yaw 90 gives (-1, 0, 0); pitch -90 gives (0, 0, -1).
		store[0] = (float)(-Math.sin(y) * Math.cos(p));
		store[1] = (float)(Math.cos(y) * Math.cos(p));
		store[2] = (float)Math.sin(p);
		return store;
	}

	static float[] upVector(float yaw, float pitch, float roll, float[] store) {
		if (store == null) store = new float[3];
		double y = Math.toRadians(yaw), p = Math.toRadians(pitch), r = Math.toRadians(roll);
		// up without roll is right x direction; roll turns it toward the right vector
		double ux = Math.sin(y) * Math.sin(p), uy = -Math.cos(y) * Math.sin(p), uz = Math.cos(p);
		double rx = Math.cos(y), ry = Math.sin(y);
		// At yaw 0 and pitch 0, roll 0 gives (0, 0, 1) and roll 90 gives the right vector (1, 0,
		// 0).
		store[0] = (float)(ux * Math.cos(r) + rx * Math.sin(r));
		store[1] = (float)(uy * Math.cos(r) + ry * Math.sin(r));
		store[2] = (float)(uz * Math.cos(r));
		return store;
	}
}
