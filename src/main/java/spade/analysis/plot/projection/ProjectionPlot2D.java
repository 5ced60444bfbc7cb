/*
 * Projects table objects onto a 2D canvas, using either chosen numeric columns or a distance
 * matrix, and leaves the computation to a ProjectionProvider that reports results through
 * stateChanged. Each new projection recomputes the coordinate extents, keeps or drops the cell
 * tessellation, recomputes dot positions and invalidates the cached image. It then informs
 * projection listeners and, when this plot is the system's object colorer, the supervisor. Colours
 * come from the position within the extents through one of three 2D scales, or from a cell centre
 * once tessellate has grouped the points. One off-screen image caches cells, lines, dots and
 * labels, and selection and highlighting are painted over it on every draw.
 */
package spade.analysis.plot.projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.analysis.classification.ObjectColorer;
import spade.analysis.plot.Plot;
import spade.analysis.system.Supervisor;
import spade.lib.color.ColorScale2D;
import spade.vis.database.DataTable;

/**
* A scatter plot of a 2D projection of the objects of a table, made from table
* columns or from a distance matrix by a ProjectionProvider. The points can be
* coloured by their positions (2D colour scales), labelled, connected, grouped
* into cells (Voronoi tessellation with a radius), selected and highlighted.
* The plot can serve as the object colorer of the system.
*/
public class ProjectionPlot2D extends Plot implements ObjectColorer, ChangeListener {
  protected ProjectionProvider projectionProvider=null;
  /**
  * The distance matrix, or null if the projection is made from the table columns colNs
  */
  public float distMatrix[][]=null;
  public int colNs[]=null;
  /**
   * Indexes follow the rows of dataTable, which selection, colouring and labelling rely on.
   */
  protected double proj[][]=null;
  /**
   * Screen positions derived from proj and plotArea; -10000 marks an unplaced object.
   */
  protected int dotX[]=null, dotY[]=null;
  /**
  * 0 - no colour scale, 1 - rectangular, 2 - polar, 3 - CIE L*a*b*
  */
  protected int colorScale=1;
  protected boolean flipColors=false, mirrorColors=false, showLabels=false, connectPoints=false,
      preserveAspectRatio=false, editingMode=false;
  /**
  * The centres of the cells of the tessellation (in projection coordinates) and
  * the cell of each object (-1 for none)
  */
  protected ArrayList<double[]> cellCentres=null;
  protected int objClasses[]=null;
  /**
   * Extents of the placed points, used both for normalising colours and for scaling to the screen.
   */
  protected double minX, maxX, minY, maxY;
  /**
   * imageValid=false makes the next draw rebuild the cached image.
   */
  protected Image offImage=null;
  protected boolean imageValid=false;
  /**
   * The canvas rectangle of the last dot computation; it is null until the first draw, so
   * takeProjection computes no dot positions before then.
   */
  protected Rectangle plotArea=null;
  protected ArrayList<ChangeListener> projListeners=null;
  protected static final int dotRadius=3, margin=10;

  public ProjectionPlot2D(boolean allowSelection, boolean allowHighlighting, Supervisor supervisor,
                          Supervisor altSupervisor) {
    super(allowSelection,allowHighlighting,supervisor,altSupervisor);
  }

  public void setProjectionProvider(ProjectionProvider pp) {
    projectionProvider=pp;
    if (pp!=null)
      pp.addChangeListener(this);
  }

  public ProjectionProvider getProjectionProvider() {
    return projectionProvider;
  }

  public String getProjectionTypeName() {
    return (projectionProvider==null)?"":projectionProvider.getProjectionTypeName();
  }

  @Override
  public String getName() {
    // An explicit name wins; otherwise the provider's projection title is followed by the table
    // name.
    if (name!=null || projectionProvider==null) return super.getName();
    return projectionProvider.getProjectionTitle()+((dataTable==null)?"":": "+dataTable.getName());
  }

  public void addProjectionChangeListener(ChangeListener l) {
    if (projListeners==null)
      projListeners=new ArrayList<ChangeListener>(5);
    if (!projListeners.contains(l))
      projListeners.add(l);
  }

  protected void notifyProjectionChange() {
    if (projListeners==null) return;
    ChangeEvent e=new ChangeEvent(this);
    // Iterates over a copy, so a listener may register further listeners while being notified.
    for (ChangeListener l:new ArrayList<ChangeListener>(projListeners))
      l.stateChanged(e);
  }

