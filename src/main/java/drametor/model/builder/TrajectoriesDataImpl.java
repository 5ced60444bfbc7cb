/*
 * Holds a fixed, read-only set of trajectories together with the projection and optional tile
 * handler they were built for. The constructor copies the incoming list, indexes each trajectory
 * by its id and by its position, and scans every point of every trajectory once to compute overall
 * bounds. Lookups by id go through the map and lookups by position or iteration go through the
 * list, so both views are fixed after construction.
 */
package drametor.model.builder;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point2f;

import drametor.geo.GeographicProjection;
import drametor.model.TrajectoriesData;
import drametor.model.Trajectory;
import drametor.tiles.TileHandler;

/**
 * @pre No trajectories exist with the same identifier.
 *      In case a trajectory with the same identifier exists only the most recently added one will be visible.
 *      This is a constraint as id's are used internally to identify trajectories.
 *
 */
class TrajectoriesDataImpl implements TrajectoriesData
{
	/**
	 * Keyed by trajectory id; when ids repeat, the trajectory added last wins here while the list
	 * below keeps every entry.
	 */
	private final Map<String, Trajectory> trajById;
	/**
	 * Keeps the input order, so get(int) and iteration see every trajectory, including ones hidden
	 * from the id map by a duplicate id.
	 */
	private final List<Trajectory> trajByIndex;
	private final Rectangle2D bounds;
	private final TileHandler tileHandler;
	private final GeographicProjection geographicProjection;

	TrajectoriesDataImpl(ArrayList<TrajectoryImpl> trajList, GeographicProjection geoProj, TileHandler tiHand)
	{
		// Copying first means later changes to the caller's list do not reach this object.
		ArrayList<Trajectory> l = new ArrayList<>(trajList);
		HashMap<String, Trajectory> m = new HashMap<>();
		for(Trajectory t : l) {
			m.put(t.getId(), t);
		}

		trajByIndex = Collections.unmodifiableList(l);
		trajById = Collections.unmodifiableMap(m);
		geographicProjection = geoProj;
		tileHandler = tiHand;

		bounds = new Rectangle2D.Float();

		// Extremes start at the opposite infinities so the first point always replaces them; a
		// single point gives a zero-size rectangle at that point.
		float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
		float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;

		for(Trajectory t : trajByIndex) {
			for(int i = 0;i < t.getPointCount();++i) {
				Point2f p = t.getPoint(i).getPosition();

				if(p.x < minX) minX = p.x;
				if(p.y < minY) minY = p.y;
				if(p.x > maxX) maxX = p.x;
				if(p.y > maxY) maxY = p.y;
			}
		}

		bounds.setFrameFromDiagonal(minX, minY, maxX, maxY);
	}

	@Override
	public Rectangle2D getBounds()
	{
		return bounds;
	}

	@Override
	public Iterator<Trajectory> iterator()
	{
		return trajByIndex.iterator();
	}

	@Override
	public Trajectory get(String id)
	{
		return trajById.get(id);
	}

	@Override
	public Trajectory get(int index)
	{
		return trajByIndex.get(index);
	}

	@Override
	public boolean exists(String id)
	{
		return trajById.containsKey(id);
	}

	@Override
	public Set<String> getIds()
	{
		// Each id appears once even if several trajectories shared it, so this set can be smaller
		// than the trajectory count.
		return trajById.keySet();
	}

	@Override
	public boolean hasMap()
	{
		// A map is available exactly when a tile handler was supplied to the constructor.
		if(tileHandler != null) {
			return true;
		}

		return false;
	}

	@Override
	public TileHandler getTileHandler()
	{
		return tileHandler;
	}

	@Override
	public GeographicProjection getGeographicProjection()
	{
		return geographicProjection;
	}
}
