/*
 * Holds the animation timers of one object set, keyed by buffer attribute, together with a lock
 * flag for each attribute and an update flag. Every attribute is decremented by the same step, and
 * values are clamped at 0. DrawManager reads these timers every frame to drive the shader's time
 * uniforms.
 */
package de.fraunhofer.iais.cgis.timegl;

import java.util.HashMap;
import java.util.Iterator;

public class ObjectSetDescriptor{
	private int timer;
	
	private HashMap<Integer, Integer> timerMap;
	private HashMap<Integer, Boolean> timerLockedMap;
	
	private int step;
	private String name;

	private boolean timerLocked = true;
	
	private boolean needsUpdate = false;
	
	public ObjectSetDescriptor(String objectSetName) {
		timer = DrawManager.MAX_TIME;
		step = DrawManager.TIME_STEP;
		
		timerMap = new HashMap<>();
		timerLockedMap = new HashMap<>();
		
		this.name = objectSetName;
	}
	
	public boolean needsUpdate() {
		return needsUpdate;
	}
	
	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}
	

	public void setStep(int step) {
		this.step = step;
	}
	public void setTimer(Integer attribute, int time) {
		timerMap.put(attribute, time);
	}

	public void setTimerLock(Integer attribute, boolean locked) {
		timerLockedMap.put(attribute, locked);
	}
	
	/**
	 * set all timers locked predicate to same value
	 */
	public void setAllTimersLocked(boolean locked) {
		// Only attributes that already have a lock entry are changed. An attribute that has a
		// timer but no lock entry stays absent.
		for(Integer attr : timerLockedMap.keySet()) {
			timerLockedMap.put(attr, locked);
		}
	}
	
	public boolean timerLocked(Integer attribute) {
		return timerLockedMap.get(attribute);
	}
	
	public Iterator<Integer> timerIterator() {
		return timerMap.keySet().iterator();
	}
	
	public int getTimer(Integer attribute) {
		return timerMap.get(attribute);
	}
	
	/**
	 * A timer only moves while it is positive, and it never drops below 0. With step 50, 30
	 * becomes -20 and is clamped to 0, and 0 stays 0.
	 */
	public void decrementTimer(Integer attribute) {
		int timer = timerMap.get(attribute);
		if(timer > 0)
			timer-=step;
		if(timer < 0)
			timer = 0;
		timerMap.put(attribute, timer);
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