  /**
  * Sets up the plot for projecting the given distance matrix and starts the projection
  */
  public boolean setup(float distMatrix[][]) {
    return setup(distMatrix,true);
  }

  /**
  * @param startProjection - whether to start the projection at once
  */
  public boolean setup(float distMatrix[][], boolean startProjection) {
    // A projection needs at least two objects.
    if (distMatrix==null || distMatrix.length<2 || projectionProvider==null) return false;
    this.distMatrix=distMatrix;
    colNs=null;
    // Fails when the data cannot be passed on or, if starting was requested, when the provider
    // does not start.
    return prepareDataForProjection() && (!startProjection || projectionProvider.doProjection());
  }

  /**
  * Sets up the plot for projecting the objects of the table by the values in the
  * given numeric columns and starts the projection
  */
  public boolean setup(int colNs[]) {
    // A column projection needs a full DataTable to read the values from.
    if (colNs==null || colNs.length<1 || !(dataTable instanceof DataTable) || projectionProvider==null)
      return false;
    this.colNs=colNs;
    distMatrix=null;
    return prepareDataForProjection() && projectionProvider.doProjection();
  }

  /**
  * Passes the distance matrix or the column values to the projection provider
  */
  public boolean prepareDataForProjection() {
    if (projectionProvider==null) return false;
    // A provider without an exchange directory gets the system temporary directory.
    if (projectionProvider.getIoFilePath()==null)
      projectionProvider.setIoFilePath(System.getProperty("java.io.tmpdir")+File.separator);
    if (distMatrix!=null) {
      // The float matrix is widened row by row into a new double matrix, and the input data is set
      // to null so that only the distances are passed on.
      double d[][]=new double[distMatrix.length][];
      for (int i=0; i<d.length; i++) {
        d[i]=new double[distMatrix[i].length];
        for (int j=0; j<d[i].length; j++)
          d[i][j]=distMatrix[i][j];
      }
      projectionProvider.setInputData(null);
      projectionProvider.setDistanceMatrix(d);
      return true;
    }
    if (colNs==null || !(dataTable instanceof DataTable)) return false;
    DataTable table=(DataTable)dataTable;
    // One row per table record and one column per chosen attribute.
    double data[][]=new double[table.getDataItemCount()][colNs.length];
    for (int i=0; i<data.length; i++)
      for (int j=0; j<colNs.length; j++)
        data[i][j]=table.getNumericAttrValue(colNs[j],i);
    projectionProvider.setInputData(data);
    // Data from a table with fewer than two records is still passed on but reported as unusable.
    return data.length>1;
  }

  /**
  * The provider has a new projection (possibly reported from another thread)
  */
  @Override
  public void stateChanged(ChangeEvent e) {
    if (destroyed || e.getSource()!=projectionProvider) return;
    // Runs at once on the event thread and is deferred to it otherwise, so proj and the drawing
    // state change only there.
    if (SwingUtilities.isEventDispatchThread())
      takeProjection(true);
    else
      SwingUtilities.invokeLater(()->takeProjection(true));
  }

  /**
  * Takes the current projection from the provider; the dot positions (getDotXY) follow at once,
  * also without redrawing, once the plot has been drawn
  */
  public void takeProjection(boolean redraw) {
    if (projectionProvider==null || projectionProvider.getProjection()==null) return;
    // Compared before proj is replaced, to tell whether the cell assignments made for the old
    // objects still apply.
    boolean sizeChanged=proj==null || proj.length!=projectionProvider.getProjection().length;
    proj=projectionProvider.getProjection();
    minX=minY=Double.POSITIVE_INFINITY;
    maxX=maxY=Double.NEGATIVE_INFINITY;
    for (double p[]:proj)
      if (p!=null && p.length>1 && !Double.isNaN(p[0]) && !Double.isNaN(p[1])) {
        minX=Math.min(minX,p[0]); maxX=Math.max(maxX,p[0]);
        minY=Math.min(minY,p[1]); maxY=Math.max(maxY,p[1]);
      }
    // A different number of objects drops the cells; the same number keeps the centres and assigns
    // every object again to its nearest centre.
    if (sizeChanged)
      removeTessellation();
    else
      if (cellCentres!=null)
        assignToCells();
    if (plotArea!=null)
      computeDotPositions(plotArea);
    invalidateImages();
    notifyProjectionChange();
    notifyColorsChange();
    if (redraw)
      redraw();
  }

