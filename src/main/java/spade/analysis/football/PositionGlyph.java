package spade.analysis.football;

import java.awt.Color;
import java.awt.Graphics;

import spade.vis.geometry.DrawableSymbol;
import spade.vis.geometry.RealPoint;

/**
* A basic class for drawable shapes characterising position of a player on a
* pitch map. So far supports 9 positions on a map: centre, front, back,
* left, right, and the corners.
*/

public abstract class PositionGlyph implements DrawableSymbol {
  /**
   * Position codes index elements, zonePresence and zoneColors alike, so subclasses must build
   * each zone at the index of its code.
   */
  public static final int
      centre = 0;
  public static final int
      front = 1, front_right = 2, right = 3,
          back_right = 4, back = 5, back_left = 6,
          left = 7, front_left = 8;
  /**
   * Orientation codes pick the rotated coordinate set in draw; any other value falls back to the
   * top-oriented set.
   */
  public static final int
      topOriented = 0, rightOriented = 1, leftOriented = 2, bottomOriented = 3;
  
  /**
   * Controls whether the outlines of zones that are not highlighted
   * (i.e. whose values do not exceed minValToShow) are drawn. The outline
   * of the centre zone is always drawn.
   */
  protected boolean bSmallVals = true;

  
  /**
   * Must fill the static elements with nine outlines in unit coordinates, front toward negative y,
   * and return at once if elements is already set.
   */
  protected abstract void makeElements();

  /**
   * For efficiency, geometrical elements representing position zones are
   * saved as static after they have been computed. In this way, the elements
   * will be created only once also in our case of multiple glyphs on a map.
   */
  public static RealPoint elements[][] = null,
                          elementsLeft[][] = null, elementsRight[][] = null,
                          elementsBottom[][] = null;
  /**
    * For efficiency, elements scaled as integers are also saved as static
    * After scaling for a specific diameter, the elements will be recreated
    * (and scaled) when needed only.
    */
  protected static int pxBase[][] = null, pyBase[][] = null,
                                pxBottom[][] = null, pyBottom[][] = null,
                                pxLeft[][] = null, pyLeft[][] = null,
                                pxRight[][] = null, pyRight[][] = null;
  /**
    * Just working variables for reuse
    */
  protected static int ppx[] = null, ppy[] = null;
  /**
   * Diameter the static pixel arrays are currently scaled for; 0 means not yet scaled. Being
   * static, glyphs of differing diameters drawn in turn force a rescale at each switch.
   */
  public static int lastScaleDiameter = 0;
  
  /**
   * Allows to reset the drawing parameters for working with
   * another map
   */
  public static void reset() {
    // Because the caches are static, shapes built by whichever subclass ran first serve every
    // glyph until this is called.
    elements = elementsLeft = elementsRight = elementsBottom = null;
    pxBase = pyBase = pxLeft = pyLeft = pxRight = pyRight = null;
    lastScaleDiameter = 0;
  }
  
  /**
   * Derives the rotated copies from elements. Example: the point (0,-1.75) becomes (1.75,0) on the
   * right, (-1.75,0) on the left and (0,1.75) at the bottom, so the front faces the chosen side.
   */
  protected void makeElementsLeftAndRight() {
    // Returns only when both side sets exist; elementsBottom is rebuilt together with them.
    if (elementsLeft != null && elementsRight != null)
      return;
    
    if (elements == null)
      makeElements();

    elementsLeft = new RealPoint[elements.length][];
    elementsRight = new RealPoint[elements.length][];
    elementsBottom = new RealPoint[elements.length][];
    
    for (int i=0; i<elements.length; i++) {
      elementsLeft[i] = new RealPoint[elements[i].length];
      elementsRight[i] = new RealPoint[elements[i].length];
      elementsBottom[i] = new RealPoint[elements[i].length];
      for (int j=0; j<elements[i].length; j++) {
        float x = elements[i][j].x, y = elements[i][j].y;
        elementsRight[i][j] = new RealPoint(-y, x);
        elementsLeft[i][j] = new RealPoint(y, -x);
        elementsBottom[i][j] = new RealPoint(-x, -y);
      }
    }
  }

