// Stand-in for the outside Delaunay triangulation code external.paul_chew (not served by any registry):
// a point with coordinates, written from the callers in this project.
package external.paul_chew;

public class Pnt {
  protected double coordinates[];
  /**
  * An identifier given by the caller; negative if not set
  */
  public int numId=-1;

  public Pnt(double... coords) {
    coordinates=coords.clone();
  }

  public double coord(int i) {
    return coordinates[i];
  }

  public int dimension() {
    return coordinates.length;
  }
}
