/*
 * Holds one area's data in package-visible fields that same-package builder code fills in
 * directly. The Area methods return those fields as they are, so callers share the arrays, the
 * center point and the bounds rectangle rather than receiving copies.
 */
package drametor.model.builder;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;

import drametor.model.Area;

class AreaImpl implements Area {
  String id;
  
  String parentId;
  
  int level;
  
  int code;
  
  /**
   * Starts unselected and changes only through setSelected.
   */
  boolean selected = false;

  /**
   * Must be set before isNeighbor is called, since that method iterates this array.
   */
  AreaImpl[] neighbors;
  
  int polygonCount;
  
  /**
   * One index array per polygon, looked up by polygon number with no range check beyond the
   * array's own.
   */
  int[][] polygonIndices;
  
  int triangleCount;
  
  int[] triangleIndices;
  
  Point3f center = new Point3f ();
  
  Rectangle2D.Float bounds = new Rectangle2D.Float ();
  
  @Override
  public Rectangle2D.Float getBounds () {
    return bounds;
  }

  @Override
  public Point3f getCenter () {
    return center;
  }

  @Override
  public int getCode () {
    return code;
  }

  @Override
  public String getId () {
    return id;
  }

  @Override
  public int getLevel () {
    return level;
  }

  @Override
  public String getParentId () {
    return parentId;
  }

  @Override
  public Area[] getNeighbors () { 
    return neighbors;
  }

  @Override
  public boolean isNeighbor (Area area) {
    // Matches by reference, so an equal but distinct Area object does not count as a neighbor.
    for (Area neighbor : getNeighbors()) {
      if (area == neighbor) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int getPolygonCount () {
    return polygonCount;
  }

  @Override
  public int[] getPolygonPointIndices (int polygon) {
    return polygonIndices[polygon];
  }

  @Override
  public int getTriangleCount () {
    return triangleCount;
  }

  @Override
  public int[] getTrianglePointIndices () {
    return triangleIndices;
  }
  
  @Override
  public boolean isSelected () {
    return selected;
  }

  @Override
  public void setSelected (boolean selected) {
    this.selected = selected;
  }  
}
