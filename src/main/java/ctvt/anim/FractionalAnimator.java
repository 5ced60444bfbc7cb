package ctvt.anim;

/**
 * A concrete animator that uses a fraction of the difference between current
 * and destination value to displace the current value.
 * 
 */
public class FractionalAnimator extends Animator {
	
	/**
	 * The factor defines how strong current chases destination.
	 * A factor of 1.0 means, when updated, current = destination immediately.
	 * A factor of 0.1 means, when updated, current = 90% * current + 10%
	 * destination. A small factor (say 0.005) lets the animation take longer.
	 * The default value is 0.1.
	 */
	private static final float FRACTION = 0.1f;
	
	/**
	 * The fraction.
	 * @see #FRACTION
	 */
	protected final float fraction;
	
	/**
	 * The displacement vector that describes the difference between current and destination.
	 */
	protected final float[] displace;
	
	
	/**
	 * The dynamic Epsilon based on the relative value distance between current and destination value.
	 */
	private float dynamicEpsilon;
	
	/**
	 * Construct a new animator with a size (that means the length of current and destination vector).
	 * @param size The size.
	 */
	public FractionalAnimator(int size) {
		super(size);
		this.dynamicEpsilon = getEpsilon();
		this.fraction = FRACTION;
		this.displace = new float[size];
	}
	
	/**
	 * Construct a new animator with a size (that means the length of current and destination vector) and a threshold epsilon.
	 * @param size The size.
	 * @param epsilon The threshold epsilon.
	 */
	public FractionalAnimator(int size, float epsilon) {
		super(size, epsilon);
		this.dynamicEpsilon = getEpsilon();
		this.fraction = FRACTION;
		this.displace = new float[size];
	}
	
	/**
	 * Construct a new animator with a size (that means the length of current and destination vector), a threshold epsilon, and a fraction.
	 * @param size The size.
	 * @param epsilon The threshold epsilon.
	 * @param fraction The fraction.
	 */
	public FractionalAnimator(int size, float epsilon, float fraction) {
		super(size, epsilon);
		this.dynamicEpsilon = getEpsilon();
		this.fraction = fraction;
		this.displace = new float[size];
	}
	
	/**
	 * Get the fraction.
	 * @return The fraction.
	 */
	public float getFraction() {
		return fraction;
	}
	
	@Override
	public void setCurrent(float... current) {
		super.setCurrent(current);
		// Only a settled animator needs restarting; one still moving picks up the new value on its
		// next update.
		if (equilibrium) {
			reset();
		}
	}
	
	@Override
	public void setDestination(float... destination) {
		super.setDestination(destination);
		for (int i=0; i < size; i++) {
			// Here displace holds the full gap (current - destination) and is used only to measure
			// its length; update() overwrites it. The passed array is indexed up to size, so it
			// must have at least size elements.
			displace[i] = this.current[i]-destination[i];
		}
		float length=0;
		for (int i=0; i < size; i++) {
			length += displace[i]*displace[i];
		}
		if (length>0) {
			length = (float) Math.sqrt(length);
			// The stop threshold shrinks with short moves but never exceeds epsilon. With epsilon
			// 0.01, a gap of 0.5 gives 0.005 and a gap of 3 gives 0.01.
			dynamicEpsilon = Math.min(length*getEpsilon(), getEpsilon());
		} else {
			this.dynamicEpsilon = getEpsilon();
		}
		if (equilibrium) {
			reset();
		}
	}
	
	@Override
	public void reset() {
		this.equilibrium = false;
	}
	
	@Override
	public boolean update() {
		if (!equilibrium) {
			// calculate displacement
			for (int i=0; i < size; i++) {
				this.displace[i] = fraction*(current[i]-destination[i]);
			}
			// new displacement
			for (int i=0; i < size; i++) {
				float value = current[i];
				current[i] -= displace[i];
				// Keep the step actually applied (new minus old current), so the equilibrium test
				// measures real movement.
				this.displace[i] = current[i] - value;
			}
			// check for equilibrium : squared length of displace
			float lengthSquared=0;
			for (int i=0; i < size; i++) {
				lengthSquared += displace[i]*displace[i];
			}
			// Each step is fraction times the remaining gap, so steps shrink geometrically. With
			// fraction 0.1 and a gap of 10, steps are 1, 0.9, 0.81 and so on. The squared step
			// length is compared with the squared dynamicEpsilon.
			equilibrium = lengthSquared <= dynamicEpsilon*dynamicEpsilon;
			if (equilibrium) {
				// Snap exactly onto destination, so no residual gap remains once equilibrium is
				// reached.
				System.arraycopy(destination, 0, current, 0, current.length);
			}
		}
		// True while the animation is still moving.
		return !equilibrium;
	}
	
	

}