  public double[][] getObjectCoordinates() {
    return proj;
  }

  public double getStress() {
    return (projectionProvider==null)?Double.NaN:projectionProvider.getStress();
  }

  /**
   * An object is placed when it has a row with two non-NaN coordinates; drawing, colouring and
   * tessellation check this first.
   */
  protected boolean isPlaced(int idx) {
    return proj!=null && idx>=0 && idx<proj.length && proj[idx]!=null &&
        !Double.isNaN(proj[idx][0]) && !Double.isNaN(proj[idx][1]);
  }

  /* ---------------- colours ---------------- */

  public void setColorScale(int colorScale) {
    if (this.colorScale==colorScale) return;
    this.colorScale=colorScale;
    colorsChanged();
  }

  public int getColorScale() {
    return colorScale;
  }

  public void setFlipColors(boolean flip) {
    if (flipColors==flip) return;
    flipColors=flip;
    colorsChanged();
  }

  public void setMirrorColors(boolean mirror) {
    if (mirrorColors==mirror) return;
    mirrorColors=mirror;
    colorsChanged();
  }

  /**
   * Colours feed the cached image and other displays, so each change invalidates, notifies and
   * repaints.
   */
  protected void colorsChanged() {
    invalidateImages();
    notifyColorsChange();
    redraw();
  }

  /**
  * Tells the other displays about new colours if this plot is the object colorer
  */
  protected void notifyColorsChange() {
    // Other displays are told to fetch colours for this object set again only while the
    // supervisor's current object colorer is this plot.
    if (supervisor!=null && dataTable!=null && this.equals(supervisor.getObjectColorer()))
      supervisor.notifyGlobalPropertyChange("object_colors",dataTable.getEntitySetIdentifier());
  }

  /**
  * The colour for the position (x,y) in the projection space; null if no colour scale is used
  */
  public Color getColorForPosition(double x, double y) {
    if (colorScale==0 || proj==null) return null;
    // Normalises the position to 0..1 within the extents; a zero extent gives the middle value
    // 0.5.
    double u=(maxX>minX)?(x-minX)/(maxX-minX):0.5, v=(maxY>minY)?(y-minY)/(maxY-minY):0.5;
    // mirrorColors reverses the horizontal direction of the scale and flipColors the vertical one.
    if (mirrorColors) u=1-u;
    if (flipColors) v=1-v;
    switch (colorScale) {
      case 1: //rectangular: bilinear between the colours of the corners
        // Corner colours for (u,v) = (0,0), (1,0), (0,1) and (1,1). At the centre each corner
        // weighs 0.25, which gives RGB (133, 123, 100).
        int c00[]={40,90,230}, c10[]={250,200,0}, c01[]={20,180,80}, c11[]={220,20,90};
        int rgb[]=new int[3];
        for (int k=0; k<3; k++)
          rgb[k]=(int)Math.round((1-u)*(1-v)*c00[k]+u*(1-v)*c10[k]+(1-u)*v*c01[k]+u*v*c11[k]);
        return new Color(rgb[0],rgb[1],rgb[2]);
      case 2: //polar: hue by the angle and saturation by the distance from the centre
        // The box of the projection maps onto the unit square passed to the colour scale.
        return ColorScale2D.getColor((float)u,(float)v,0,1,0,1);
      default: //CIE L*a*b* with constant lightness
        // Lightness stays at 70 while a and b run from -70 to 70 across the box, so the colours
        // aim at equal lightness and differ in hue and chroma.
        return labToColor(70,(u*2-1)*70,(v*2-1)*70);
    }
  }

