/*
 * Checks a 3D camera: orientation from yaw and pitch in degrees, and orbiting around a fixed
 * centre. It also checks the fractional animator that eases a value towards its destination, and
 * the animated camera that eases towards set values but copies another camera at once.
 */
package ctvt.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ctvt.anim.FractionalAnimator;

class CameraTest {

	@Test
	void orientationFollowsYawAndPitch() {
		Camera c = new DefaultCamera();
		// With zero yaw and pitch the camera looks along +y.
		assertArrayEquals(new float[] { 0, 1, 0 }, c.getDirection(null), 1e-6f);
		// A pitch of -90 looks straight down along -z, and the up vector then turns to +y.
		c.setPitch(-90);
		assertArrayEquals(new float[] { 0, 0, -1 }, c.getDirection(null), 1e-6f);
		assertArrayEquals(new float[] { 0, 1, 0 }, c.getUpVector(null), 1e-6f);
		c.setPitch(0);
		// A yaw of 90 turns the view from +y to -x, counter-clockwise seen from above.
		c.yaw(90);
		assertArrayEquals(new float[] { -1, 0, 0 }, c.getDirection(null), 1e-6f);
		// pitch adds to the current angle and clamps it, so 0 - 200 ends at -90.
		c.pitch(-200);
		assertEquals(-90, c.getPitch());
	}

	@Test
	void orbitKeepsTheCenterInView() {
		Camera c = new DefaultCamera();
		c.setPosition(0, -10, 0);
		c.beginOrbit(0, 0, 0);
		// 300 units give 90 degrees, 0.3 per unit, which carries the camera from (0,-10,0) to
		// (10,0,0) while it keeps facing the centre.
		c.orbit(300, 0);	// 90 degrees about z
		assertArrayEquals(new float[] { 10, 0, 0 }, c.getPosition(null), 1e-4f);
		assertArrayEquals(new float[] { -1, 0, 0 }, c.getDirection(null), 1e-6f);
		c.orbit(0, -100);	// 30 degrees down about the right axis
		float[] p = c.getPosition(null), d = c.getDirection(null);
		// After both turns the camera is still 10 from the centre and looks straight at it.
		assertEquals(10, Math.sqrt(p[0]*p[0] + p[1]*p[1] + p[2]*p[2]), 1e-4);
		assertArrayEquals(new float[] { -p[0]/10, -p[1]/10, -p[2]/10 }, d, 1e-5f);
		c.endOrbit();
		// After endOrbit an orbit call has no effect, so the position stays exactly where it was.
		c.orbit(300, 0);
		assertArrayEquals(p, c.getPosition(null), 0f);
	}

	@Test
	void fractionalAnimatorSnapsOnlyFromCloseToItsDestination() {
		FractionalAnimator a = new FractionalAnimator(1);
		a.setDestination(10);
		float last = 0;
		while (a.update()) last = a.getCurrent()[0];
		assertEquals(10, last, 0.2f);
		assertEquals(10, a.getCurrent()[0]);
	}

	@Test
	void animatedCameraEasesToItsTargetButTakesOverAtOnce() {
		AnimatedCamera c = new AnimatedCamera();
		c.setPosition(100, 0, 0);
		c.setYaw(30);
		// On the animated camera, setters only set targets, so the first update moves only part of
		// the way towards x = 100.
		assertTrue(c.update());
		assertTrue(c.getPosition(null)[0] < 100);
		int frames = 1;
		while (c.update()) frames++;
		// Easing takes more than a handful of frames but ends within 300, landing exactly on the
		// targets.
		assertTrue(frames > 5 && frames < 300);
		assertArrayEquals(new float[] { 100, 0, 0 }, c.getPosition(null), 0f);
		assertEquals(30, c.getYaw());

		DefaultCamera other = new DefaultCamera();
		other.setPosition(1, 2, 3);
		// set copies the other camera at once, so nothing is left to animate and update reports
		// false.
		c.set(other);
		assertArrayEquals(new float[] { 1, 2, 3 }, c.getPosition(null), 0f);
		assertFalse(c.update());
	}
}
