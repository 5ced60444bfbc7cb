/*
 * Provides the shared machinery of time displays. This includes an off-screen image that is
 * invalidated on resize, scroll or redraw, a light vertical grid, and a record of the data item
 * last found under the mouse. setSupervisor links the canvas to the TimeUI and its focus interval,
 * so filter changes trigger redraw. destroy undoes those registrations. All painting is delegated
 * to the subclass's draw.
 */
package spade.time.vis;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToolTip;

import spade.analysis.system.Supervisor;
import spade.time.FocusInterval;
import spade.time.TimeMoment;
import spade.time.ui.TimeUI;

/**
* A base for displays drawing data over a time axis: the time span of the
* data (dataStart..dataEnd), the shown interval (start..end, timeLen steps),
* an off-screen image, the time filter's focus interval, and information
* about the data item under the mouse. Subclasses draw (draw), set up their
* view (visSetup, update) and give their height.
*/
public abstract class CanvasWithDataOverTime extends JComponent
    implements PropertyChangeListener, MouseMotionListener {
  protected static int nInstances=0;
  /**
   * Each instance takes the next value of the static counter, starting at 1.
   */
  protected int instanceN=++nInstances;
  protected Supervisor supervisor=null;
  protected TimeUI timeUI=null;
  protected FocusInterval timeFilterFocusInterval=null;
  protected TimeMoment dataStart=null, dataEnd=null, start=null, end=null, lastDataTime=null;
  /**
   * posIdx is -1 when no data item is under the mouse; clearLastDataInfo restores that value.
   */
  protected int drWidth=0, drHeight=0, timeLen=0, posIdx=-1, prefH=0, scrollPosY=0;
  protected String plotId=null, lastObjId=null, lastObjName=null, lastObjSetId=null,
      lastAttrName=null, lastQualitativeValue=null;
  protected double lastValue=Double.NaN;
  protected Image plotImage=null;
  protected boolean plotImageValid=false, destroyed=false;
  protected TimeLineLabelsCanvas tLabCanvas[]=null;

  public CanvasWithDataOverTime() {
    addMouseMotionListener(this);
    setToolTipText("");
    setBackground(Color.white);
    setOpaque(true);
  }

  public void setSupervisor(Supervisor supervisor) {
    this.supervisor=supervisor;
    // Without a UI or a TimeUI, the canvas stays unlinked and has no focus interval.
    if (supervisor!=null && supervisor.getUI()!=null) {
      timeUI=supervisor.getUI().getTimeUI();
      if (timeUI!=null) {
        timeUI.addPropertyChangeListener(this);
        setTimeFilterFocusInterval(timeUI.getTimeFilterFocusInterval());
      }
    }
  }

  public void setTimeFilterFocusInterval(FocusInterval fi) {
    // Moves the listener registration from the old focus interval to the new one. Passing the
    // current interval again does nothing.
    if (timeFilterFocusInterval==fi) return;
    if (timeFilterFocusInterval!=null) timeFilterFocusInterval.removePropertyChangeListener(this);
    timeFilterFocusInterval=fi;
    if (fi!=null) fi.addPropertyChangeListener(this);
  }

  public void setTimeLabelCanvases(TimeLineLabelsCanvas c[]) { tLabCanvas=c; }

  public abstract void draw(Graphics g);

  public abstract void update();

  protected abstract void visSetup();

  public abstract int getPreferredHeight();

  public int getPreferredWidth() {
    // Falls back to 600 when the visible width is 10 pixels or less, for example before layout.
    Dimension d=getVisibleSize();
    return (d.width>10)?d.width:600;
  }

  public Dimension getVisibleSize() {
    Rectangle r=getVisibleRect();
    // The visible part is preferred, so that inside a scroll pane the off-screen image covers only
    // what is shown.
    if (r!=null && r.width>0 && r.height>0) return r.getSize();
    return getSize();
  }

  public boolean isMinimized() {
    Dimension d=getSize();
    return d.width<2 || d.height<2;
  }

  /** (Re)creates the off-screen image if the visible size has changed. */
  public void prepareImage() {
    Dimension d=getVisibleSize();
    // A zero-sized component drops the image.
    if (d.width<1 || d.height<1) { plotImage=null; return; }
    if (plotImage==null || plotImage.getWidth(null)!=d.width || plotImage.getHeight(null)!=d.height) {
      plotImage=createImage(d.width,d.height);
      plotImageValid=false;
    }
    Rectangle vr=getVisibleRect();
    // A vertical scroll also invalidates the image, because the image holds only the visible part.
    if (vr!=null && vr.y!=scrollPosY) { scrollPosY=vr.y; plotImageValid=false; }
  }

  public void paintBackgroundBasic(Graphics g, int w, int h) {
    g.setColor(getBackground());
    g.fillRect(0,0,w,h);
  }

  /** Vertical grid lines at about every 50 pixels of the time axis. */
  public void makeTimeGrid(Graphics g, int w, int h) {
    if (timeLen<1 || w<1) return;
    g.setColor(new Color(225,225,225));
    // For example, w=500 gives 10 sections and 9 lines at x=50, 100, ..., 450. Nothing is drawn
    // while timeLen is below 1.
    int nLines=Math.max(1,w/50);
    for (int i=1; i<nLines; i++) {
      int x=i*w/nLines;
      g.drawLine(x,0,x,h);
    }
  }

  public void redraw() {
    plotImageValid=false;
    repaint();
  }

  /** The preferred height has changed. */
  public void resize() {
    plotImageValid=false;
    // The preferred height is kept at no less than 10 pixels.
    setPreferredSize(new Dimension(getPreferredWidth(),Math.max(prefH,10)));
    revalidate();
    repaint();
  }

  protected void paintComponent(Graphics g) { draw(g); }

  public void clearLastDataInfo() {
    lastObjId=lastObjName=lastObjSetId=lastAttrName=lastQualitativeValue=null;
    lastDataTime=null;
    lastValue=Double.NaN;
    posIdx=-1;
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource()==timeFilterFocusInterval) redraw();
  }

  public void mouseMoved(MouseEvent e) {
    // Hides the tooltip when no data item is recorded under the mouse.
    if (lastObjId==null) setToolTipText(null);
  }

  public void mouseDragged(MouseEvent e) {}

  public JToolTip createToolTip() { return super.createToolTip(); }

  public void destroy() {
    // Leaves both notifiers that this canvas joined in setSupervisor and
    // setTimeFilterFocusInterval.
    if (timeFilterFocusInterval!=null) timeFilterFocusInterval.removePropertyChangeListener(this);
    if (timeUI!=null) timeUI.removePropertyChangeListener(this);
    destroyed=true;
  }

  public boolean isDestroyed() { return destroyed; }
}
