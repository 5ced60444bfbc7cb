/*
 * Uses the superclass fields as the target and a six-value animator (x, y, z, yaw, pitch, roll) as
 * the shown state. update copies the target into the animator and steps it, and every getter reads
 * the animator, so update must run each frame for changes to appear.
 */
package ctvt.camera;

import java.util.Arrays;

import ctvt.anim.FractionalAnimator;

/**
 * A camera whose changes set a target that the shown state ({@link #getPosition(float[])},
 * direction, up vector, yaw, pitch, roll) eases toward, one step per {@link #update()}.
 */
public class AnimatedCamera extends DefaultCamera {

	/** Current (shown) position, yaw, pitch and roll. */
	private final FractionalAnimator animator = new FractionalAnimator(6, 1e-10f, 0.2f);

	@Override
	public boolean update() {
		float[] target = { position[0], position[1], position[2], yaw, pitch, roll };
		// The destination is written only when the target has changed, so a camera that has not
		// changed leaves the animator alone.
		if (!Arrays.equals(target, animator.getDestination()))
			animator.setDestination(target);
		return animator.update();
	}

	/**
	 * Takes over the other camera's state at once, without animating toward it.
	 */
	@Override
	public void set(Camera other) {
		super.set(other);
		animator.setDestination(position[0], position[1], position[2], yaw, pitch, roll);
		// Current and destination become equal, so the next update has nothing to move.
		animator.setCurrent(animator.getDestination().clone());
	}

	@Override
	public float[] getPosition(float[] store) {
		return position(animator.getCurrent(), store);
	}

	@Override
	public float[] getDirection(float[] store) {
		float[] c = animator.getCurrent();
		return direction(c[3], c[4], store);
	}

	@Override
	public float[] getUpVector(float[] store) {
		float[] c = animator.getCurrent();
		return upVector(c[3], c[4], c[5], store);
	}

	@Override
	public float getYaw() {
		return animator.getCurrent()[3];
	}

	@Override
	public float getPitch() {
		return animator.getCurrent()[4];
	}

	@Override
	public float getRoll() {
		return animator.getCurrent()[5];
	}
}
