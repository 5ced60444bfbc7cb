/*
 * Stores one colour per object together with that object's index and time, in three parallel
 * vectors that add keeps the same length. The series paints the colours as equal-width vertical
 * bars. Statistics and fragments are not supported here and return null.
 */
package spade.time.data;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.util.Vector;

import spade.time.TimeMask;
import spade.time.TimeMoment;

/**
* A series of colours of objects (e.g. from a clustering or a projection)
* at their times: the i-th element belongs to the object with index i.
*/
public class ColorTimeSeries extends TimeSeries {
  public Vector<Color> colors=null;
  public Vector<Integer> objIdx=null;
  /** the display that gave the colours (e.g. a projection plot) */
  public Object colorer=null;

  public void initialize(int capacity) {
    // The vectors start with room for at least 10 elements and grow by 100 at a time.
    colors=new Vector<>(Math.max(capacity,10),100);
    objIdx=new Vector<>(Math.max(capacity,10),100);
    times=new Vector<>(Math.max(capacity,10),100);
  }

  public void add(int objIndex, TimeMoment t, Color c) {
    // The first add without an earlier initialize creates the vectors.
    if (colors==null) initialize(100);
    objIdx.addElement(objIndex);
    times.addElement(t);
    colors.addElement(c);
  }

  public void setColorer(Object colorer) { this.colorer=colorer; }

  public TimeSeries makeCopy() {
    ColorTimeSeries c=new ColorTimeSeries();
    copyTo(c);
    // The copy refers to the same colour and index vectors as this series, so later adds to either
    // one show in both.
    c.colors=colors; c.objIdx=objIdx; c.colorer=colorer;
    return c;
  }

  public boolean hasValues() { return colors!=null && !colors.isEmpty(); }

  public int getValueCount() { return (colors==null)?0:colors.size(); }

  public Object getValue(int idx) { return (colors==null || idx<0 || idx>=colors.size())?null:colors.elementAt(idx); }

  public Object[] getStatistics(TimeMoment t1, TimeMoment t2, TimeMask mask) { return null; }

  public BufferedImage getTSImage(int width, int height, float density, int fromIdx, int toIdx) {
    if (width<1 || height<1 || colors==null || colors.isEmpty()) return null;
    // The index range is clipped to the stored colours; an empty range after clipping draws
    // nothing.
    fromIdx=Math.max(fromIdx,0); toIdx=Math.min(toIdx,colors.size()-1);
    BufferedImage img=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    Graphics g=img.getGraphics();
    int n=toIdx-fromIdx+1;
    for (int i=fromIdx; i<=toIdx; i++)
      if (colors.elementAt(i)!=null) {
        g.setColor(colors.elementAt(i));
        // Bar i covers the i-th equal share of the width. For width 100 and 3 colours the bars
        // span 0–33, 33–66 and 66–100. Each bar is at least one pixel wide, so with more colours
        // than pixels the bars overlap and the later ones win.
        int x1=(i-fromIdx)*width/n, x2=(i-fromIdx+1)*width/n;
        g.fillRect(x1,0,Math.max(x2-x1,1),height);
      }
    g.dispose();
    return img;
  }

  public TimeSeries extractFragment(int idx1, int idx2, TimeMoment t0) { return null; }
}
