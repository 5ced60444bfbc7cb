/*
 * Draws, for each record, its values of a time-dependent numeric attribute as a polyline across
 * the time steps inside the focus interval, scaled to one overall value range. setup must run
 * after the table, attribute and temporal parameter are set. It maps parameter values to columns,
 * computes min and max, and joins the highlighter of the table's entity set. Mouse moves and
 * clicks send the nearest line's id to the highlighter. Highlighter events repaint the graph.
 */
package spade.time.vis;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import spade.analysis.system.Supervisor;
import spade.lib.util.StringUtil;
import spade.time.FocusInterval;
import spade.time.TimeMoment;
import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;
import spade.vis.database.*;

/**
* A time graph: for a time-dependent attribute (a parent attribute whose
* children correspond to the values of the temporal parameter), draws one
* line per record over the time axis. The lines of selected objects are
* drawn thick; the mouse over a line highlights its object. Only the focus
* interval of the time axis is shown.
*/
public class TimeGraph extends Canvas implements HighlightListener, MouseListener, MouseMotionListener {
  protected AttributeDataPortion table=null;
  protected Supervisor supervisor=null;
  protected Attribute attr=null;
  protected Parameter tPar=null;
  /**
   * Only columns whose value for each listed parameter is absent or equal to the given value are
   * used.
   */
  protected Hashtable<String,Object> otherParValues=new Hashtable<>();
  /** column indexes for the values of the temporal parameter */
  protected int colNs[]=null;
  protected FocusInterval focus=null;
  protected Highlighter highlighter=null;
  protected double min=Double.NaN, max=Double.NaN;

  public void setTable(AttributeDataPortion table) { this.table=table; }

  public AttributeDataPortion getTable() { return table; }

  public void setSupervisor(Supervisor supervisor) { this.supervisor=supervisor; }

  public void setAttribute(Attribute attr) { this.attr=attr; }

  public Attribute getAttribute() { return attr; }

  public void setTemporalParameter(Parameter par) { tPar=par; }

  public Parameter getTemporalParameter() { return tPar; }

  /** For attributes depending on further parameters: the value of such a parameter to use. */
  public void setOtherParameterValue(String parName, Object value) {
    if (parName!=null && value!=null) otherParValues.put(parName,value);
  }

