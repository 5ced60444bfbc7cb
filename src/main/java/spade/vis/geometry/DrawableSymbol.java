/*
 * Sizing and drawing are separate calls; draw receives a pixel corner and extent.
 */
package spade.vis.geometry;

import java.awt.Graphics;

/**
* A symbol that may be drawn in a rectangle on a map or in a display.
*/
public interface DrawableSymbol {
  public void setSize(int size);

  public void draw(Graphics g, int x, int y, int w, int h);
}