  protected static Color labToColor(double L, double a, double b) {
    // Converts CIE L*a*b* to XYZ relative to the reference white in ref, using the linear segment
    // of the inverse for small values. The standard matrix then turns XYZ into linear sRGB, and
    // the sRGB gamma curve gives the final values.
    double fy=(L+16)/116, fx=fy+a/500, fz=fy-b/200;
    double xyz[]={fx,fy,fz}, ref[]={0.95047,1,1.08883};
    for (int i=0; i<3; i++)
      xyz[i]=ref[i]*((xyz[i]>6.0/29)?xyz[i]*xyz[i]*xyz[i]:3*(6.0/29)*(6.0/29)*(xyz[i]-4.0/29));
    double lin[]={3.2406*xyz[0]-1.5372*xyz[1]-0.4986*xyz[2],
                  -0.9689*xyz[0]+1.8758*xyz[1]+0.0415*xyz[2],
                  0.0557*xyz[0]-0.2040*xyz[1]+1.0570*xyz[2]};
    int rgb[]=new int[3];
    for (int i=0; i<3; i++) {
      // Components out of gamut are clamped to 0..1 before the gamma curve, so strong a or b
      // values saturate instead of going out of range.
      double c=Math.max(0,Math.min(1,lin[i]));
      c=(c<=0.0031308)?12.92*c:1.055*Math.pow(c,1/2.4)-0.055;
      rgb[i]=(int)Math.round(c*255);
    }
    return new Color(rgb[0],rgb[1],rgb[2]);
  }

  public Color getColorForCell(int cellIdx) {
    // Null without a tessellation or for an index outside it, including -1 for unassigned objects.
    if (cellCentres==null || cellIdx<0 || cellIdx>=cellCentres.size()) return null;
    double c[]=cellCentres.get(cellIdx);
    return getColorForPosition(c[0],c[1]);
  }

  /**
  * The colour of the object with the given index: the colour of its cell, if
  * there is a tessellation, otherwise the colour of its position
  */
  public Color getColorForObject(int idx) {
    if (!isPlaced(idx)) return null;
    // A tessellation overrides the position colour: all members of a cell share the colour of its
    // centre.
    if (objClasses!=null && idx<objClasses.length && objClasses[idx]>=0)
      return getColorForCell(objClasses[idx]);
    return getColorForPosition(proj[idx][0],proj[idx][1]);
  }

  @Override
  public Color getColorForObject(String objId) {
    if (dataTable==null || objId==null) return null;
    // An unknown identifier gives index -1, which isPlaced rejects, so the result is null.
    return getColorForObject(dataTable.indexOf(objId));
  }

  @Override
  public String getEntitySetIdentifier() {
    return (dataTable==null)?null:dataTable.getEntitySetIdentifier();
  }

  /* ---------------- tessellation ---------------- */

  /**
  * Groups the points into cells: a point farther than the radius (in percent of
  * the larger side of the projection extent) from all existing cell centres
  * starts a new cell; then each point goes to the cell with the nearest centre.
  */
  public void tessellate(double radiusPercent) {
    if (proj==null) return;
    // The radius is in projection units; for example 10 percent of extents of 8 by 4 gives 0.8.
    double rad=radiusPercent/100*Math.max(maxX-minX,maxY-minY);
    cellCentres=new ArrayList<double[]>(20);
    ArrayList<int[]> counts=new ArrayList<int[]>(20);
    for (int i=0; i<proj.length; i++)
      if (isPlaced(i)) {
        // A single greedy pass in record order, so the resulting cells depend on the order of the
        // objects.
        int c=nearestCell(proj[i][0],proj[i][1]);
        if (c>=0 && dist(cellCentres.get(c),proj[i])<=rad) {
          double cc[]=cellCentres.get(c);
          // Running mean of the members: a centre at (0,0) with one member moves to (1,2) when it
          // takes the point (2,4).
          int n=++counts.get(c)[0];
          cc[0]+=(proj[i][0]-cc[0])/n;
          cc[1]+=(proj[i][1]-cc[1])/n;
        }
        else {
          cellCentres.add(new double[]{proj[i][0],proj[i][1]});
          counts.add(new int[]{1});
        }
      }
    // Centres moved after early points joined them, so every object is assigned again to its now
    // nearest centre.
    assignToCells();
    colorsChanged();
    notifyProjectionChange();
  }

  protected static double dist(double a[], double b[]) {
    return Math.hypot(a[0]-b[0],a[1]-b[1]);
  }

  /**
   * Returns -1 when there are no centres; on equal distance the earlier centre is kept.
   */
  protected int nearestCell(double x, double y) {
    int best=-1;
    double bestD=0;
    for (int c=0; c<cellCentres.size(); c++) {
      double d=Math.hypot(cellCentres.get(c)[0]-x,cellCentres.get(c)[1]-y);
      if (best<0 || d<bestD) {
        best=c;
        bestD=d;
      }
    }
    return best;
  }

