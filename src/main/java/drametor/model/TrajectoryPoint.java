/*
 * Attributed trajectory point with a 2D position and a time.
 */
package drametor.model;

import java.time.LocalDateTime;

import javax.vecmath.Point2f;

public interface TrajectoryPoint extends Attributable {
  Point2f getPosition();
  LocalDateTime getTime();
}