  /**
   * Turns all four orientations into integer pixel offsets from the glyph centre, scaled so the
   * larger extent of the shape equals diameter.
   */
  protected void scaleElements(int diameter) {
    if (elements == null)
      makeElements();
    if (elementsLeft == null)
      makeElementsLeftAndRight();
    
    if (diameter == 0) { //a default value
      diameter = 10;
    }

    // Skips the work when the diameter is unchanged and the arrays are present.
    if (diameter == lastScaleDiameter)
      if (pxBase != null && pyBase != null &&
          pxLeft != null && pxRight != null &&
          pyLeft != null && pyRight != null)
        return;
    
    // Allocated once, with one extra slot per zone; this assumes the point counts of the zones
    // stay fixed until reset.
    if (pxBase == null) {
      pxBase = new int[elements.length][];
      pyBase = new int[elements.length][];
      pxLeft = new int[elements.length][];
      pyLeft = new int[elements.length][];
      pxRight = new int[elements.length][];
      pyRight = new int[elements.length][];
      pxBottom = new int[elements.length][];
      pyBottom = new int[elements.length][];
      for (int i=0; i<elements.length; i++) {
        pxBase[i] = new int[elements[i].length+1];
        pyBase[i] = new int[elements[i].length+1];
        pxLeft[i] = new int[elements[i].length+1];
        pyLeft[i] = new int[elements[i].length+1];
        pxRight[i] = new int[elements[i].length+1];
        pyRight[i] = new int[elements[i].length+1];
        pxBottom[i] = new int[elements[i].length+1];
        pyBottom[i] = new int[elements[i].length+1];
      }
    }

    // Bounding box of the top-oriented shape. Rotation only swaps width and height, so their
    // maximum fits every orientation.
    float minX = elements[0][0].x, minY = elements[0][0].y,
          maxX = minX, maxY = minY;
    for (int i=0; i<elements.length; i++)
      for (int j=0; j<elements[i].length; j++) {
        if (minX > elements[i][j].x)
          minX = elements[i][j].x;
        if (maxX < elements[i][j].x)
          maxX = elements[i][j].x;
        if (minY > elements[i][j].y)
          minY = elements[i][j].y;
        if (maxY < elements[i][j].y)
          maxY = elements[i][j].y;
      }

    float width = Math.max(maxX - minX, maxY - minY);
    // Example: the arrow spans 3 by 3.25, so diameter 30 gives about 9.23 and its tip (0,-1.75)
    // lands at (0,-16).
    float scaleFactor = diameter / width;

    for (int i=0; i<elements.length; i++) {
      for (int j=0; j<elements[i].length; j++) {
        pxBase[i][j] = Math.round(scaleFactor * elements[i][j].x);
        pyBase[i][j] = Math.round(scaleFactor * elements[i][j].y);
        pxBottom[i][j] = Math.round(scaleFactor * elementsBottom[i][j].x);
        pyBottom[i][j] = Math.round(scaleFactor * elementsBottom[i][j].y);
        pxLeft[i][j] = Math.round(scaleFactor * elementsLeft[i][j].x);
        pyLeft[i][j] = Math.round(scaleFactor * elementsLeft[i][j].y);
        pxRight[i][j] = Math.round(scaleFactor * elementsRight[i][j].x);
        pyRight[i][j] = Math.round(scaleFactor * elementsRight[i][j].y);
      }
      // Repeat the first vertex so each outline is closed.
      pxBase[i][elements[i].length] = pxBase[i][0];
      pyBase[i][elements[i].length] = pyBase[i][0];
      pxBottom[i][elements[i].length] = pxBottom[i][0];
      pyBottom[i][elements[i].length] = pyBottom[i][0];
      pxLeft[i][elements[i].length] = pxLeft[i][0];
      pyLeft[i][elements[i].length] = pyLeft[i][0];
      pxRight[i][elements[i].length] = pxRight[i][0];
      pyRight[i][elements[i].length] = pyRight[i][0];
    }
    lastScaleDiameter = diameter;
  }

//----------------------------------------------------------------------------------
//Start of the implementation of the DrawableSymbol interface
//----------------------------------------------------------------------------------
  public void setSize(int size) {
    setDiameter(size);
  }

  public void setDiameter(int diameter) {
    this.diameter = diameter;
  }
  /**
  * Sets the colour from which the colours of the zones are derived.
  */
  public void setBaseColor(Color c) {
    this.baseColor = c;
  }

  /**
   * Unlike setBaseColor, this also refreshes zoneColors, which otherwise keep the old colour.
   */
  public void setColor(Color c) {
    setBaseColor(c);
    createElementColors();
  }
//----------------------------------------------------------------------------------
//End of the implementation of the DrawableSymbol interface
//----------------------------------------------------------------------------------

  /**
  * start and end are positions expressed in percents from the beginning of the game
  */
  public float start = 0f, end = 100f;
  /**
  * Presence of the player in each of the zones
  */
  public float zonePresence[] = null;
  /**
  * the sum of all elements in zonePresence
  */
  public float sumPresence = 0f;
  /**
   * Zones with values not greater than this are not highlighted
   */
  public double minValToShow = 0.0;
  /**
  * The orientation of the glyph can be one of {topOriented, rightOriented, bottomOriented, leftOriented}.
  */
  public int orientation = topOriented;
  /**
  * The diameter of the glyph in pixels
  */
  public int diameter = 30;
  /**
  * The color used for drawing the shape. It should be a special colour, such
  * as fully saturated RGB, but not gray, black or white.
  */
  public Color baseColor = Color.black;
  public Color zoneColors[] = null;

  /**
   * The array is kept by reference with its sum cached; later changes to its values reach neither
   * sumPresence nor the colours until this is called again.
   */
  public void setZonePresence(float[] zonePresence) {
    this.zonePresence = zonePresence;
    sumPresence = 0f;
    if (zonePresence != null) {
      for (int i=0; i<zonePresence.length; i++)
        sumPresence += zonePresence[i];
      createElementColors();
    }
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }
  