  protected void assignToCells() {
    // Unplaced objects get -1 and therefore no cell colour.
    objClasses=new int[proj.length];
    for (int i=0; i<proj.length; i++)
      objClasses[i]=(isPlaced(i))?nearestCell(proj[i][0],proj[i][1]):-1;
  }

  public void removeTessellation() {
    boolean had=cellCentres!=null;
    cellCentres=null;
    objClasses=null;
    // Editing needs cells, so it is switched off together with them.
    editingMode=false;
    if (had)
      colorsChanged();
  }

  public boolean hasClasses() {
    return objClasses!=null && cellCentres!=null && !cellCentres.isEmpty();
  }

  /**
  * The cell of each object (-1 = no cell), or null if there is no tessellation
  */
  public int[] getObjectClasses() {
    return objClasses;
  }

  /**
  * In the editing mode, a click adds a new cell centre at the mouse position, and
  * a click with Shift removes the nearest cell centre
  */
  public void setEditingMode(boolean editing) {
    // Editing can only be switched on while a tessellation exists.
    editingMode=editing && hasClasses();
  }

  /* ---------------- drawing ---------------- */

  public void setShowLabels(boolean show) {
    showLabels=show;
  }

  public void setConnectPointsByLines(boolean connect) {
    connectPoints=connect;
  }

  public void setPreserveAspectRatio(boolean preserve) {
    // Changing the aspect ratio moves every dot, so the cached image must be rebuilt on the next
    // draw.
    if (preserveAspectRatio==preserve) return;
    preserveAspectRatio=preserve;
    invalidateImages();
    redraw();
  }

  public void invalidateImages() {
    imageValid=false;
  }

  /**
  * The screen position of the object's dot, or null if it is not shown
  */
  public int[] getDotXY(int idx) {
    // Rejects the -10000 marker of unplaced objects.
    if (dotX==null || idx<0 || idx>=dotX.length || dotX[idx]<-1000) return null;
    return new int[]{dotX[idx],dotY[idx]};
  }

  /**
  * The index of the first object with the given name (or, without a name, id), or -1
  */
  public int findObjectByName(String name) {
    if (dataTable==null || name==null) return -1;
    for (int i=0; i<dataTable.getDataItemCount(); i++) {
      // Names are only available from a DataTable; records without a name are matched by their
      // identifier.
      String n=(dataTable instanceof DataTable)?((DataTable)dataTable).getDataItemName(i):null;
      if (name.equals((n==null)?dataTable.getDataItemId(i):n)) return i;
    }
    return -1;
  }

  protected void computeDotPositions(Rectangle r) {
    dotX=new int[proj.length];
    dotY=new int[proj.length];
    // A scale per axis fits the extents into the area minus the margins; for example, a width of
    // 220, margin 10 and x from 0 to 100 give sx = 200/100 = 2.
    double sx=(maxX>minX)?(r.width-2*margin)/(maxX-minX):1, sy=(maxY>minY)?(r.height-2*margin)/(maxY-minY):1;
    // With preserveAspectRatio both axes take the smaller scale, and the unused space is split
    // evenly on both sides.
    if (preserveAspectRatio)
      sx=sy=Math.min(sx,sy);
    // x0 and y0 centre the scaled box; in the example x0 = (220-200)/2 = 10, so x = 50 lands at
    // 110. y0 is the bottom edge of the box and y is subtracted from it, so a larger projection y
    // appears higher.
    int x0=r.x+(r.width-(int)Math.round((maxX-minX)*sx))/2, y0=r.y+r.height-(r.height-(int)Math.round((maxY-minY)*sy))/2;
    for (int i=0; i<proj.length; i++)
      if (isPlaced(i)) {
        dotX[i]=x0+(int)Math.round((proj[i][0]-minX)*sx);
        dotY[i]=y0-(int)Math.round((proj[i][1]-minY)*sy);
      }
      else
        dotX[i]=dotY[i]=-10000;
  }

