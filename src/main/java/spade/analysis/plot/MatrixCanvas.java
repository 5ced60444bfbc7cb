package spade.analysis.plot;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import spade.lib.basicwin.Metrics;
import spade.lib.basicwin.PopupManager;
import spade.lib.util.StringUtil;

/**
* Draws a matrix. This matrix can be used to show some values depending on two
* variables.
*/

public class MatrixCanvas extends Canvas
    implements MouseListener, MouseMotionListener {
  /**
  * Number of columns and rows in the matrix
  */
  protected int nCols=0, nRows=0;
  /**
  * Whether columns and rows are swapped
  */
  protected boolean swapped=false;
  /**
  * Generic names of the columns and rows
  */
  protected String genColName=null, genRowName=null;
  /**
  * Text labels corresponding to the columns and rows
  */
  protected String colLabels[]=null, rowLabels[]=null;
  /**
  * Text comments corresponding to the columns and rows (optional)
  */
  public String columnComments[]=null;
  public String rowComments[]=null;
  /**
  * Values in the matrix cells. may be NaN-s to represent "no data"
  */
  protected double cellValues[][]=null;
  /**
   * Returns the array passed to setCellValues, not a copy.
   */
  public double[][] getCellValues(){ return cellValues; }
  /**
   * Returns true only if some cell holds a non-zero, non-NaN value.
   */
  public boolean hasAnyValue(){
    if (cellValues==null)
      return false;
    for (int i=0; i<cellValues.length; i++)
      for (int j=0; j<cellValues[i].length; j++)
        if (!Double.isNaN(cellValues[i][j]) && cellValues[i][j]!=0f)
          return true;
    return false;
  }
  /**
  * Selected values in the matrix cells, for comparison with all values
  */
  protected double cellValuesSelected[][]=null;
  public double[][] getCellValuesSelected(){ return cellValuesSelected; }
  /**
  * The size of the matrix, corresponding to its "preferred" size
  */
  protected int prefW=0, prefH=0;
  /**
  * The width of a matrix column, in pixels
  */
  protected int colW=0;
  /**
  * The width of the line labels column, in pixels
  */
  protected int col0W=0;
  /**
  * The height of a matrix line, in pixels
  */
  protected int lineH=0;
  /**
  * The upper left corner of the matrix with the values
  */
  protected int tableX0=0, tableY0=0;
  /**
  * The size of the matrix with the values
  */
  protected int tableW=0, tableH=0;
  /**
  * Specifies how to show the values: by circles, rectangles,
  * bars from top, or bars from left.
  */
  public int renderingStyle=0; //0-circles, 1-rectangles, 2-top-bars, 3-left-bars
  /**
  * A popup window manager to show information about the matrix cell
  * under the mouse pointer
  */
  protected PopupManager popM=null;
  /**
  * This array holds the locations of the hotspots corresponding to
  * the cells
  */
  protected Rectangle hotspots[][]=null;
  /**
  * The color for drawing symbols in the cells
  */
  protected Color symbolColor=new Color(110,110,110);
  /**
  * The title to write on the canvas, if any
  */
  protected String title=null;
  /**
  * Listeners of property changes
  */
  protected Vector<PropertyChangeListener> pcListeners = null;

  /**
  * Provides basic information
  */
  public void setup (int numCols, int numRows,
              String colLabels[], String rowLabels[],
              String genColName, String genRowName) {
    nCols=numCols; nRows=numRows;
    this.colLabels=colLabels;
    this.rowLabels=rowLabels;
    this.genColName=genColName;
    this.genRowName=genRowName;
    addMouseListener(this);
    addMouseMotionListener(this);
    setBackground(new Color(180,180,180));
  }

  public void setColumnComments(String comments[]){
    columnComments=comments;
  }
  public void setRowComments(String comments[]){
    rowComments=comments;
  }

  /**
  * If the values are swapped, changes the sizes of the columns and lines.
  */
  public void setSwapped(boolean swapped) {
    if (this.swapped!=swapped) {
      this.swapped=swapped;
      // The cache must be cleared before getPreferredSize is called, or the size of the unswapped
      // layout would be returned.
      forgetPrefSizes();
      col0W=0;
      setPreferredSize(getPreferredSize());
      invalidate();
    }
  }
  /**
  * Forces computing the size that the canvas would like to have.
  * This is necessary when the numbers of columns and rows change,
  * e.g. because of swapping columns and rows
  */
  public void forgetPrefSizes() {
    prefW=0; prefH=0;
    setPreferredSize(new Dimension(prefW,prefH));
  }
  /**
  * Returns the size that the canvas would like to have.
  * The matrix view must call this method of the canvas to place it according
  * to the number of columns and rows in the matrix.
  */
  public Dimension getPreferredSize() {
    // The computed size is cached until forgetPrefSizes resets prefW and prefH.
    if (prefW>0 && prefH>0)
      return new Dimension(prefW,prefH);

    if (nCols<1 && nRows<1)
      return new Dimension(0,0);

    Graphics g=getGraphics();
    if (g==null) {
      Image img=createImage(50,50);
      if (img!=null)
        g=img.getGraphics();
    }
    // When swapped, rows are laid out as columns and columns as rows.
    int nc=(swapped)?nRows:nCols;
    int nr=(swapped)?nCols:nRows;

    // Without any Graphics the size falls back to 15 pixels per cell. For 4 columns and 3 rows
    // that is 75x90: one extra column for the labels and three extra lines.
    if (g==null)
      return new Dimension(15*(nc+1),15*(nr+3));

    FontMetrics fm=g.getFontMetrics();
    if (fm==null)
      return new Dimension(15*(nc+1),15*(nr+3));

    int mm=Metrics.mm(), w;
    String name=(swapped)?genColName:genRowName;
    if (name!=null) {
      prefW=fm.stringWidth(name)+4*mm;
    }
    name=(swapped)?genRowName:genColName;
    if (name!=null) {
      w=fm.stringWidth(name)+2*mm;
      if (w>prefW)
        prefW=w;
    }
    int fh=fm.getHeight()+2;
    int maxRowLabelW=0, i;
    String labels[]=(swapped)?colLabels:rowLabels;
    if (labels!=null)
      for (i=0; i<labels.length && i<nr; i++)
        if (labels[i]!=null) {
           w=fm.stringWidth(labels[i])+2;
           if (w>maxRowLabelW)
             maxRowLabelW=w;
        }
    maxRowLabelW+=mm;
    if (maxRowLabelW<fh)
      maxRowLabelW=fh;
    colW=fm.stringWidth("xxx")+mm;
    col0W=maxRowLabelW;
    prefW=col0W+(nc*colW);
    prefH=fh*(nr+3);
    return new Dimension(prefW,prefH);
  }

  /**
  * Maximal and minimal value in the matrix cells
  */
  protected double maxCellValue=Double.NaN, minCellValue=Double.NaN;
  /**
  * Assigns the matrix values
  */
  public void setCellValues(double[][] cellValues) {
    // A null argument is ignored and the previous values stay in use.
    if (cellValues!=null) {
      this.cellValues=cellValues;
      minCellValue=Double.NaN;
      maxCellValue=Double.NaN;
      // NaN never survives a comparison, so NaN cells are ignored. If every cell is NaN, min and
      // max stay NaN.
      for (int i=0; i<cellValues.length; i++)
        for (int j=0; j<cellValues[i].length; j++) {
          if (Double.isNaN(maxCellValue) || maxCellValue<cellValues[i][j])
            maxCellValue=cellValues[i][j];
          if (Double.isNaN(minCellValue) || minCellValue>cellValues[i][j])
            minCellValue=cellValues[i][j];
        }
      // hotspots are sized from the first array passed in only. Later arrays must have the same
      // shape, or draw and mouseMoved index beyond it.
      if (hotspots==null) {
        hotspots=new Rectangle[cellValues.length][];
        for (int i=0; i<hotspots.length; i++)
          hotspots[i]=new Rectangle[cellValues[i].length];
      }
    }
  }
  /**
  * Provides the minimal/maximal value in the matrix cells
  */
  public double getMinCellValue() { return minCellValue; }
  public double getMaxCellValue() { return maxCellValue; }
  /**
  * Assigns the selected matrix values
  */
  public void setSelectedCellValues(double[][] cellValuesSelected) {
    this.cellValuesSelected=cellValuesSelected;
  }
  /**
  * Maximal and minimal value in the matrix cells used for rendering
  */
  public double maxCellValueOverall=Double.NaN, minCellValueOverall=Double.NaN;
  /**
  * Assigns the overall minimal and maximal values in all matrix cells used for rendering
  */
  public void setMinMaxOverall(double minOverall, double maxOverall) {
    maxCellValueOverall=maxOverall;
    minCellValueOverall=minOverall;
    // Redraws at once only when the canvas is on screen. Otherwise the new range applies at the
    // next paint.
    if (isShowing())
      redraw();
  }
  /**
  * Sets color for showing symbols in cells
  */
  public void setSymbolColor(Color clr) {
    symbolColor=clr;
  }
  /*
  * Sets a title to be drawn on the canvas
  */
  public void setTitle(String title) {
    this.title=title;
  }

  /**
  * Draws the table according to the current state and settings.
  */
  public void paint(Graphics g) {
    draw(g);
  }
//-----------------------------------------------
  public void draw(Graphics g) {
    if (g==null) return;

    // The popup is created on the first paint, so mouseMoved shows nothing before then.
    if (popM==null) {
      popM=new PopupManager (this,"",true);
      popM.setOnlyForActiveWindow(false);
    }

    Graphics2D g2d=(Graphics2D)g;
    g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_ON);

    Dimension sz=getSize();
    g.setColor(getBackground());
    g.fillRect(0,0,sz.width+1,sz.height+1);


    int nc=(swapped)?nRows:nCols;
    int nr=(swapped)?nCols:nRows;
    // Nothing is drawn when less than about 5 pixels per cell are available.
    if (sz.height<5*(nr+3) || sz.width<5*(nc+1)) return; //too small

    FontMetrics fm=g.getFontMetrics();
    int fh=fm.getHeight(), asc=fm.getAscent();
    // col0W comes from getPreferredSize and stays 0 until that method has measured the labels.
    lineH=colW;

    // Cells are kept square by using the smaller of the width-based and height-based sizes, with
    // at least 15 pixels. For example, width 400, col0W 80 and 4 columns give 80, height 300 and 5
    // rows give 33, so cells are 33x33.
    int newColW=(int)(sz.getWidth()-col0W)/nc,
        newColH=(int)sz.getHeight()/(nr+4);
    if (newColW<newColH)
      newColH=newColW;
    else
      newColW=newColH;
    colW=Math.max(15,newColW);
    lineH=Math.max(15,newColH);

    g.setColor(Color.black);
    int mm=Metrics.mm(), w;
    String gCName=(swapped)?genRowName:genColName;
    String gRName=(swapped)?genColName:genRowName;
    if (gCName!=null) { //generator of columns
      int y=0;
      g.drawString(gCName,mm,y+asc);
      int x0=(w=fm.stringWidth(gCName)+mm)+4*mm;
      int y0=y+fh/2;
      g.drawLine(w+mm,y0,x0,y0);
      g.drawLine(x0,y0,x0-mm,y0-mm);
      g.drawLine(x0,y0,x0-mm,y0+mm);
    }

    // The table spans the header line plus nr rows. That takes nr+2 horizontal lines and nc+1
    // vertical lines after the label column.
    tableX0=0; tableY0=lineH; tableW=col0W+(colW*nc);
    tableH=lineH*(nr+1);
    prefW=tableX0+tableW;

    // The title is drawn twice, one pixel apart: black first, then symbolColor over it, giving a
    // shadow.
    if (title!=null && symbolColor!=null) {
      int tw=fm.stringWidth(title);
      g.drawString(title,prefW-tw-2,asc+1);
      g.setColor(symbolColor);
      g.drawString(title,prefW-tw-3,asc);
      g.setColor(Color.black);
    }

    int i;
    if (gRName!=null) {
      int x=mm, y=tableY0+tableH+3;
      g.drawLine(x+mm,y,x+mm,tableY0+tableH+lineH);
      g.drawLine(x,y+mm,x+mm,y);
      g.drawLine(x+2*mm,y+mm,x+mm,y);
      g.drawString(gRName,x+3*mm,y+asc);
    }

    for (i=0; i<nr+2; i++) {
      int ly=tableY0+i*lineH;
      g.drawLine(0, ly, tableW, ly);
    }
    g.drawLine(tableX0, tableY0, tableX0, tableY0+tableH);

    for (i=0; i<nc+1; i++) {
      int lx=col0W+i*colW;
      g.drawLine(lx, tableY0, lx, tableY0+tableH);
    }

    String labels[]=(swapped)?rowLabels:colLabels;
    for (i=0; i<nc; i++) {
      int x=tableX0+col0W+i*colW;
      g.drawString(labels[i], x+2, tableY0+2+asc);
    }
    labels=(swapped)?colLabels:rowLabels;
    for (i=0; i<nr; i++) {
      int y=tableY0+lineH+i*lineH;
      g.drawString(labels[i], tableX0+2, y+2+asc);
    }
    String legend="Legend: min="+
          StringUtil.doubleToStr(minCellValue,minCellValue,maxCellValue)+
          ", max="+
          StringUtil.doubleToStr(maxCellValue,minCellValue,maxCellValue);
    int x=Math.max(5,tableW-fm.stringWidth(legend)),
        y=tableY0+tableH+3+asc;
    // The legend is right-aligned. It moves down one line when it would overlap the generic row
    // name.
    if (x<mm*5+((gRName==null)?0:fm.stringWidth(gRName)))
      y+=fh;
    g.drawString(legend,x,y);

    // Symbols are skipped when there are no values or when both the minimum and maximum are zero,
    // since then every ratio would be a division by zero.
    if (cellValues==null || (maxCellValue==0f && minCellValue==0f))
      return;
    double
        low=(Double.isNaN(minCellValueOverall))?minCellValue:minCellValueOverall,
        high=(Double.isNaN(maxCellValueOverall))?maxCellValue:maxCellValueOverall,
        absMax=Math.max(Math.abs(low),Math.abs(high));
    double ratio0=0f;
    // Bars with both negative and positive values share one baseline. ratio0 is its relative
    // position in the cell; with low=-4 and high=8 it is 4/12, about 0.33.
    if (renderingStyle>=2 && low<0 && high>0) {
      absMax=high-low;
      ratio0=-low/absMax;
    }
    // Negative values are drawn in light grey with a white border. Positive values use symbolColor
    // for both fill and border.
    Color transpColor=new Color(220,220,220);
    Color transpBColor=new Color(255,255,255);
    for (i=0; i<nr; i++) {
      y=tableY0+lineH+i*lineH;
      for (int j=0; j<nc; j++) {
        x=tableX0+col0W+j*colW;
        Rectangle r=new Rectangle(x,y,colW,lineH);
        // cellValues and hotspots are indexed [column][row] of the unswapped matrix. When swapped,
        // the display row i maps to storage column i.
        int jj=(swapped)?i:j, ii=(swapped)?j:i;
        hotspots[jj][ii]=r;
        // Values are scaled by the largest magnitude. For example, with low=-4, high=8 and a cell
        // value of 2, the ratio is 2/8=0.25. For bar styles with mixed signs, absMax is the full
        // range of 12 instead.
        double ratio=1.0*Math.abs(cellValues[jj][ii])/absMax;
        if (ratio==0f) continue;
        // Circles and rectangles scale both sides, so the square root makes the symbol area, not
        // its side, proportional to the value. A ratio of 0.25 gives a side of 0.5.
        if (renderingStyle<2)
          ratio=Math.sqrt(ratio);
        if (cellValues[jj][ii]<0)
          ratio=-ratio;
        drawSingleCell(g,r,ratio,ratio0,
                       (ratio<0)?transpColor:symbolColor,
                       (ratio<0)?transpBColor:symbolColor);
      }
    }
    if (cellValuesSelected==null)
      return;
    double maxRatio=Math.max(Math.abs(minCellValue),Math.abs(high))/absMax;
    Color transpBlack=new Color(0,0,0,60);
    for (i=0; i<nr; i++) {
      y=tableY0+lineH+i*lineH;
      for (int j=0; j<nc; j++) {
        x=tableX0+col0W+j*colW;
        Rectangle r=new Rectangle(x,y,colW,lineH);
        int jj=(swapped)?i:j, ii=(swapped)?j:i;
        hotspots[jj][ii]=r;
        double v=cellValuesSelected[jj][ii];
        // Selected values are clamped to the data range of cellValues. This keeps a selection
        // symbol from growing beyond the symbol of the full data.
        if (v<minCellValue && minCellValue<0)
          v=minCellValue;
        else if (v>maxCellValue && maxCellValue>0)
          v=maxCellValue;
        if (v==0f) continue;
        double ratio=Math.abs(v)/absMax;
        if (renderingStyle<2)
          ratio=Math.sqrt(ratio);
        if (v<0)
          ratio=-ratio;
        drawSingleCell(g,r,ratio,ratio0,transpBlack,Color.BLACK);
      }
    }
  }

  protected static Stroke thickStroke=new BasicStroke(2f);

  public void drawSingleCell(Graphics g, Rectangle r, double ratio,
                             double ratio0, Color fillColor, Color borderColor) {
    if (ratio==0f) return;
    int dx=r.width, dy=r.height;
    // Symbols are at least 2 pixels wide and high. dw and dh center them in the cell.
    int w=(int)Math.round((dx-1)*Math.abs(ratio)), h=(int)Math.round((dy-1)*Math.abs(ratio));
    if (w<=1) w=2; if (h<=1) h=2;
    int dw=(dx-1-w)/2, dh=(dy-1-h)/2;
    if (renderingStyle<2) {
      // The leftover odd pixel is added to the symbol so it stays centered. For example, dx=15 and
      // ratio 0.5 give w=7 and dw=3. Since 14>13, w becomes 8.
      if (dx-1>w+2*dw) w++;
      if (dy-1>h+2*dh) h++;
    }
    g.setColor(fillColor);
    switch(renderingStyle) {
      case 0:
        g.fillOval(r.x+dw,r.y+dh,w+1,h+1);
        if (!borderColor.equals(fillColor)) {
          g.setColor(borderColor);
          g.drawOval(r.x+dw,r.y+dh,w+1,h+1);
        }
        break;
      case 1:
        g.fillRect(r.x+dw+1,r.y+dh+1,w,h);
        if (!borderColor.equals(fillColor)) {
          g.setColor(borderColor);
          g.drawRect(r.x+dw+1,r.y+dh+1,w,h);
        }
        break;
      case 2:
        // Bars rise from the bottom edge of the cell. With a shared baseline, positive values
        // extend upward from it and negative values downward.
        int y0=r.y+dy-h;
        if (ratio0!=0f) {
          int aPos=(int)Math.round((dy-1)*Math.abs(ratio0));
          y0=r.y+dy-aPos;
          if (ratio>0) y0-=h;
        }
        g.fillRect(r.x+1,y0,dx-1,h);
        if (!borderColor.equals(fillColor)) {
          g.setColor(borderColor);
          g.drawRect(r.x+1,y0,dx-1,h);
        }
        break;
      case 3:
        // Bars grow from the left edge. With a shared baseline, negative values extend left of it.
        int x0=r.x+1;
        if (ratio0!=0f) {
          int aPos=(int)Math.round((dx-1)*Math.abs(ratio0));
          x0+=aPos;
          if (ratio<0) x0-=w;
        }
        g.fillRect(x0,r.y+1,w,dy-1);
        if (!borderColor.equals(fillColor)) {
          g.setColor(borderColor);
          g.drawRect(x0,r.y+1,w,dy-1);
        }
        break;
    }
  }
