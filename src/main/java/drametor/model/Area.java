package drametor.model;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;

/**
 * An area may consist of several polygons. Triangle indices come in groups of three, so the array
 * holds three entries for each triangle.
 */
public interface Area {

  String getId();

  String getParentId();

  int getCode();

  int getLevel();

  Area[] getNeighbors();

  boolean isSelected();

  void setSelected(boolean selected);

  boolean isNeighbor(Area neighbor);

  int getPolygonCount();

  /**
   * Returns the indices of the vertices of the specified polygon
   */
  int[] getPolygonPointIndices(int polygon);
  
  /**
   * Returns the number of triangles in a triangulation of this area
   */
  int getTriangleCount();
  
  /**
   * Returns the indices of the vertices of each triangle.
   * The indices are given in order A<sub>0</sub>, B<sub>0</sub>, C<sub>0</sub>, A<sub>1</sub>, B<sub>1</sub>, C<sub>1</sub>, ...
   */
  int[] getTrianglePointIndices();

  Point3f getCenter();

  Rectangle2D.Float getBounds();
}
