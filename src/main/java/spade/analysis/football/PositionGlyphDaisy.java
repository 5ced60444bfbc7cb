package spade.analysis.football;

import spade.vis.geometry.RealPoint;

/**
* Implements shape characterising position of a player on a
* pitch map. The shape in the current implementation is a daisy flower,
* which is visualises by highlighting the flower petals related to
* different game areas.
*/

public class PositionGlyphDaisy extends PositionGlyph {

// the sample indexes match the position indexes defined in the main class

  protected void makeElements() {
    if (elements != null)
      return;

//daisy flower parameters
    int nPoints = 8, np4 = nPoints / 4;
    // Every zone is an octagon; np4 marks the points within a quarter turn of angle 0.
    double dAngle = 2*Math.PI / nPoints, angle = 0;

    elements = new RealPoint[9][nPoints];

    for (int i=0; i<nPoints; i++) {
      // The centre is a unit octagon; petals are twice as long as wide and centred 3 from the
      // origin, so they span 1 to 5 and touch the centre.
      double cos = Math.cos(angle),
             sin = Math.sin(angle);

//centre
      elements[centre][i] = new RealPoint((float)cos, (float)sin);
// right
      elements[right][i] = new RealPoint((float)(3.0 + 2.0 * cos), (float)sin);
// left
      elements[left][i] = new RealPoint((float)(-3.0 - 2.0 * cos), (float)sin);
// front
      elements[front][i] = new RealPoint(-(float)sin, (float)(-3.0 - 2.0 * cos));
// back
      elements[back][i] = new RealPoint(-(float)sin, (float)(3.0 + 2.0 * cos));
      // Points 0 to 2 and 6 to 7 form the far half of the back petal; widening x and scaling y by
      // 0.85 makes it broader and shorter. Example: point 0 moves from (0,5) to (0,4.25).
      if (i <= np4 || nPoints - i <= np4) {
        elements[back][i].x *= (i % 2 == 0)?1.15f:1.5f;
        elements[back][i].y *= 0.85f;
      }

      // cos and sin are reused for a 45 degree turn and recomputed from angle at the start of the
      // next pass. Example: the right petal's centre (3,0) maps to about (2.12,-2.12).
      cos = Math.cos(Math.PI / 4d);
      sin = Math.sin(Math.PI / 4d);
// front_right
      float x1 = elements[right][i].x,
            y1 = elements[right][i].y;
      elements[front_right][i] = new RealPoint((float)(cos * x1 - sin * y1),
                              (float)-(sin * x1 + cos * y1));
// front_left
      elements[front_left][i] = new RealPoint(-elements[front_right][i].x,
                                     elements[front_right][i].y);
// back_right
      x1 = elements[back][i].x;
      y1 = elements[back][i].y;
      // The same turn applied to the back petal; its point (0,3) maps to about (2.12,2.12).
      elements[back_right][i] = new RealPoint((float)(-cos * x1 + sin * y1),
                                 (float)(sin * x1 + cos * y1));
// back_left
      elements[back_left][i] = new RealPoint(-elements[back_right][i].x,
                                     elements[back_right][i].y);
//proceed to the next angle
      angle += dAngle;
    }
  }

}
