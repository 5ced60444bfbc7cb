/*
 * Keeps the territory last asked for (terr) and a MapContext that fits it to the component's
 * current size. All drawing and mouse conversion goes through getMapContext, which refits whenever
 * the size has changed. Layers come from a DLayerManager and are drawn in index order into an
 * off-screen image. Before drawing, each layer gets the highlighted and selected ids from its
 * entity set's highlighter. The canvas repaints on any event from the manager, its layers or their
 * highlighters. Panning and zooming compute a new territory and pass it to showTerrExtent, the
 * only place that notifies listeners.
 */
package spade.vis.dmap;

import java.awt.*;
import java.awt.event.*;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;
import spade.vis.geometry.RealRectangle;
import spade.vis.map.MapContext;
import spade.vis.map.MapDraw;

/**
* Draws the layers of a layer manager. Dragging the mouse pans the map, the
* wheel zooms; after each change of the visible territory the listeners get
* "MapScale" with the new territory (on the event thread, after the pending redraw). A click selects the objects under the
* mouse in the highlighters of their entity sets, and the selection and
* highlighting are shown.
*/
public class MapCanvas extends Canvas implements MapDraw, PropertyChangeListener, HighlightListener,
                                                 MouseListener, MouseMotionListener, MouseWheelListener {
  protected DLayerManager lman=null;
  protected MapContext mc=new MapContext();
  /**
   * May show more than asked, since fitting keeps the aspect ratio; null until the first
   * showTerrExtent or paint.
   */
  protected RealRectangle terr=null;
  protected PropertyChangeSupport pcs=new PropertyChangeSupport(this);
  protected boolean useDrawingThreads=false;
  protected Point dragStart=null;
  /**
   * Maps an entity set identifier to its highlighter; while null, clicks select nothing and no
   * object marks are set.
   */
  protected java.util.function.Function<String,Highlighter> highlighterSource=null;
  /**
   * A NaN x means no mark is drawn.
   */
  protected float markX=Float.NaN, markY=Float.NaN;

  public MapCanvas() {
    setBackground(Color.white);
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseWheelListener(this);
  }

  public void setLayerManager(DLayerManager lman) {
    // Detach from the old manager first, so its events no longer repaint this canvas.
    if (this.lman!=null) this.lman.removePropertyChangeListener(this);
    this.lman=lman;
    if (lman!=null) lman.addPropertyChangeListener(this);
    // Listening to each existing layer makes changes of a single layer repaint the map; later
    // layers are hooked up in propertyChange.
    for (int i=0; lman!=null && i<lman.getLayerCount(); i++)
      ((DGeoLayer)lman.getGeoLayer(i)).addPropertyChangeListener(this);
  }

  public DLayerManager getLayerManager() { return lman; }

  /** Where the highlighters of the entity sets come from (the supervisor). */
  public void setHighlighterSource(java.util.function.Function<String,Highlighter> src) {
    highlighterSource=src;
    // Layers present now are registered here; layers added afterwards are registered when their
    // LayerAdded event arrives.
    for (int i=0; lman!=null && i<lman.getLayerCount(); i++) listenToHighlighter((DGeoLayer)lman.getGeoLayer(i));
  }

  /** Listens to the highlighter of the entity set of the layer. */
  protected void listenToHighlighter(DGeoLayer l) {
    Highlighter h=(highlighterSource==null)?null:highlighterSource.apply(l.getEntitySetIdentifier());
    if (h!=null) h.addHighlightListener(this);
  }

  public MapContext getMapContext() {
    Dimension d=getSize();
    // Refits only for a real size that differs from the viewport, e.g. after a resize; while the
    // size is zero the previous mapping stays.
    if (d.width>0 && d.height>0 && !new Rectangle(0,0,d.width,d.height).equals(mc.getViewportBounds()))
      mc.setVisibleTerritory(terr,new Rectangle(0,0,d.width,d.height));
    return mc;
  }

  public boolean doesUseDrawingThreads() { return useDrawingThreads; }

  public void setUseDrawingThreads(boolean value) { useDrawingThreads=value; }

  public Dimension getPreferredSize() { return new Dimension(600,450); }

  /** Shows the territory (fitted to the window) and tells the listeners. */
  public void showTerrExtent(float x1, float y1, float x2, float y2) {
    terr=new RealRectangle(x1,y1,x2,y2);
    Dimension d=getSize();
    // With no size yet, null keeps the previous viewport, and getMapContext redoes the fit once
    // the size is known.
    mc.setVisibleTerritory(terr,(d.width>0 && d.height>0)?new Rectangle(0,0,d.width,d.height):null);
    repaint();
    // The listeners are told after the pending drawing events, as after a redraw of the map.
    RealRectangle shown=mc.getVisibleTerritory();
    EventQueue.invokeLater(()->pcs.firePropertyChange(new PropertyChangeEvent(this,"MapScale",null,shown)));
  }

  public void showWholeTerritory() {
    RealRectangle r=(lman==null)?null:lman.getWholeTerritoryBounds();
    if (r==null) return;
    // Adds 5% on each side, with a floor so a single point still gets a nonzero extent; e.g. x
    // bounds 0..100 become -5..105.
    float dx=Math.max((r.rx2-r.rx1)*0.05f,1e-4f), dy=Math.max((r.ry2-r.ry1)*0.05f,1e-4f);
    showTerrExtent(r.rx1-dx,r.ry1-dy,r.rx2+dx,r.ry2+dy);
  }

  public void markPosition(float x, float y) { markX=x; markY=y; repaint(); }

  public void update(Graphics g) { paint(g); }

  public void paint(Graphics g) {
    Dimension d=getSize();
    // createImage gives null while the canvas is not displayable, and drawing then goes straight
    // to g.
    Image img=createImage(Math.max(d.width,1),Math.max(d.height,1));
    Graphics ig=(img==null)?g:img.getGraphics();
    ig.setColor(getBackground());
    ig.fillRect(0,0,d.width,d.height);
    // Without a requested territory the whole layer bounds are used, with no margin and no
    // MapScale event.
    if (terr==null && lman!=null) {
      RealRectangle r=lman.getWholeTerritoryBounds();
      if (r!=null) terr=r;
    }
    MapContext ctx=getMapContext();
    if (lman!=null && terr!=null) {
      // The tile layer goes first so all other layers lie over it.
      if (lman.getOSMLayer()!=null) lman.getOSMLayer().draw(ig,ctx);
      for (int i=0; i<lman.getLayerCount(); i++) {
        DGeoLayer l=(DGeoLayer)lman.getGeoLayer(i);
        Highlighter h=(highlighterSource==null)?null:highlighterSource.apply(l.getEntitySetIdentifier());
        // Marks are refreshed here on every paint, which is why highlight events only need to
        // repaint.
        if (h!=null) l.setObjectMarks(h.getHighlightedObjects(),h.getSelectedObjects());
        l.draw(ig,ctx);
      }
      if (!Float.isNaN(markX)) {
        int x=ctx.scrX(markX), y=ctx.scrY(markY);
        ig.setColor(Color.red);
        ig.drawLine(x-6,y,x+6,y);
        ig.drawLine(x,y-6,x,y+6);
      }
    }
    if (img!=null) { g.drawImage(img,0,0,null); ig.dispose(); }
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    // pcs is still null inside the superclass constructor, because field initialisers run after
    // it; such calls go to Component's own listener list.
    if (pcs!=null) pcs.addPropertyChangeListener(l); else super.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    if (pcs!=null) pcs.removePropertyChangeListener(l); else super.removePropertyChangeListener(l);
  }

  /** Changes of layers or of the layer manager make the map redraw; the highlighter of an added layer is listened to. */
  public void propertyChange(PropertyChangeEvent e) {
    // Every event repaints; only a LayerAdded from the manager itself, carrying a DGeoLayer, also
    // hooks up the new layer and its highlighter.
    if (e.getSource()==lman && "LayerAdded".equals(e.getPropertyName()) && e.getNewValue() instanceof DGeoLayer) {
      ((DGeoLayer)e.getNewValue()).addPropertyChangeListener(this);
      listenToHighlighter((DGeoLayer)e.getNewValue());
    }
    repaint();
  }

  public void highlightSetChanged(Object source, String setId, Vector highlighted) { repaint(); }

  public void selectSetChanged(Object source, String setId, Vector selected) { repaint(); }

  /** The ids of the objects under the screen point, by entity set. */
  protected void selectAt(int sx, int sy, boolean add) {
    if (lman==null || highlighterSource==null) return;
    MapContext ctx=getMapContext();
    // A tolerance of four pixels in world units; e.g. at 0.5 units per pixel a click hits objects
    // within 2 units.
    float x=ctx.absX(sx), y=ctx.absY(sy), tol=ctx.getPixelValue()*4;
    for (int i=0; i<lman.getLayerCount(); i++) {
      DGeoLayer l=(DGeoLayer)lman.getGeoLayer(i);
      Highlighter h=highlighterSource.apply(l.getEntitySetIdentifier());
      if (h==null) continue;
      Vector<String> ids=l.findObjectsAt(x,y,tol);
      // Without Shift every layer's selection is replaced, so a click on empty space clears it;
      // with Shift the found ids are added.
      if (add) h.makeObjectsSelected(this,ids); else h.replaceSelectedObjects(this,ids);
    }
  }

  public void mouseClicked(MouseEvent e) { selectAt(e.getX(),e.getY(),e.isShiftDown()); }

  public void mousePressed(MouseEvent e) { dragStart=e.getPoint(); }

  public void mouseReleased(MouseEvent e) {
    // A release at the press point is a click, handled by mouseClicked.
    if (dragStart!=null && terr!=null && !dragStart.equals(e.getPoint())) {
      MapContext ctx=getMapContext();
      // Screen y grows downward, so its sign is flipped; e.g. dragging 10 pixels right at scale 2
      // gives dx=-20, and the map follows the mouse while keeping its scale.
      float dx=(dragStart.x-e.getX())*ctx.getPixelValue(), dy=(e.getY()-dragStart.y)*ctx.getPixelValue();
      RealRectangle t=ctx.getVisibleTerritory();
      showTerrExtent(t.rx1+dx,t.ry1+dy,t.rx2+dx,t.ry2+dy);
    }
    dragStart=null;
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    RealRectangle t=getMapContext().getVisibleTerritory();
    if (t==null) return;
    // A positive rotation zooms out to 125%; any other value, including 0, zooms in to 80%, about
    // the centre. E.g. width 100 becomes 125 or 80.
    float f=(e.getWheelRotation()>0)?1.25f:0.8f, cx=(t.rx1+t.rx2)/2, cy=(t.ry1+t.ry2)/2,
        w=(t.rx2-t.rx1)*f/2, h=(t.ry2-t.ry1)*f/2;
    showTerrExtent(cx-w,cy-h,cx+w,cy+h);
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseDragged(MouseEvent e) {}

  public void mouseMoved(MouseEvent e) {}
}
