/*
 * Builds the nine zone polygons of a pentagon-like player glyph, in unit coordinates, into the
 * static elements array that PositionGlyph shares. Each polygon sits at the index of its position
 * constant, and negative y is the front. PositionGlyph calls makeElements lazily, then derives the
 * rotated copies and scales them to pixels for drawing.
 */
package spade.analysis.football;

import spade.vis.geometry.RealPoint;

/**
* Implements shape characterising position of a player on a
* pitch map. The shape is like a square, but the target side is
* elongated so that the shape looks like a pentagon.
*/

public class PositionGlyphPentagon extends PositionGlyph {

// the sample indexes match the position indexes defined in the main class

  protected void makeElements() {
    // elements is static and shared by every glyph subclass, so once any glyph has built it this
    // returns and keeps those shapes until PositionGlyph.reset clears it.
    if (elements != null)
      return;

    elements = new RealPoint[9][];
//centre
    elements[centre] = new RealPoint[4];
    // The centre square spans -0.5 to 0.5. All zones reach ±1.5 on both axes, so scaleElements
    // divides by a width of 3; a diameter of 30 gives factor 10 and a 10-pixel centre square.
    elements[centre][0] = new RealPoint(-0.5f, 0.5f);
    elements[centre][1] = new RealPoint(0.5f, 0.5f);
    elements[centre][2] = new RealPoint(0.5f, -0.5f);
    elements[centre][3] = new RealPoint(-0.5f, -0.5f);
// right
    elements[right] = new RealPoint[4];
    elements[right][0] = new RealPoint(0.5f, 0.5f);
    // The outer edge slants from x 1.2 at the back to 1.4 at the front, meeting front_right's 1.4
    // vertex.
    elements[right][1] = new RealPoint(1.2f, 0.5f);
    elements[right][2] = new RealPoint(1.4f, -0.5f);
    elements[right][3] = new RealPoint(0.5f, -0.5f);
// left
    elements[left] = new RealPoint[4];
    elements[left][0] = new RealPoint(-1.2f, 0.5f);
    elements[left][1] = new RealPoint(-0.5f, 0.5f);
    elements[left][2] = new RealPoint(-0.5f, -0.5f);
    elements[left][3] = new RealPoint(-1.4f, -0.5f);
// back
    elements[back] = new RealPoint[4];
    elements[back][0] = new RealPoint(-0.5f, 0.5f);
    elements[back][1] = new RealPoint(0.5f, 0.5f);
    elements[back][2] = new RealPoint(0.5f, 1.5f);
    elements[back][3] = new RealPoint(-0.5f, 1.5f);
// back-right
    elements[back_right] = new RealPoint[4];
    elements[back_right][0] = new RealPoint(0.5f, 0.5f);
    elements[back_right][1] = new RealPoint(1.2f, 0.5f);
    elements[back_right][2] = new RealPoint(1.0f, 1.5f);
    elements[back_right][3] = new RealPoint(0.5f, 1.5f);
// back-left
    elements[back_left] = new RealPoint[4];
    elements[back_left][0] = new RealPoint(-1.2f, 0.5f);
    elements[back_left][1] = new RealPoint(-0.5f, 0.5f);
    elements[back_left][2] = new RealPoint(-0.5f, 1.5f);
    elements[back_left][3] = new RealPoint(-1.0f, 1.5f);
// front
    elements[front] = new RealPoint[5];
    // Five vertices: the front edge peaks at y -1.5, while its ends at -1.333 meet the front
    // corner zones.
    elements[front][0] = new RealPoint(-0.5f, -1.333f);
    elements[front][1] = new RealPoint(0f, -1.5f);
    elements[front][2] = new RealPoint(0.5f, -1.333f);
    elements[front][3] = new RealPoint(0.5f, -0.5f);
    elements[front][4] = new RealPoint(-0.5f, -0.5f);
// front-right
    elements[front_right] = new RealPoint[4];
    // Shares (0.5,-1.333) and (0.5,-0.5) with front, and (1.4,-0.5) with right.
    elements[front_right][0] = new RealPoint(0.5f, -1.333f);
    elements[front_right][1] = new RealPoint(1.5f, -1f);
    elements[front_right][2] = new RealPoint(1.4f, -0.5f);
    elements[front_right][3] = new RealPoint(0.5f, -0.5f);
// front_left
    elements[front_left] = new RealPoint[4];
    // Mirrors front_right about the y axis.
    elements[front_left][0] = new RealPoint(-0.5f, -1.333f);
    elements[front_left][1] = new RealPoint(-1.5f, -1f);
    elements[front_left][2] = new RealPoint(-1.4f, -0.5f);
    elements[front_left][3] = new RealPoint(-0.5f, -0.5f);
  }

}