  public void setShowSmallVals(boolean bSmallVals) {
    this.bSmallVals = bSmallVals;
  }
  
  public void setMinValToShow(double minValToShow) {
    this.minValToShow = minValToShow;
    createElementColors();
  }
  
  /**
   * Gives each zone above minValToShow the base colour with opacity proportional to its share of
   * the total. If the total does not exceed the threshold, the existing colours stay as they are.
   * At most nine zones fit.
   */
  protected void createElementColors() {
    if (zonePresence == null)
      return;
    
    if (sumPresence <= minValToShow)
      return;
    
    if (zoneColors == null)
      zoneColors = new Color[9];
    
    for (int i=0; i<zonePresence.length; i++) {
      if (zonePresence[i] <= minValToShow)
        zoneColors[i] = null;
      else {
        // Example: a presence of 3 out of a total of 12 gives alpha round(63.75) = 64.
        int op = Math.round(zonePresence[i] * 255 / sumPresence);
        zoneColors[i] = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), op);
      }
    }
  }

  public void draw(Graphics g, int x, int y, int w, int h) {
    if (g==null) return;
//draw th start and end
    if (start>0 || end<100) {
      g.setColor(baseColor);
      // The time bar sits 4 px below the glyph, with ticks at 0, 50 and 100 percent and a 5 px
      // band from start to end. Example: diameter 30, start 25 and end 50 give a band from 7.5 to
      // 15 px right of the left tick.
      int xx=x-diameter/2, yy=y+diameter/2+4;
      g.drawLine(xx,yy,xx+diameter,yy);
      g.drawLine(xx,yy-2,xx,yy+2);
      g.drawLine(xx+diameter/2,yy-2,xx+diameter/2,yy+2);
      g.drawLine(xx+diameter,yy-2,xx+diameter,yy+2);
      int xfrom=Math.round(xx+start*diameter/100), xto=Math.round(xx+end*diameter/100);
      for (int i=-2; i<=2; i++)
        g.drawLine(xfrom,yy+i,xto,yy+i);
    }
// draw the glyph, if the zonePresence have been set.
    if (zonePresence == null) return;
    // Nothing is drawn when the total does not exceed the threshold, matching createElementColors,
    // which skips such data.
    if (sumPresence <= minValToShow)
      return;
//check the elements
    if (elements == null) //means that neither elementsLeft nor elementsRight has been created
      makeElements();
    if (elementsLeft == null) //means that only elements exist
      makeElementsLeftAndRight();
    // Rescale whenever this glyph's diameter differs from the one the shared arrays were made for.
    if (diameter != lastScaleDiameter || pxBase == null)
      scaleElements(diameter);
    if (zoneColors == null)
      createElementColors();
//find the maximal dimension of the zones
    int maxDim = pxBase[0].length;
    for (int i=1; i<pxBase.length; i++)
      if (maxDim < pxBase[i].length)
        maxDim = pxBase[i].length;
    // Working buffers sized to the longest closed outline and shared by all glyphs.
    if (ppx == null || ppx.length != maxDim) {
      ppx = new int[maxDim];
      ppy = new int[maxDim];
    }
//main loop for drawing all elements
    Color colour35 = new Color(baseColor.getRed(), baseColor.getGreen(),
                             baseColor.getBlue(), 35);
    // Each index i here must be valid in the element arrays and in zoneColors.
    for (int i=0; i<zonePresence.length; i++) {
      int px[][] = null, py[][] = null;
      switch (orientation) {
        case rightOriented:
          px = pxRight; py = pyRight;
          break;
        case leftOriented:
          px = pxLeft; py = pyLeft;
          break;
        case bottomOriented:
          px = pxBottom; py = pyBottom;
          break;
        default:
          px = pxBase; py = pyBase;
      }
      for (int j=0; j<px[i].length; j++) {
        ppx[j] = px[i][j] + x;
        ppy[j] = py[i][j] + y;
      }
      // Zones not above the threshold get only a faint outline (alpha 35), and when bSmallVals is
      // off only the centre keeps it.
      g.setColor(zoneColors[i]!=null?zoneColors[i]:colour35);
      if (zoneColors[i]!=null)
        g.fillPolygon(ppx, ppy, px[i].length);
      if (zoneColors[i]!=null || i==0 || bSmallVals)
        g.drawPolygon(ppx, ppy, px[i].length);
    }
  }

  /**
   * Copies the state into gl. Both glyphs then share the zonePresence and zoneColors arrays; the
   * last line replaces the colours the setters computed from gl's old base colour.
   */
  public void copyData(PositionGlyph gl) {
    if (gl == null) return;
    gl.start=this.start;
    gl.end=this.end;
    gl.setZonePresence(this.zonePresence);
    gl.sumPresence=this.sumPresence;
    gl.setOrientation(this.orientation);
    gl.setShowSmallVals(this.bSmallVals);
    gl.setMinValToShow(this.minValToShow);
    gl.setDiameter(this.diameter);
    gl.setBaseColor(this.baseColor);
    gl.zoneColors=this.zoneColors;
  }
}
