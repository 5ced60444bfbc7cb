/*
 * Holds one component's placement for SizeGridLayout: its starting cell, its span in cells,
 * horizontal and vertical alignment codes, and pixel margins et, eb, el and er taken from the top,
 * bottom, left and right of the span.
 */
package valralio;

import java.io.Serializable;

public class SizeGridConstraints implements Serializable {

  public static final int TOP     =0;
  public static final int VCENTRE =1;
  public static final int BOTTOM  =2;
  public static final int VFILL   =3;

  /**
   * As layoutContainer reads them, RIGHT keeps the component at the left of its area, LEFT moves
   * it to the right edge, and HFILL keeps the full width.
   */
  public static final int RIGHT   =0;
  public static final int HCENTRE =1;
  public static final int LEFT    =2;
  public static final int HFILL   =3;

  int x,y,width,height,valig,halig,et,eb,el,er;

  public SizeGridConstraints() {
    this(0,0,1,1,LEFT,TOP,0,0,0,0);
  }

  public SizeGridConstraints(int _x,int _y,int _width,int _height,
			     int _halig,int _valig,int _et,int _eb,int _el,int _er) {
    x = _x;
    y = _y;
    width = _width;
    height = _height;
    halig = _halig;
    valig = _valig;
    et = _et;
    eb = _eb;
    el = _el;
    er = _er;
  }

}
