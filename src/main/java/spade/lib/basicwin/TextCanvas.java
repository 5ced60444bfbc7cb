/*
 * Canvas that stores text as lines split at newlines and word-wraps them to the current width,
 * using the font metrics, each time it is sized or painted. The preferred height follows the
 * number of wrapped lines.
 */
package spade.lib.basicwin;

import java.awt.*;
import java.util.Vector;

/**
* Shows a multi-line text, wrapping the lines to the width.
*/
public class TextCanvas extends Canvas {
  protected Vector<String> lines=new Vector<>();
  protected int prefWidth=400;

  public void setText(String text) {
    lines.removeAllElements();
    addTextLine(text);
  }

  public void addTextLine(String text) {
    if (text==null) return;
    // invalidate makes the container ask for the new preferred size, which grows with the line
    // count.
    for (String s:text.split("\n")) lines.addElement(s);
    invalidate();
    repaint();
  }

  protected Vector<String> wrap(FontMetrics fm, int width) {
    Vector<String> res=new Vector<>();
    for (String line:lines) {
      StringBuilder cur=new StringBuilder();
      for (String w:line.split(" ")) {
        // A word wider than the width by itself still gets a line of its own and is never broken.
        if (cur.length()>0 && fm.stringWidth(cur+" "+w)>width) {
          res.addElement(cur.toString()); cur.setLength(0);
        }
        if (cur.length()>0) cur.append(' ');
        cur.append(w);
      }
      res.addElement(cur.toString());
    }
    return res;
  }

  public Dimension getPreferredSize() {
    Font f=getFont();
    if (f==null) f=new Font("Dialog",Font.PLAIN,12);
    FontMetrics fm=getFontMetrics(f);
    // Before layout, at a width of 20 or less, the text wraps at 400 pixels; the 4 subtracted
    // leaves 2-pixel margins on both sides.
    int w=(getWidth()>20)?getWidth():prefWidth;
    return new Dimension(w,wrap(fm,w-4).size()*fm.getHeight()+4);
  }

  public void paint(Graphics g) {
    FontMetrics fm=g.getFontMetrics();
    // The first baseline sits at the ascent plus the 2-pixel top margin.
    int y=fm.getAscent()+2;
    for (String s:wrap(fm,getWidth()-4)) { g.drawString(s,2,y); y+=fm.getHeight(); }
  }
}