//-----------------------------------------------
  /**
  * Redraws the matrix completely
  */
  public void redraw() {
    draw(getGraphics());
  }
//--------------------- MouseListener interface ---------------------------
  /**
  * Shows the precise value of the matrix cell under the mouse pointer
  */
  public void mouseMoved(MouseEvent e) {
    if (popM==null || hotspots==null) return;
    int x=-1, y=-1;
    for (int i=0; i<hotspots.length; i++)
      for (int j=0; j<hotspots[i].length; j++)
        if (hotspots[i][j]!=null && hotspots[i][j].contains(e.getX(),e.getY())) {
          x=i; y=j;
          break;
        }
    // x is the column index and y the row index in cellValues. The percentage is relative to
    // maxCellValue.
    if (x>=0) {
      String sRow=genRowName+": "+rowLabels[y],
             sColumn=genColName+": "+colLabels[x];
      if (rowComments!=null) sRow+=" ("+rowComments[y]+")";
      if (columnComments!=null) sColumn+=" ("+columnComments[x]+")";
      String str=sRow+"\n"+sColumn+"\n-------------\n";
      double count=cellValues[x][y];
      str+=(count==0)?"":
          StringUtil.doubleToStr(count,minCellValue,maxCellValue)+
          " ("+StringUtil.doubleToStr(100.0*count/maxCellValue,2)+
          "% of "+StringUtil.doubleToStr(maxCellValue,minCellValue,maxCellValue)+")";
      if (cellValuesSelected!=null)
        str+="\n-------------\nSelected: "+
             StringUtil.doubleToStr(cellValuesSelected[x][y],minCellValue,maxCellValue);
      popM.setText(str);
      popM.setKeepHidden(false);
      popM.startShow(e.getX(),e.getY());
    }
    else {
      String str="";
      popM.setText(str);
    }
  }
  public void mouseDragged(MouseEvent e) {
  }
  /**
  * Determines the part of the matrix clicked by the user;
  * a click in the column labels redraws the matrix
  */
  public void mouseClicked (MouseEvent me) {
    // Only single clicks are considered here. A click in the column header only redraws the
    // matrix.
    if (me.getClickCount()>1)
      return; //will be handled in mouseReleased
    int x=me.getX(), y=me.getY(), i;
    if (x<=tableX0 || x>=tableX0+tableW ||
        y<=tableY0 || y>=tableY0+tableH) return;
    if (y<tableY0+lineH) { //clicked in the list of column labels
      if (x<tableX0+col0W) return; //clicked in the empty space in the upper
                                   //left corner
      i=(x-tableX0-col0W)/colW;
      redraw();
      return;
    }
    int rowIdx=(y-tableY0-lineH)/lineH;
    if (x<tableX0+col0W) { //clicked in the list of row labels
    }
    else { //clicked within the matrix
      i=(x-tableX0-col0W)/colW;
    }
  }

  public void mouseExited (MouseEvent me) {}
  public void mouseEntered (MouseEvent me) {}
  public void mousePressed (MouseEvent me) {}
  /**
  * Notifies the listeners about the cell selected by a single click;
  * other clicks clear the selection
  */
  public void mouseReleased (MouseEvent me) {
    if (hotspots==null)
      return;
    int x=-1, y=-1;
    for (int i=0; i<hotspots.length; i++)
      for (int j=0; j<hotspots[i].length; j++)
        if (hotspots[i][j]!=null && hotspots[i][j].contains(me.getX(),me.getY())) {
          x=i; y=j;
          break;
        }
    if (x<0 || y<0)
      return;
    // A single click sends {column,row} as the new "selection" value. Any multiple click sends
    // null, which clears it. Releases outside all cells send nothing.
    if (me.getClickCount()==1) {
      int idx[]=new int[2];
      idx[0]=x; idx[1]=y;
      notifyPropertyChange("selection",null,idx);
    }
    else
      notifyPropertyChange("selection",null,null);
  }