  /**
  * The projection coordinates of a screen position
  */
  protected double[] screenToProjection(int x, int y) {
    // Inverts the screen mapping without the scale values. It takes the first placed object and
    // the next one that differs from it in both screen x and screen y, then interpolates linearly
    // per axis between their screen and projection coordinates.
    int i1=-1, i2=-1;
    for (int i=0; i<proj.length && (i1<0 || i2<0); i++)
      if (isPlaced(i))
        if (i1<0) i1=i;
        else if (dotX[i]!=dotX[i1] && dotY[i]!=dotY[i1]) i2=i;
    // Null when no such pair exists, for example with fewer than two placed objects or when all
    // dots share one screen x or one screen y.
    if (i2<0) return null;
    double px=proj[i1][0]+(x-dotX[i1])*(proj[i2][0]-proj[i1][0])/(dotX[i2]-dotX[i1]),
           py=proj[i1][1]+(y-dotY[i1])*(proj[i2][1]-proj[i1][1])/(dotY[i2]-dotY[i1]);
    return new double[]{px,py};
  }

  @Override
  public void draw(Graphics g) {
    if (canvas==null) return;
    Rectangle r=new Rectangle(0,0,canvas.getWidth(),canvas.getHeight());
    if (proj==null) {
      g.setColor(plotAreaColor);
      g.fillRect(0,0,r.width,r.height);
      g.setColor(Color.darkGray);
      g.drawString("The projection is being computed...",10,20);
      return;
    }
    // A resized canvas needs an image of the new size, at least 1 pixel in each direction so
    // createImage gets valid dimensions.
    if (offImage==null || offImage.getWidth(null)!=r.width || offImage.getHeight(null)!=r.height) {
      offImage=canvas.createImage(Math.max(r.width,1),Math.max(r.height,1));
      imageValid=false;
    }
    // Dot positions are recomputed whenever the image is rebuilt or the canvas area has changed.
    if (!imageValid || plotArea==null || !plotArea.equals(r)) {
      plotArea=r;
      computeDotPositions(r);
      drawAllPoints(offImage.getGraphics(),r);
      imageValid=true;
    }
    g.drawImage(offImage,0,0,null);
    // Selection and highlighting are painted over the cached image on every draw, so their changes
    // need only a repaint. Highlighted dots are filled yellow, selected ones keep their own
    // colour, and both get an enlarged black ring.
    if (highlighter!=null) {
      Vector sel=highlighter.getSelectedObjects(), hl=highlighter.getHighlightedObjects();
      for (int i=0; i<proj.length; i++) {
        String id=dataTable.getDataItemId(i);
        boolean s=sel!=null && sel.contains(id), h=hl!=null && hl.contains(id);
        if ((s || h) && dotX[i]>-1000) {
          Color c=getColorForObject(i);
          g.setColor((h)?Color.yellow:(c==null)?Color.darkGray:c);
          g.fillOval(dotX[i]-dotRadius-1,dotY[i]-dotRadius-1,2*dotRadius+3,2*dotRadius+3);
          g.setColor(Color.black);
          g.drawOval(dotX[i]-dotRadius-2,dotY[i]-dotRadius-2,2*dotRadius+4,2*dotRadius+4);
        }
      }
    }
  }

  protected void drawAllPoints(Graphics g, Rectangle r) {
    g.setColor(plotAreaColor);
    g.fillRect(r.x,r.y,r.width,r.height);
    // Cells are painted as 4-pixel blocks, each taking the colour of the centre nearest to the
    // block's middle once that point is mapped back to projection coordinates.
    if (hasClasses()) { //the cells: each pixel block gets the lightened colour of the nearest centre
      int step=4;
      for (int x=r.x; x<r.x+r.width; x+=step)
        for (int y=r.y; y<r.y+r.height; y+=step) {
          double p[]=screenToProjection(x+step/2,y+step/2);
          // If screen positions cannot be mapped back, no block is painted at all.
          if (p==null) break;
          Color c=getColorForCell(nearestCell(p[0],p[1]));
          if (c==null) c=Color.lightGray;
          // Mixes three parts white with one part cell colour, so the dots stay visible on top;
          // for example, a red component of 200 becomes (200+765)/4 = 241.
          g.setColor(new Color((c.getRed()+3*255)/4,(c.getGreen()+3*255)/4,(c.getBlue()+3*255)/4));
          g.fillRect(x,y,step,step);
        }
    }
    // Lines join the placed objects in record order and skip unplaced ones.
    if (connectPoints) {
      g.setColor(Color.gray);
      int prev=-1;
      for (int i=0; i<proj.length; i++)
        if (dotX[i]>-1000) {
          if (prev>=0)
            g.drawLine(dotX[prev],dotY[prev],dotX[i],dotY[i]);
          prev=i;
        }
    }
    // Dots are drawn after cells and lines, so they lie on top of them.
    for (int i=0; i<proj.length; i++)
      if (dotX[i]>-1000) {
        Color c=getColorForObject(i);
        g.setColor((c==null)?Color.darkGray:c);
        g.fillOval(dotX[i]-dotRadius,dotY[i]-dotRadius,2*dotRadius+1,2*dotRadius+1);
        g.setColor(Color.darkGray);
        g.drawOval(dotX[i]-dotRadius,dotY[i]-dotRadius,2*dotRadius+1,2*dotRadius+1);
      }
    if (showLabels && dataTable!=null) {
      g.setColor(Color.black);
      for (int i=0; i<proj.length && i<dataTable.getDataItemCount(); i++)
        if (dotX[i]>-1000) {
          // Labels use the record name when the table provides one and the identifier otherwise.
          String label=(dataTable instanceof DataTable)?((DataTable)dataTable).getDataItemName(i):null;
          g.drawString((label==null)?dataTable.getDataItemId(i):label,dotX[i]+dotRadius+1,dotY[i]);
        }
    }
  }