  /** Finds the columns and the value range; registers at the highlighter. */
  public void setup() {
    if (table==null || attr==null || tPar==null) return;
    colNs=new int[tPar.getValueCount()];
    java.util.Arrays.fill(colNs,-1);
    for (int c=0; c<table.getAttrCount(); c++) {
      Attribute a=table.getAttribute(c);
      // The attribute itself, or any of its children, is accepted if it carries a temporal
      // parameter value.
      if (a==null || (a!=attr && a.getParent()!=attr)) continue;
      Object tv=a.getParamValue(tPar.getName());
      if (tv==null) continue;
      boolean ok=true;
      for (String pn:otherParValues.keySet())
        if (a.getParamValue(pn)!=null && !a.getParamValue(pn).equals(otherParValues.get(pn))) ok=false;
      if (!ok) continue;
      int idx=tPar.getValueIndex(tv);
      // When several columns match one time step, the first one keeps it.
      if (idx>=0 && colNs[idx]<0) colNs[idx]=c;
    }
    min=Double.NaN; max=Double.NaN;
    // The range spans all records and all time steps, not only the focus interval, so the vertical
    // scale stays fixed when the focus moves.
    for (int r=0; r<table.getDataItemCount(); r++)
      for (int c:colNs) {
        double v=getValue(r,c);
        if (Double.isNaN(v)) continue;
        if (Double.isNaN(min) || v<min) min=v;
        if (Double.isNaN(max) || v>max) max=v;
      }
    if (supervisor!=null && highlighter==null) {
      highlighter=supervisor.getHighlighter(table.getEntitySetIdentifier());
      if (highlighter!=null) highlighter.addHighlightListener(this);
    }
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  protected double getValue(int rec, int col) {
    if (col<0) return Double.NaN;
    DataRecord r=table.getDataItem(rec);
    return (r==null)?Double.NaN:r.getNumericAttrValue(col);
  }

  /** The value of the record at the time step (index of the temporal parameter value). */
  public double getValueAt(int rec, int timeIdx) {
    if (colNs==null || timeIdx<0 || timeIdx>=colNs.length) return Double.NaN;
    return getValue(rec,colNs[timeIdx]);
  }

  public int getTimeStepCount() { return (colNs==null)?0:colNs.length; }

  public double[] getValueRange() { return new double[]{min,max}; }

  public void setFocusInterval(FocusInterval fi) { focus=fi; }

  public Highlighter getHighlighter() { return highlighter; }

  /** The index range of the time steps within the focus interval. */
  public int[] getFocusIndexRange() {
    // Without a focus, the range is the whole 0..n-1. With a focus, steps before its start are
    // trimmed from the left and steps after its end from the right. If the focus starts after the
    // last step, i1 becomes n and the range is empty.
    int n=getTimeStepCount(), i1=0, i2=n-1;
    if (focus!=null && tPar!=null && tPar.isTemporal()) {
      TimeMoment t1=focus.getCurrIntervalStart(), t2=focus.getCurrIntervalEnd();
      while (i1<n && t1!=null && ((TimeMoment)tPar.getValue(i1)).compareTo(t1)<0) i1++;
      while (i2>i1 && t2!=null && ((TimeMoment)tPar.getValue(i2)).compareTo(t2)>0) i2--;
    }
    return new int[]{i1,i2};
  }

  public Dimension getPreferredSize() { return new Dimension(500,250); }

  protected int scrX(int tIdx, int r[], int w) {
    // Steps are spread evenly, 10 pixels in from each edge; for example, w=520 and range 0..10 put
    // step 5 at 10+5*500/10=260. A single-step range is centred.
    return (r[1]>r[0])?10+(tIdx-r[0])*(w-20)/(r[1]-r[0]):w/2;
  }

  protected int scrY(double v, int h) {
    // Values fill h-30 pixels above a 15-pixel bottom margin; for example, h=250, range 0..100 and
    // v=50 give 250-15-110=125.
    return (max>min)?h-15-(int)Math.round((v-min)/(max-min)*(h-30)):h/2;
  }

  public void paint(Graphics g) {
    int w=getWidth(), h=getHeight();
    g.setColor(Color.white);
    g.fillRect(0,0,w,h);
    if (colNs==null || table==null) return;
    int r[]=getFocusIndexRange();
    Vector sel=(highlighter==null)?null:highlighter.getSelectedObjects(),
        hl=(highlighter==null)?null:highlighter.getHighlightedObjects();
    ObjectFilter f=table.getObjectFilter();
    // Unmarked records are drawn in the first pass and selected or highlighted ones in the second,
    // so marked lines lie on top.
    for (int pass=0; pass<2; pass++)
      for (int rec=0; rec<table.getDataItemCount(); rec++) {
        String id=table.getDataItemId(rec);
        boolean marked=(sel!=null && sel.contains(id)) || (hl!=null && hl.contains(id));
        if ((pass==1)!=marked) continue;
        // Records hidden by the table's object filter are not drawn.
        if (f!=null && f.areObjectsFiltered() && !f.isActive(rec)) continue;
        g.setColor((marked)?Color.black:new Color(100,100,220));
        int px=-1, py=-1;
        for (int t=r[0]; t<=r[1]; t++) {
          double v=getValueAt(rec,t);
          if (Double.isNaN(v)) { px=-1; continue; }
          int x=scrX(t,r,w), y=scrY(v,h);
          if (px>=0) {
            g.drawLine(px,py,x,y);
            // A second line one pixel lower makes marked lines look thicker.
            if (marked) g.drawLine(px,py+1,x,y+1);
          } else if (t==r[1] || Double.isNaN(getValueAt(rec,t+1))) g.fillRect(x-1,y-1,3,3); // a value without neighbours
          px=x; py=y;
        }
      }
    g.setColor(Color.darkGray);
    if (!Double.isNaN(min)) {
      g.drawString(StringUtil.doubleToStr(max,min,max),2,12);
      g.drawString(StringUtil.doubleToStr(min,min,max),2,h-3);
    }
    if (tPar!=null && r[1]>=r[0]) {
      // Labels the first and last time steps of the shown range.
      String s1=String.valueOf(tPar.getValue(r[0])), s2=String.valueOf(tPar.getValue(r[1]));
      g.drawString(s1,60,h-3);
      g.drawString(s2,w-g.getFontMetrics().stringWidth(s2)-2,h-3);
    }
  }

  /** The id of the record whose line is nearest to the screen point (within 4 pixels), or null. */
  public String findObjectAt(int x, int y) {
    if (colNs==null) return null;
    int r[]=getFocusIndexRange(), w=getWidth(), h=getHeight();
    String best=null;
    // The distance is the sum of the x and y offsets to a vertex. Only distances below 5 count,
    // and a strictly nearer vertex replaces an earlier match.
    int bestD=5;
    ObjectFilter f=table.getObjectFilter();
    for (int rec=0; rec<table.getDataItemCount(); rec++)
      for (int t=r[0]; t<=r[1]; t++) {
        // Records hidden by the object filter are skipped entirely.
        if (f!=null && f.areObjectsFiltered() && !f.isActive(rec)) break;
        double v=getValueAt(rec,t);
        if (Double.isNaN(v)) continue;
        int d=Math.abs(scrX(t,r,w)-x)+Math.abs(scrY(v,h)-y);
        if (d<bestD) { bestD=d; best=table.getDataItemId(rec); }
      }
    return best;
  }

  public void highlightSetChanged(Object source, String setId, Vector highlighted) { repaint(); }

  public void selectSetChanged(Object source, String setId, Vector selected) { repaint(); }

  public void mouseMoved(MouseEvent e) {
    if (highlighter==null) return;
    String id=findObjectAt(e.getX(),e.getY());
    Vector<String> v=new Vector<>();
    if (id!=null) v.addElement(id);
    // An empty vector is sent when no line is near, so moving off the lines clears the
    // highlighting.
    highlighter.makeObjectsHighlighted(this,v);
  }

  public void mouseClicked(MouseEvent e) {
    if (highlighter==null) return;
    String id=findObjectAt(e.getX(),e.getY());
    Vector<String> v=new Vector<>();
    if (id!=null) v.addElement(id);
    // A click replaces the selection with the found record, or with nothing when it misses.
    highlighter.replaceSelectedObjects(this,v);
  }

  public void mouseExited(MouseEvent e) { if (highlighter!=null) highlighter.clearHighlighting(this); }

  public void mouseDragged(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void destroy() { if (highlighter!=null) highlighter.removeHighlightListener(this); }
}
