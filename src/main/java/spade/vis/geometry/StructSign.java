/*
 * Holds the parts, colours and display options shared by the concrete sign forms. The size falls
 * back to a default diameter. The mayChange flags record which numbered properties a user may
 * alter.
 */
package spade.vis.geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import spade.lib.basicwin.Metrics;
import spade.lib.color.CS;

/**
* A structural diagram sign: parts (values) shown with colours; subclasses
* draw the concrete form.
*/
public abstract class StructSign implements DrawableSymbol {
  public float parts[]=null;
  public Color colors[]=null;
  public int transparency=0;
  public int mm=Metrics.mm();
  public int labelX=0, labelY=0;
  public boolean isRound=false, usesFrame=false;
  /**
   * -1 means not set, and getDiameter then uses the default.
   */
  protected int size=-1;
  /** which properties (by numbers) the user may change */
  protected boolean mayChange[]=new boolean[10];

  public void setParts(float parts[]) { this.parts=parts; }

  public void setColors(Color colors[]) { this.colors=colors; }

  public void setDefaultColors() {
    // One colour per part, or a single one without parts; call after setParts so the counts match.
    int n=(parts==null)?1:parts.length;
    colors=new Color[n];
    for (int i=0; i<n; i++) colors[i]=CS.getNiceColor(i);
  }

  public void setMayChangeProperty(int propN, boolean value) {
    // Numbers outside 0..9 are ignored here and read as false below.
    if (propN>=0 && propN<mayChange.length) mayChange[propN]=value;
  }

  public boolean getMayChangeProperty(int propN) {
    return propN>=0 && propN<mayChange.length && mayChange[propN];
  }

  public void setSize(int size) { this.size=size; }

  /** The diameter in pixels: the set size or 10 mm. */
  public int getDiameter() { return (size>0)?size:10*mm; }

  public void draw(Graphics g, Rectangle r) { draw(g,r.x,r.y,r.width,r.height); }

  public abstract void draw(Graphics g, int x, int y, int w, int h);

  public abstract void draw(Graphics g, int x, int y);
}
