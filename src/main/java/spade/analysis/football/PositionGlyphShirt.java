package spade.analysis.football;

import spade.vis.geometry.RealPoint;

/**
* Implements shape characterising position of a player on a
* pitch map. The shape is an imitation of a football shirt:
* a square at the centre, another square or a rectangle at
* each side, some cuts in the corners so that the shape looks
* like a football shirt.
*/

public class PositionGlyphShirt extends PositionGlyph {

// the sample indexes match the position indexes defined in the main class

  protected void makeElements() {
    if (elements != null)
      return;

    // All zones are unit squares on a 3 by 3 grid around the origin, so diameter 30 scales by 10
    // and the centre square spans -5 to 5 px.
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
    // The back corners stay full squares, keeping the bottom edge straight.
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
    elements[front] = new RealPoint[4];
    // The front is a plain square here; the shirt outline comes from the corners.
    elements[front][0] = new RealPoint(-0.5f, -1.5f);
    elements[front][1] = new RealPoint(0.5f, -1.5f);
    elements[front][2] = new RealPoint(0.5f, -0.5f);
    elements[front][3] = new RealPoint(-0.5f, -0.5f);
// front-right
    elements[front_right] = new RealPoint[5];
    // Front corners are pentagons with the outer corner cut on a diagonal from (1,-1.5) to
    // (1.5,-1), forming the shoulders.
    elements[front_right][0] = new RealPoint(0.5f, -1.5f);
    elements[front_right][1] = new RealPoint(1f, -1.5f);
    elements[front_right][2] = new RealPoint(1.5f, -1f);
    elements[front_right][3] = new RealPoint(1.5f, -0.5f);
    elements[front_right][4] = new RealPoint(0.5f, -0.5f);
// front_left
    elements[front_left] = new RealPoint[5];
    // The same cut mirrored; the points start at the cut rather than at the inner edge, which
    // makes no difference to a closed outline.
    elements[front_left][0] = new RealPoint(-1.5f, -1f);
    elements[front_left][1] = new RealPoint(-1f, -1.5f);
    elements[front_left][2] = new RealPoint(-0.5f, -1.5f);
    elements[front_left][3] = new RealPoint(-0.5f, -0.5f);
    elements[front_left][4] = new RealPoint(-1.5f, -0.5f);
  }

}
