package spade.analysis.football;

import spade.vis.geometry.RealPoint;

/**
* Implements shape characterising position of a player on a
* pitch map. The shape is an arrow: a square at the centre,
* another square or a rectangle at each side and an arrow head
* pointing forward.
*/

public class PositionGlyphArrow extends PositionGlyph {

// the sample indexes match the position indexes defined in the main class

  protected void makeElements() {
    // Built once and kept in the shared static elements.
    if (elements != null)
      return;

    // Unit squares around the origin; negative y is forward, which is up on screen since AWT y
    // grows downward. The whole shape spans 3 wide and 3.25 tall.
    elements = new RealPoint[9][];
//centre
    elements[centre] = new RealPoint[4];
    elements[centre][0] = new RealPoint(-0.5f, 0.5f);
    elements[centre][1] = new RealPoint(0.5f, 0.5f);
    elements[centre][2] = new RealPoint(0.5f, -0.5f);
    elements[centre][3] = new RealPoint(-0.5f, -0.5f);
// right
    elements[right] = new RealPoint[4];
    elements[right][0] = new RealPoint(0.5f, 0.5f);
    elements[right][1] = new RealPoint(1.5f, 0.5f);
    elements[right][2] = new RealPoint(1.5f, -0.5f);
    elements[right][3] = new RealPoint(0.5f, -0.5f);
// left
    elements[left] = new RealPoint[4];
    elements[left][0] = new RealPoint(-1.5f, 0.5f);
    elements[left][1] = new RealPoint(-0.5f, 0.5f);
    elements[left][2] = new RealPoint(-0.5f, -0.5f);
    elements[left][3] = new RealPoint(-1.5f, -0.5f);
// back
    elements[back] = new RealPoint[4];
    elements[back][0] = new RealPoint(-0.5f, 0.5f);
    elements[back][1] = new RealPoint(0.5f, 0.5f);
    elements[back][2] = new RealPoint(0.5f, 1.5f);
    elements[back][3] = new RealPoint(-0.5f, 1.5f);
// back-right
    elements[back_right] = new RealPoint[4];
    elements[back_right][0] = new RealPoint(0.5f, 0.5f);
    elements[back_right][1] = new RealPoint(1.5f, 0.5f);
    elements[back_right][2] = new RealPoint(1.5f, 1.5f);
    elements[back_right][3] = new RealPoint(0.5f, 1.5f);
// back-left
    elements[back_left] = new RealPoint[4];
    elements[back_left][0] = new RealPoint(-1.5f, 0.5f);
    elements[back_left][1] = new RealPoint(-0.5f, 0.5f);
    elements[back_left][2] = new RealPoint(-0.5f, 1.5f);
    elements[back_left][3] = new RealPoint(-1.5f, 1.5f);
// front
    elements[front] = new RealPoint[5];
    // Arrow head: a pentagon whose tip at y -1.75 sticks out 0.25 beyond the shoulders at -1.5.
    elements[front][0] = new RealPoint(-0.5f, -1.5f);
    elements[front][1] = new RealPoint(0f, -1.75f);
    elements[front][2] = new RealPoint(0.5f, -1.5f);
    elements[front][3] = new RealPoint(0.5f, -0.5f);
    elements[front][4] = new RealPoint(-0.5f, -0.5f);
// front-right
    elements[front_right] = new RealPoint[4];
    // Front corners slope from the head's shoulder at y -1.5 to -1 at the outer edge, following
    // the head.
    elements[front_right][0] = new RealPoint(0.5f, -1.5f);
    elements[front_right][1] = new RealPoint(1.5f, -1f);
    elements[front_right][2] = new RealPoint(1.5f, -0.5f);
    elements[front_right][3] = new RealPoint(0.5f, -0.5f);
// front_left
    elements[front_left] = new RealPoint[4];
    elements[front_left][0] = new RealPoint(-1.5f, -1f);
    elements[front_left][1] = new RealPoint(-0.5f, -1.5f);
    elements[front_left][2] = new RealPoint(-0.5f, -0.5f);
    elements[front_left][3] = new RealPoint(-1.5f, -0.5f);
  }

}
