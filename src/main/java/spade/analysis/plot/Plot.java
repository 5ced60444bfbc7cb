/*
 * Base for plots drawn on an AWT Canvas: it receives the canvas's mouse events and listens to the
 * highlighter of the shown object set, repainting the canvas on every selection or highlight
 * change. Subclasses supply the drawing and the clicked, moved and exited handlers, which this
 * abstract class leaves open. setCanvas and setDataSource must be called for these links to exist,
 * and destroy undoes both.
 */
package spade.analysis.plot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import spade.analysis.system.Supervisor;
import spade.lib.basicwin.Drawable;
import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;
import spade.vis.database.AttributeDataPortion;

/**
* The base of plots drawn in a PlotCanvas: keeps the supervisor, the data source
* and its highlighter, and passes the mouse events of the canvas to the subclass.
*/
public abstract class Plot implements Drawable, MouseListener, MouseMotionListener, HighlightListener {
  /**
  * The background colour of plot areas
  */
  public static Color plotAreaColor=new Color(250,250,245);

  protected Supervisor supervisor=null;
  protected Canvas canvas=null;
  protected AttributeDataPortion dataTable=null;
  protected Highlighter highlighter=null;
  /**
  * Whether the user may select and highlight objects by mouse
  */
  protected boolean allowSelection=true, allowHighlighting=true;
  protected String methodId=null, name=null;
  protected boolean destroyed=false;

  /**
  * @param supervisor - links the plot with other displays (highlighting, colours)
  * @param altSupervisor - used if the first one is null
  */
  public Plot(boolean allowSelection, boolean allowHighlighting, Supervisor supervisor, Supervisor altSupervisor) {
    this.allowSelection=allowSelection;
    this.allowHighlighting=allowHighlighting;
    this.supervisor=(supervisor!=null)?supervisor:altSupervisor;
  }

  public Supervisor getSupervisor() {
    return supervisor;
  }

  @Override
  public void setCanvas(Canvas c) {
    // Mouse listeners move from the previous canvas to the new one, so a replaced canvas no longer
    // reaches the plot; null only detaches.
    if (canvas!=null) {
      canvas.removeMouseListener(this);
      canvas.removeMouseMotionListener(this);
    }
    canvas=c;
    if (canvas!=null) {
      canvas.addMouseListener(this);
      canvas.addMouseMotionListener(this);
    }
  }

  public void setDataSource(AttributeDataPortion table) {
    dataTable=table;
    // The old highlighter stops notifying this plot; the new one is looked up by the table's
    // object set identifier, and without a table or supervisor there is none.
    if (highlighter!=null)
      highlighter.removeHighlightListener(this);
    highlighter=(table==null || supervisor==null)?null:supervisor.getHighlighter(table.getEntitySetIdentifier());
    if (highlighter!=null)
      highlighter.addHighlightListener(this);
  }

  public AttributeDataPortion getDataTable() {
    return dataTable;
  }

  public void setMethodId(String id) {
    methodId=id;
  }

  public String getMethodId() {
    return methodId;
  }

  public String getName() {
    // Falls back from the explicit name to the table's name and then to the method identifier.
    return (name!=null)?name:(dataTable!=null)?dataTable.getName():methodId;
  }

  public void setName(String name) {
    this.name=name;
  }

  public void redraw() {
    if (canvas!=null)
      canvas.repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(450,450);
  }

  @Override
  public void highlightSetChanged(Object source, String setId, Vector highlighted) {
    redraw();
  }

  @Override
  public void selectSetChanged(Object source, String setId, Vector selected) {
    redraw();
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
  public void destroy() {
    if (highlighter!=null)
      highlighter.removeHighlightListener(this);
    // Detaching the canvas removes the mouse listeners; the highlighter reference itself is kept.
    setCanvas(null);
    destroyed=true;
  }

  @Override
  public boolean isDestroyed() {
    return destroyed;
  }
}
