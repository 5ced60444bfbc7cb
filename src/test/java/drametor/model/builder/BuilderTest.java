/*
 * Checks the trajectory Builder with an identity projection and no tile handler, so positions
 * equal the input coordinates. The tests cover longitude unwrapping across the antimeridian,
 * segment and trajectory indexing, the time-based FILTER attribute, and the convex hull.
 */
package drametor.model.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import javax.vecmath.Point2f;

import org.junit.jupiter.api.Test;

import drametor.geo.IdentityProjection;
import drametor.model.TrajectoriesData;
import drametor.model.Trajectory;

class BuilderTest {

	private static final LocalDateTime T0 = LocalDateTime.of(2020, 1, 1, 0, 0);

	@Test
	void longitudesAreUnwrappedAcrossTheAntimeridian() {
		Builder builder = new Builder();
		builder.setTileHandler(null);
		builder.setGeoProjection(new IdentityProjection());
		SegmentBuilder sb = builder.newTrajectory("t").appendSegment();
		// Raw longitudes 178, -179, 179: the step to -179 is a jump of -357.
		sb.appendPoint(178f, 10f, T0);
		sb.appendPoint(-179f, 10f, T0.plusSeconds(10));
		sb.appendPoint(179f, 10f, T0.plusSeconds(20));

		Trajectory t = builder.build().get("t");

		// Each point is kept within 180 degrees of the one before it, so -179 becomes 181, and 179
		// stays as it is because it is only 2 away from 181.
		assertEquals(178f, t.getPoint(0).getPosition().x);
		assertEquals(181f, t.getPoint(1).getPosition().x);
		assertEquals(179f, t.getPoint(2).getPosition().x);
	}

	@Test
	void segmentsAndIndicesFollowTheBuildOrder() {
		Builder builder = new Builder();
		builder.setTileHandler(null);
		builder.setGeoProjection(new IdentityProjection());
		// Trajectory x gets one segment holding point 0 and a second segment holding points 1 and
		// 2.
		TrajectoryBuilder first = builder.newTrajectory("x");
		first.appendSegment().appendPoint(0f, 0f, T0);
		SegmentBuilder second = first.appendSegment();
		second.appendPoint(1f, 0f, T0.plusSeconds(30));
		second.appendPoint(2f, 0f, T0.plusSeconds(60));
		builder.newTrajectory("y").appendSegment().appendPoint(5f, 5f, T0.plusSeconds(120));

		TrajectoriesData data = builder.build();

		Trajectory x = data.get("x");
		// Trajectories are numbered in the order newTrajectory was called.
		assertEquals(0, x.getIndex());
		assertEquals(1, data.get("y").getIndex());
		assertEquals(2, x.getSegmentCount());
		// Segment 1 starts at point 1 and ends at point 2, both bounds inclusive, so its length is
		// 2.
		assertEquals(1, x.getSegmentStartPoint(1));
		assertEquals(2, x.getSegmentEndPoint(1));
		assertEquals(2, x.getSegmentLength(1));
		// The times run from T0 to T0 + 120 s over all trajectories, so point 2 at 60 s gets 60 /
		// 120 = 0.5.
		assertEquals(0.5f, (Float) x.getPoint(2).getAttribute("FILTER"), 1e-6f);
		// A second trajectory with an id already in use is rejected.
		assertThrows(IllegalArgumentException.class, () -> builder.newTrajectory("x"));
	}

	@Test
	void aSingleTimeStampGivesAFilterValueOfZero() {
		Builder builder = new Builder();
		builder.setTileHandler(null);
		builder.setGeoProjection(new IdentityProjection());
		builder.newTrajectory("p").appendSegment().appendPoint(1f, 2f, T0);

		// One time stamp means a time span of zero, and FILTER is 0 rather than the result of
		// dividing by zero.
		assertEquals(0f, (Float) builder.build().get("p").getPoint(0).getAttribute("FILTER"));
	}

	@Test
	void convexHullLeavesOutInnerAndEdgePoints() {
		Builder builder = new Builder();
		builder.setTileHandler(null);
		builder.setGeoProjection(new IdentityProjection());
		SegmentBuilder sb = builder.newTrajectory("h").appendSegment();
		// (1,1) lies inside the square (0,0), (4,0), (4,4), (0,4), and (2,0) lies on its bottom
		// edge.
		float[][] pts = { { 0, 0 }, { 1, 1 }, { 4, 0 }, { 2, 0 }, { 4, 4 }, { 0, 4 } };
		for (int i = 0; i < pts.length; i++)
			sb.appendPoint(pts[i][0], pts[i][1], T0.plusSeconds(i));

		Trajectory t = builder.build().get("h");

		assertTrue(t.hasConvexHull());
		Point2f[] hull = t.getConvexHull();
		// Only the four corners are kept, starting at (0,0) and going counter-clockwise.
		assertArrayEquals(new Point2f[] { new Point2f(0, 0), new Point2f(4, 0), new Point2f(4, 4), new Point2f(0, 4) }, hull);
	}
}
