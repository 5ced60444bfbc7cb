/*
 * Stores one sample of a trajectory: a 2D position built from the given coordinates and the time
 * passed in, plus inherited attributes.
 */
package drametor.model.builder;

import java.time.LocalDateTime;

import javax.vecmath.Point2f;

import drametor.model.TrajectoryPoint;

class TrajectoryPointImpl extends AttributableImpl implements TrajectoryPoint
{
	private final Point2f position;
	private final LocalDateTime time;
	
	public TrajectoryPointImpl(float x, float y, LocalDateTime t)
	{
		super();
		// A fresh point is created from the floats, so each sample owns its own position object.
		position = new Point2f(x, y);
		time = t;
	}

	@Override
	public Point2f getPosition()
	{
		return position;
	}
	
	@Override
	public LocalDateTime getTime()
	{
		return time;
	}
}