//----------------------- PropertyChangeSupport interface ---------------------------------------
  /**
   * Adds a property change listener. Valid property name is "selection"
   */
  public void addPropertyChangeListener(PropertyChangeListener lst) {
    if (lst == null) return;
    if (pcListeners == null) {
      pcListeners = new Vector<>(10, 10);
    }
    // The mouse listener is registered again here because removing the last property listener
    // unregisters it.
    if (!Arrays.asList(getMouseListeners()).contains(this))
      addMouseListener(this);
    if (!pcListeners.contains(lst)) pcListeners.addElement(lst);
  }
  /**
   * Removes the property change listener
   */
  public void removePropertyChangeListener(PropertyChangeListener lst) {
    if (lst == null || pcListeners == null || pcListeners.size() < 1) return;
    int idx = pcListeners.indexOf(lst);
    if (idx >= 0) pcListeners.removeElementAt(idx);
    // Only the MouseListener is removed. The motion listener stays, so value popups still appear.
    if (pcListeners.size()<1)
      removeMouseListener(this);
  }
  /**
   * Notifies all property change listeners about the change in some property
   */
  public void notifyPropertyChange(String propName, Object oldValue, Object newValue) {
    if (pcListeners==null || pcListeners.size()<1) return;
    PropertyChangeEvent e = new PropertyChangeEvent(this, propName, oldValue, newValue);
    // Listeners are called synchronously, in the order they were added.
    for (int i=0; i<pcListeners.size(); i++)
      pcListeners.elementAt(i).propertyChange(e);
  }
//----------------------------------------------------------------------------
}
