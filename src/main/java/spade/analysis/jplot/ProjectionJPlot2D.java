/*
 * Shows a 2D projection from a ProjectionProvider as dots in a Swing panel and ties them to a
 * Highlighter by object identifier. A provider change event is moved onto the event thread, where
 * it stores the new coordinates and invalidates both cached images. paintComponent then maps
 * coordinates to pixels, renders all active dots into one image, puts the selected dots over a
 * copy of it in a second image, and paints highlighted dots live on top. Mouse moves and clicks
 * turn pixel hits into identifiers for the highlighter, and its callbacks turn identifiers back
 * into indexes for the next repaint.
 */
package spade.analysis.jplot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.analysis.plot.projection.ProjectionProvider;
import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;

/**
 * A Swing plot of a 2D projection of objects (one point per object). The points
 * can be highlighted (mouse over) and selected (click) through the highlighter of
 * the objects' set. Subclasses may draw the points differently by overriding
 * drawPoints and drawPoint.
 */
public class ProjectionJPlot2D extends JPanel
    implements MouseListener, MouseMotionListener, HighlightListener, ChangeListener {
  /**
   * The distance in pixels within which points are found at a mouse position
   */
  public int tolerance=3;
  /**
   * Which points are active (by the filter); null means all
   */
  public boolean stillActive[]=null;
  /**
   * Indexes of the selected and highlighted points
   */
  public ArrayList<Integer> selIdxs=null, hlIdxs=null;
  /**
   * Identifiers of the objects, in the order of the points
   */
  public String oIds[]=null;
  /**
   * When set through setHighlighter, the panel listens to it, and its callbacks are what keep
   * selIdxs and hlIdxs current.
   */
  public Highlighter highlighter=null;
  /**
   * Whether the off-screen images with all points and with the selected points are valid
   */
  public boolean off_Valid=false, off_selected_Valid=false;
  /**
   * Cached layers sized to the panel: off holds all active dots on a transparent background, and
   * off_selected is off plus the selected dots drawn over it.
   */
  protected BufferedImage off=null, off_selected=null;
  /**
   * Each row of proj is one object, with x in column 0 and y in column 1; a null row or a NaN
   * coordinate leaves the object unplaced.
   */
  public double distances[][]=null, proj[][]=null;
  public ProjectionProvider projectionProvider=null;
  /**
   * Screen positions of the points
   */
  public int px[]=null, py[]=null;
  /**
   * The default dot colour is half transparent (alpha 128), so overlapping dots darken where they
   * pile up.
   */
  public Color dotColor=new Color(0,0,0,128), highlightColor=Color.red,
      highlightFillColor=new Color(255,255,0,96), selectColor=Color.black;
  public Stroke strokeSelected=new BasicStroke(2);
  /**
   * margin keeps dots this many pixels away from every edge; dotSize is the circle radius, so a
   * plain dot spans 8 pixels.
   */
  protected static final int margin=20, dotSize=4;
  protected boolean destroyed=false;

  /**
   * Registering with the shared ToolTipManager is what makes Swing call getToolTipText(MouseEvent)
   * while the mouse rests over the panel.
   */
  public ProjectionJPlot2D() {
    super();
    setBackground(Color.white);
    addMouseListener(this);
    addMouseMotionListener(this);
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Moves the listener registration from the old highlighter to the new one; passing null only
   * unregisters, which destroy relies on.
   */
  public void setHighlighter(Highlighter highlighter) {
    if (this.highlighter!=null)
      this.highlighter.removeHighlightListener(this);
    this.highlighter=highlighter;
    if (highlighter!=null)
      highlighter.addHighlightListener(this);
  }

  public void setProjectionProvider(ProjectionProvider pp) {
    projectionProvider=pp;
    if (pp!=null)
      pp.addChangeListener(this);
  }

  /**
   * A new projection has come from the provider (possibly from another thread)
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    // Events from anything other than the current provider, or arriving after destroy, are
    // dropped.
    if (destroyed || projectionProvider==null || e.getSource()!=projectionProvider) return;
    // The provider may report from a worker thread, so reading the projection and resetting the
    // cache flags is deferred to the event thread, where paintComponent reads the same fields.
    SwingUtilities.invokeLater(()->{
      proj=projectionProvider.getProjection();
      off_Valid=off_selected_Valid=false;
      redraw();
    });
  }

  public void redraw() {
    repaint();
  }

  /**
   * Computes the screen positions of the points, keeping the aspect ratio of the projection
   */
  protected void computeScreenPositions(int w, int h) {
    if (proj==null) {
      px=py=null;
      return;
    }
    // The bounds start as NaN so that the first valid point sets all four of them; rows that are
    // null or contain a NaN are skipped.
    double x1=Double.NaN, x2=x1, y1=x1, y2=x1;
    for (double p[]:proj)
      if (p!=null && !Double.isNaN(p[0]) && !Double.isNaN(p[1])) {
        if (Double.isNaN(x1) || p[0]<x1) x1=p[0];
        if (Double.isNaN(x2) || p[0]>x2) x2=p[0];
        if (Double.isNaN(y1) || p[1]<y1) y1=p[1];
        if (Double.isNaN(y2) || p[1]>y2) y2=p[1];
      }
    px=new int[proj.length];
    py=new int[proj.length];
    // One scale for both axes keeps the aspect ratio and is taken from the tighter direction; the
    // 1e-10 floor avoids a division by zero when all points share an x or a y. Example: a 240x140
    // panel with x from 0 to 10 and y from 0 to 5 gives min(200/10, 100/5) = 20.
    double scale=Math.min((w-2*margin)/Math.max(x2-x1,1e-10),(h-2*margin)/Math.max(y2-y1,1e-10));
    // The offsets centre the scaled box; in the example dx = round((240-200)/2) = 20 and dy =
    // round((140-100)/2) = 20.
    int dx=(int)Math.round((w-(x2-x1)*scale)/2), dy=(int)Math.round((h-(y2-y1)*scale)/2);
    // Unplaced objects get -1000 in both arrays; drawPoint rejects this as lying outside the
    // panel, and no mouse position comes within tolerance of it.
    for (int i=0; i<proj.length; i++)
      if (proj[i]==null || Double.isNaN(proj[i][0]) || Double.isNaN(proj[i][1]))
        px[i]=py[i]=-1000;
      else {
        // y is flipped because screen y grows downward; in the example the point (10,5) lands at
        // px = 20+200 = 220 and py = 140-20-100 = 20, the upper right corner of the drawing area.
        px[i]=dx+(int)Math.round((proj[i][0]-x1)*scale);
        py[i]=h-dy-(int)Math.round((proj[i][1]-y1)*scale);
      }
  }

  @Override
  protected void paintComponent(Graphics g0) {
    super.paintComponent(g0);
    int w=getWidth(), h=getHeight();
    // Below 2*margin in either direction there is no room to draw, so only a status text is shown.
    if (proj==null || w<2*margin || h<2*margin) {
      g0.setColor(Color.gray);
      g0.drawString((projectionProvider==null)?"No projection":"Waiting for the projection...",10,20);
      return;
    }
    // A new panel size, or a point count that no longer matches px, forces fresh images and marks
    // both layers invalid.
    if (off==null || off.getWidth()!=w || off.getHeight()!=h || px==null || px.length!=proj.length) {
      off=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
      off_selected=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
      off_Valid=off_selected_Valid=false;
    }
    // Rebuilding the base layer also invalidates the selection layer, because that layer is a copy
    // of the base layer with extra marks.
    if (!off_Valid) {
      computeScreenPositions(w,h);
      Graphics2D g=off.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      g.setBackground(new Color(0,0,0,0));
      g.clearRect(0,0,w,h);
      drawPoints(g);
      g.dispose();
      off_Valid=true;
      off_selected_Valid=false;
    }
    if (!off_selected_Valid) {
      Graphics2D g=off_selected.createGraphics();
      g.setBackground(new Color(0,0,0,0));
      g.clearRect(0,0,w,h);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      // Selected dots are drawn over a copy of the base layer, so a change of selection does not
      // require redrawing every point.
      g.drawImage(off,0,0,null);
      // Indexes are checked against px because they may come from an older and longer identifier
      // array.
      if (selIdxs!=null)
        for (int i:selIdxs)
          if (i<px.length)
            drawPoint(g,w,h,i,px[i],py[i],false,true);
      g.dispose();
      off_selected_Valid=true;
    }
    // Highlighted dots are painted straight onto the screen on every paint, so a highlight change
    // needs only a repaint and leaves both cached layers valid; a highlighted dot that is also
    // selected keeps the thick stroke.
    Graphics2D g=(Graphics2D)g0;
    g.drawImage(off_selected,0,0,null);
    if (hlIdxs!=null)
      for (int i:hlIdxs)
        if (i<px.length)
          drawPoint(g,w,h,i,px[i],py[i],true,selIdxs!=null && selIdxs.contains(i));
  }

  /**
   * Draws all (active) points
   */
  public void drawPoints(Graphics2D g) {
    for (int i=0; i<proj.length; i++)
      if (stillActive==null || stillActive[i])
        drawPoint(g,getWidth(),getHeight(),i,px[i],py[i],false,false);
  }

  /**
   * Draws one point as a small circle
   */
  public void drawPoint(Graphics2D g, int w, int h, int idx, int x, int y, boolean highlighted, boolean selected) {
    // Points outside the panel are skipped, including the -1000 marker used for unplaced objects.
    if (x<0 || y<0 || x>w || y>h) return;
    if (highlighted) {
      g.setColor(highlightFillColor);
      g.fillOval(x-dotSize-1,y-dotSize-1,2*dotSize+2,2*dotSize+2);
    }
    // The caller's stroke is restored at the end, so the thicker outline of one dot does not carry
    // over to the following ones.
    Stroke str=g.getStroke();
    if (highlighted || selected)
      g.setStroke(strokeSelected);
    g.setColor(highlighted?highlightColor:selected?selectColor:dotColor);
    g.drawOval(x-dotSize,y-dotSize,2*dotSize,2*dotSize);
    g.setStroke(str);
  }

  /**
   * Indexes of the active points within the tolerance from the position, or null
   */
  public ArrayList<Integer> getPointIndexesAtPosition(int x, int y, int tolerance) {
    // The hit area is a square with sides of 2*tolerance+1 pixels, not a circle; with tolerance 3
    // it is 7x7 pixels. Callers test the result only for null, never for an empty list.
    if (px==null || py==null) return null;
    ArrayList<Integer> idxs=null;
    for (int i=0; i<px.length; i++)
      if ((stillActive==null || stillActive[i]) &&
          Math.abs(px[i]-x)<=tolerance && Math.abs(py[i]-y)<=tolerance) {
        if (idxs==null)
          idxs=new ArrayList<Integer>(10);
        idxs.add(i);
      }
    return idxs;
  }

  /**
   * The index of the active point nearest to the position within the tolerance, or -1
   */
  public int getPointIndexAtPosition(int x, int y, int tolerance) {
    // Among the hits in the square, picks the smallest Euclidean distance; on equal distance the
    // lower index wins because the comparison is strict.
    ArrayList<Integer> idxs=getPointIndexesAtPosition(x,y,tolerance);
    if (idxs==null) return -1;
    int best=-1;
    double bestD=Double.NaN;
    for (int i:idxs) {
      double d=Math.hypot(px[i]-x,py[i]-y);
      if (best<0 || d<bestD) {
        best=i;
        bestD=d;
      }
    }
    return best;
  }

  @Override
  public String getToolTipText(MouseEvent me) {
    // Every object within the tolerance square is listed, one identifier per line of the HTML
    // text, so dots stacked on each other can all be identified.
    if (oIds==null) return null;
    ArrayList<Integer> idxs=getPointIndexesAtPosition(me.getX(),me.getY(),tolerance);
    if (idxs==null) return null;
    String txt="<html>";
    for (int i:idxs)
      if (i<oIds.length)
        txt+=oIds[i]+"<br>";
    return txt+"</html>";
  }

  protected Vector<String> getIds(ArrayList<Integer> idxs) {
    Vector<String> ids=new Vector<String>((idxs==null)?1:idxs.size());
    if (idxs!=null && oIds!=null)
      for (int i:idxs)
        if (i<oIds.length)
          ids.addElement(oIds[i]);
    return ids;
  }

  protected ArrayList<Integer> getIndexes(Vector objIds) {
    // A null or empty list yields null, which paintComponent and mouseMoved read as nothing
    // marked. The scan runs over the panel's identifiers, so the result is in point order and
    // identifiers that are not among the points are ignored.
    if (objIds==null || objIds.isEmpty() || oIds==null) return null;
    ArrayList<Integer> idxs=new ArrayList<Integer>(objIds.size());
    for (int i=0; i<oIds.length; i++)
      if (objIds.contains(oIds[i]))
        idxs.add(i);
    return idxs;
  }

  /**
   * A click on a point selects it or removes it from the selection; a click on
   * an empty place clears the selection
   */
  @Override
  public void mouseClicked(MouseEvent e) {
    // Without identifiers a point index cannot be translated for the highlighter, so the click is
    // ignored.
    if (highlighter==null || oIds==null) return;
    int idx=getPointIndexAtPosition(e.getX(),e.getY(),tolerance);
    if (idx<0) {
      highlighter.clearSelection(this);
      return;
    }
    Vector<String> v=new Vector<String>(1);
    v.addElement(oIds[idx]);
    // Toggles only the clicked object; all other objects keep their selection state.
    if (highlighter.isObjectSelected(oIds[idx]))
      highlighter.makeObjectsDeselected(this,v);
    else
      highlighter.makeObjectsSelected(this,v);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (highlighter==null || oIds==null) return;
    ArrayList<Integer> idxs=getPointIndexesAtPosition(e.getX(),e.getY(),tolerance);
    // Clearing is sent only while something is highlighted, and a new highlight only when the hit
    // set differs from hlIdxs, so moving over the same dot does not flood the highlighter; hlIdxs
    // itself changes only in highlightSetChanged.
    if (idxs==null) {
      if (hlIdxs!=null && !hlIdxs.isEmpty())
        highlighter.clearHighlighting(this);
    }
    else
      if (hlIdxs==null || !hlIdxs.equals(idxs))
        highlighter.makeObjectsHighlighted(this,getIds(idxs));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Leaving the panel clears the highlighting, since no further mouseMoved event would do so.
    if (highlighter!=null && hlIdxs!=null && !hlIdxs.isEmpty())
      highlighter.clearHighlighting(this);
  }

  @Override
  public void mousePressed(MouseEvent e) {}
  @Override
  public void mouseReleased(MouseEvent e) {}
  @Override
  public void mouseEntered(MouseEvent e) {}
  @Override
  public void mouseDragged(MouseEvent e) {}

  @Override
  public void highlightSetChanged(Object source, String setId, Vector highlighted) {
    // Only the live highlight overlay changes, so both cached layers stay valid.
    hlIdxs=getIndexes(highlighted);
    repaint();
  }

  @Override
  public void selectSetChanged(Object source, String setId, Vector selected) {
    // The selection layer must be rebuilt, while the base layer stays valid.
    selIdxs=getIndexes(selected);
    off_selected_Valid=false;
    repaint();
  }

  public void destroy() {
    // The flag is set first so that provider events arriving during teardown are dropped; the
    // provider is destroyed along with the panel.
    destroyed=true;
    setHighlighter(null);
    if (projectionProvider!=null)
      projectionProvider.destroy();
  }

  public boolean isDestroyed() {
    return destroyed;
  }
}
