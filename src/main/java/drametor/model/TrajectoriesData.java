package drametor.model;

import java.awt.geom.Rectangle2D;
import java.util.Set;

import drametor.geo.GeographicProjection;
import drametor.tiles.TileHandler;

/**
 * Trajectories can be looked up by id or by index, and iterated over. hasMap says whether map
 * tiles should be drawn.
 */
public interface TrajectoriesData extends Iterable<Trajectory> {

  Trajectory get(String id);

  Trajectory get(int index);

  boolean exists(String id);

  Set<String> getIds();

  Rectangle2D getBounds();

  /**
   * Returns {@code true} in case there is a map to be drawn
   */
  boolean hasMap();

  TileHandler getTileHandler();

  GeographicProjection getGeographicProjection();
}