  /* ---------------- mouse ---------------- */

  /**
  * The index of the object whose dot is at the screen position, or -1
  */
  public int getObjectIndexAt(int x, int y) {
    if (dotX==null) return -1;
    int best=-1;
    // Picks the dot nearest to the position within dotRadius+2 pixels; on equal distance the later
    // index wins because the comparison is not strict.
    double bestD=dotRadius+2;
    for (int i=0; i<dotX.length; i++) {
      double d=Math.hypot(dotX[i]-x,dotY[i]-y);
      if (d<=bestD) {
        best=i;
        bestD=d;
      }
    }
    return best;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (proj==null) return;
    // In editing mode a click changes the cells instead of the selection.
    if (editingMode) {
      double p[]=screenToProjection(e.getX(),e.getY());
      if (p==null) return;
      if ((e.getModifiersEx()&InputEvent.SHIFT_DOWN_MASK)!=0) {
        // The last centre cannot be removed, so an edited tessellation always keeps at least one
        // cell.
        if (cellCentres.size()>1)
          cellCentres.remove(nearestCell(p[0],p[1]));
      }
      else
        cellCentres.add(p);
      // Cell assignments, colours and projection listeners follow each edit at once.
      assignToCells();
      colorsChanged();
      notifyProjectionChange();
      return;
    }
    if (!allowSelection || highlighter==null) return;
    int idx=getObjectIndexAt(e.getX(),e.getY());
    // A click on empty space clears the whole selection, while a click on a dot toggles only that
    // object.
    if (idx<0) {
      highlighter.clearSelection(this);
      return;
    }
    Vector<String> v=new Vector<String>(1);
    v.addElement(dataTable.getDataItemId(idx));
    if (highlighter.isObjectSelected(v.elementAt(0)))
      highlighter.makeObjectsDeselected(this,v);
    else
      highlighter.makeObjectsSelected(this,v);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    if (!allowHighlighting || highlighter==null || proj==null) return;
    int idx=getObjectIndexAt(e.getX(),e.getY());
    if (idx<0) {
      // Clearing is requested only while something is highlighted, and an object that is already
      // highlighted is not sent again, which keeps motion over a single dot quiet.
      if (highlighter.getHighlightedObjects()!=null)
        highlighter.clearHighlighting(this);
      return;
    }
    String id=dataTable.getDataItemId(idx);
    if (highlighter.isObjectHighlighted(id)) return;
    Vector<String> v=new Vector<String>(1);
    v.addElement(id);
    highlighter.makeObjectsHighlighted(this,v);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if (allowHighlighting && highlighter!=null && highlighter.getHighlightedObjects()!=null)
      highlighter.clearHighlighting(this);
  }

  @Override
  public void destroy() {
    if (destroyed) return;
    // Removes the plot from the supervisor's colorer and tool lists and destroys the provider
    // along with the plot; super.destroy then detaches the highlighter and the canvas.
    if (supervisor!=null) {
      supervisor.removeObjectColorer(this);
      supervisor.removeTool(this);
    }
    if (projectionProvider!=null)
      projectionProvider.destroy();
    super.destroy();
  }
}
