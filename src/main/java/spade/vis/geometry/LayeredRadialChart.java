/*
 * Renders one multi-layer directional chart centred on a point, reading its values from the
 * inherited parts array. parts[0] is a central value, and parts[1+i*nRadials+j] is the value of
 * layer i in direction j, with directions turning clockwise from north. drawLayeredRadialChart
 * checks vMax and takes the radius from getDiameter. It then hands off to one drawing method
 * chosen by renderingMode, or to a comparison method when visCompVals is set, and finally places
 * the label below the chart. The drawing methods share bDrawLayers, layerColors and the limits
 * vMax and vMAX, and the static helpers group mode numbers for callers that size or aggregate
 * charts.
 */
package spade.vis.geometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import spade.vis.util.ColorUtils;

/**
* Draws a layered radial chart in one of several rendering styles.
*/
public class LayeredRadialChart extends StructSign {

  ///////////////////////////////////////////////////////////////////

  /**
  * Number of radial lines.
  */
  public int nRadials = 8;

  /**
  * Number of layers (rings).
  */
  public int nLayers = 3;

  /**
  * Start angles, in degrees, of the direction sectors for 8 and 4 directions.
  */
  public static float baseAngles8[] = { 112.5f, 67.5f, 22.5f, 337.5f, 292.5f, 247.5f, 202.5f, 157.5f };
  /**
   * Each entry is a sector's start in degrees counterclockwise from east, and sectors are drawn
   * clockwise over the direction step from there. For example, 8-direction sector 0 spans 112.5 to
   * 67.5 degrees, centred on north.
   */
  public static float baseAngles4[] = { 112.5f, 22.5f, 292.5f, 202.5f };

  /**
  * Chart rendering options.
  */

  public static String[] renderingStyles = {
    "Layered semi-transparent bars",
    "Radial bars charts",
    "Layered polygons",
    "Rose diagram",
    "Rose diagram, Flannery perceptual scaling",
    "Segmented rose diagram",
    "Sector-divided rose diagram",
    "Segmented bar diagram",
    "Circular pixel graph (gray scale)",
    "Layered angle chart",
    "Layered angle chart + eye",
    "Layered pie chart"
  };

  /**
   * True for modes 0 to 7 (and any negative value), whose radii scale with value/vMax. Modes 8 to
   * 11 use fixed rings and normalise by vMAX instead.
   */
  public static boolean varyChartSizes(int renderingMode) {
    return renderingMode <= 7;
  }

  /**
   * True for modes 5, 6 and 7, whose drawing sums the visible layers per direction and sizes each
   * direction by that sum.
   */
  public static boolean usesSumsByDirections(int renderingMode) {
    return renderingMode == 5 || renderingMode == 6 || renderingMode == 7;
  }

  /**
   * True for modes 4 and 6, where radii are r*(value/vMax)^0.6 instead of linear. For example,
   * value/vMax=0.25 gives about 0.435*r rather than 0.25*r.
   */
  public static boolean appliesPerceptualScaling(int renderingMode) {
    return renderingMode == 4 || renderingMode == 6;
  }

  /**
  * Sequential color scale for layers.
  */
  public static Color[] layerColorsSeq = {
    new Color(0x75,0x75,0x75), new Color(0xff,0xdc,0x32), new Color(0xff,0x79,0x00),
    new Color(0xbd,0x00,0x26), new Color(0x80,0x00,0x26)
  };

  /**
  * Contrast categorical color scale for layers.
  */
  public static Color[] layerColorsContrast = {
    new Color( 0x75, 0x75, 0x75 ), // center
    new Color( 0xff, 0x00, 0x00 ), //red
    new Color( 0xff, 0xFC, 0x00 ), //yellow
    new Color( 0x14, 0x85, 0xCC )  //blue
  };

  /**
  * Category colors for layers or sets.
  */
  public static Color layerColors[] = layerColorsSeq.clone();
  
  /**
   * Visibility flags: index 0 controls the central value and index i+1 controls layer i, so a
   * non-null array needs nLayers+1 entries. Null means everything is drawn.
   */
  protected boolean bDrawLayers[]=null;
  
  /**
   * The caller's array reference is kept, so later changes to it affect the next drawing.
   */
  public void setDrawLayers(boolean bDrawLayers[]){
    this.bDrawLayers=bDrawLayers;
  }

  /**
   * vMax is the value drawn at the full radius r in modes 0 to 7 and in comparison drawing. vMAX
   * normalises gray levels and wedge angles in modes 8 to 11. Nothing is drawn while vMax is not
   * positive, even in modes that read only vMAX.
   */
  protected double
    vMax=0, //max value as the radius
    vMAX=0; //max possible value
  
  public void setVmax(double vMax){ this.vMax=vMax; }
  public void setVMAX(double vMAX){ this.vMAX=vMAX; }
  public double getvMax(){ return vMax; }
  public double getvMAX(){ return vMAX; }

  public LayeredRadialChart(){
    super();
    isRound=true;
    setMayChangeProperty(2,true);
    usesFrame=true;
  }

  /**
  * If true, the sectors are drawn using transparent colors which may be mixed
  * with each other. Used when components for different sets are drawn within
  * one sector.
  */
  protected boolean isTransparent=false;
  /**
   * When set, several modes skip their opaque fill or thick stroke and pass a fixed level of 75 to
   * getTransparentColor, so overlapping sets stay visible.
   */
  public void setIsTransparent(boolean value){ isTransparent=value; }

  /**
  * If this array is set, the diagram is drawn for comparing two parts of
  * a set of records relative to each other. The second set of values must
  * be specified here.
  */
  protected float visCompVals[]=null;

  /**
   * Must use the same layout as parts. Only the circular comparison drawing skips NaN entries.
   */
  public void setVisCompVals(float visCompVals[]){
    this.visCompVals=visCompVals;
  }

  public boolean isComparisonMode() { return visCompVals!=null; }

  /**
  * 0 - layered semi-transparent bars
  * 1 - radial bar charts
  * 2 - polygon chart
  * 3 - rose diagram
  * 4 - rose diagram with perceptual scaling (power 0.6 of the height)
  * 5 - segmented rose diagram
  * 6 - sector-divided rose diagram with perceptual scaling (power 0.6 of the height)
  * 7 - segmented bar plot
  * 8 - circular presentation with pixels having different levels of gray intensity
  * 9 - layered angle chart
  * 10 - layered angle chart + eye
  * 11 - layered pie chart
  */
  protected int renderingMode=1;

  public int getRenderingMode(){ return renderingMode; }

  /**
   * No range check is made. Outside comparison mode, a value above 11 matches no drawing case, so
   * only the label position is updated.
   */
  public void setRenderingMode(int renderingMode){
    this.renderingMode=renderingMode;
  }

  public void draw(Graphics g, Rectangle r) {
    draw(g,r.x, r.y,r.width, r.height);
  }

  /**
  * This variant of the method draw is used for drawing an object within a
  * rectangle on a canvas.
  */
  public void draw(Graphics g, int x, int y, int w, int h) {
    // Only the rectangle's centre is used; the chart size comes from getDiameter, not from w and
    // h.
    draw(g,x+w/2,y+h/2);
  }

  /**
  * Draws the sign with its center at the position x, y.
  */
  public void draw(Graphics g, int x, int y) {
    // Default colors are assigned before the first drawing. The drawing methods themselves read
    // layerColors, not colors.
    if (colors == null)
      setDefaultColors();
    drawLayeredRadialChart(g,x,y);
  }

  /**
  *  Dash pattern for drawing the circle representing the central value
  */
  static final float dash1[] = {2f};

  public void drawLayeredRadialChart(Graphics g, int x, int y) {
    // A non-positive vMax would make every radius infinite, undefined or negative. In that case
    // nothing is drawn and the label position stays unchanged. parts must hold at least
    // 1+nLayers*nRadials values, and so must visCompVals in comparison mode.
    if (vMax<=0)
      return;

    // The radius is half the diameter, truncated; for example, a diameter of 41 gives r=20.
    int diam = getDiameter(), r = diam/2;
    if (visCompVals==null) {
      //draw a simple chart or a stacked bar chart
      switch (renderingMode) {
        // Modes 0 and 7 share one method, which branches on renderingMode internally. Modes 3/4
        // and 5/6 likewise differ only by scaling or layout inside their shared methods.
        case 0: case 7:
          drawLayeredRadialChart_mode0(g,x,y,r); break;
        case 1:
          drawLayeredRadialChart_mode1(g,x,y,r); break;
        case 2:
          drawLayeredRadialChart_mode2(g,x,y,r); break;
        case 3: case 4:
          drawLayeredRadialChart_mode3(g,x,y,r); break;
        case 5: case 6:
          drawLayeredRadialChart_mode4(g,x,y,r); break;
        case 8:
          drawLayeredRadialChart_mode5(g,x,y,r); break;
        case 9:
          drawLayeredRadialChart_mode6(g,x,y,r); break;
        case 10:
          drawLayeredRadialChart_mode7(g,x,y,r); break;
        case 11:
          drawLayeredRadialChart_mode8(g,x,y,r); break;
      }
      //dashed circle for the central value
      if (renderingMode<8 && (bDrawLayers==null || bDrawLayers[0])) {
        Color color = ColorUtils.getTransparentColor(layerColors[0], transparency);
        g.setColor(color);
        int ir;
        if (appliesPerceptualScaling(renderingMode))
          ir=(int)Math.round(1.0*r*Math.pow(parts[0]/vMax,0.6));
        else
          ir=(int)Math.round(1.0*r*parts[0]/vMax);
        // The dashed stroke (2 units on, 2 off) needs Graphics2D. The previous stroke is restored
        // so later drawing is not dashed, and other Graphics get a solid outline.
        if (g instanceof Graphics2D) {
          Graphics2D g2d=(Graphics2D)g;
          Stroke stroke=g2d.getStroke();
          g2d.setStroke(new BasicStroke(3f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10f,dash1,0f));
          g.drawOval(x-ir,y-ir,2*ir,2*ir);
          g2d.setStroke(stroke);
        }
        else
          g.drawOval(x-ir,y-ir,2*ir,2*ir);
      }
    }
    else
      //comparison mode
      if (renderingMode==8)
        drawLayeredRadialChart_Comparison_circular(g,x,y,r);
      else
        drawLayeredRadialChart_Comparison(g,x,y,r);

    // The label sits just below the chart's bounding square, aligned with its left edge.
    labelX = x - r;
    labelY = y + r + 2;
  }

  ///////////////////////////////////////////////////////////////////////

  /**
  * Draws the diagram as layered semi-transparent bars (mode 0)
  * or as a segmented bar diagram (mode 7)
  */
  public
  void drawLayeredRadialChart_mode0(Graphics g, int x, int y, int r){
      // Angular step between directions: 90 degrees for four radials, 45 for any other count.
      int dirAngle=(nRadials==4)?90:45;
      if (renderingMode==0) {
        // The thick stroke is set only when not transparent; otherwise whatever stroke g already
        // has is used.
        if (!isTransparent)
          ((Graphics2D)g).setStroke(new BasicStroke(1.5F*mm,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
        //draw as separate lines
          int nc=0;
          // nc cycles through layerColors from index 1, keeping color 0 for the centre; with five
          // colors, layers 0 to 4 get 1, 2, 3, 4, 1. It advances before the visibility test, so
          // hiding a layer does not shift the colors of later ones.
          for (int i=0; i<nLayers; i++) {
            nc++;
            if (nc>=layerColors.length) nc=1;
            if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
            for (int j=0; j<nRadials; j++) {
              // j*dirAngle-90 degrees in screen coordinates (y down) points north for j=0 and
              // turns clockwise. For example, j=2 with a 45-degree step points east.
              double angle=(j*dirAngle-90)*Math.PI*2/360;
              double sina=Math.sin(angle), cosa=Math.cos(angle);
              // Length is linear in value/vMax and is not clamped, so values above vMax reach
              // beyond r.
              double rr=Math.round(1.0*r*parts[1+i*nRadials+j]/vMax);
              int xx=x+(int)Math.round(cosa*rr), yy=y+(int)Math.round(sina*rr);
              Color color = layerColors[nc];
              g.setColor(ColorUtils.getTransparentColor(color, 60));
              g.drawLine(x,y,xx,yy);
            }
          }
      } else {
          ((Graphics2D)g).setStroke(new BasicStroke(1.5F*mm,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      // Segmented bars (mode 7): in each direction the visible layers are stacked outward from the
      // centre, with the highest-numbered layer outermost.
      for (int j=0; j<nRadials; j++) {
        double sum=0;
        for (int i=0; i<nLayers; i++)
          if (bDrawLayers==null || bDrawLayers[i+1])
            sum+=parts[1+i*nRadials+j];
        // Empty directions and bars shorter than 3 pixels are skipped entirely.
        if (sum==0) continue;
        int rr;
        if (appliesPerceptualScaling(renderingMode))
          rr=(int)Math.round(1.0*r*Math.pow(sum/vMax,0.6));
        else
          rr=(int)Math.round(1.0*r*sum/vMax);
        if (rr<3) continue;
        double restSum=sum;
        int rSegm=rr;
        double angle=(j*dirAngle-90)*Math.PI*2/360;
        double sina=Math.sin(angle), cosa=Math.cos(angle);
        // Lines go from the centre to the top of each segment, outermost layer first, so each
        // shorter line overpaints the inner part of the previous one. With r=20, vMax=10 and
        // layers 2, 3, 5: layer 3 reaches 20, the remaining 5 gives 10 for layer 2, and the
        // remaining 2 gives 4 for layer 1. That leaves segments 0-4, 4-10 and 10-20. Here i counts
        // from 1, and layerColors[i] is used without wrapping.
        for (int i=nLayers; i>0 && rSegm>1; i--) {
            if (bDrawLayers!=null && !bDrawLayers[i]) continue;
            if (parts[1+(i-1)*nRadials+j]>0) {
              Color color = layerColors[i];
              g.setColor(isTransparent?ColorUtils.getTransparentColor(color, 75):
                         transparency>0?ColorUtils.getTransparentColor(color, transparency):color);
              int xx=x+(int)Math.round(cosa*rSegm), yy=y+(int)Math.round(sina*rSegm);
              g.drawLine(x,y,xx,yy);
              restSum-=parts[1+(i-1)*nRadials+j];
              int rSegm1=0;
              if (appliesPerceptualScaling(renderingMode))
                rSegm1=(int)Math.round(1.0*r*Math.pow(restSum/vMax,0.6));
              else
                rSegm1=(int)Math.round(1.0*r*restSum/vMax);
              // Forcing the next radius strictly below the current one keeps each drawn layer at
              // least one pixel long despite rounding. It also ends the loop once the radius
              // reaches 1.
              if (rSegm1>=rSegm) rSegm1=rSegm-1;
              rSegm=rSegm1;
            }
          }
       }
      }
      ((Graphics2D)g).setStroke(new BasicStroke(1));
      g.setColor(ColorUtils.getTransparentColor(Color.black,50));
      g.drawOval(x-1,y-1,2,2);
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws the diagram as radial bar charts
  */

  public
  void drawLayeredRadialChart_mode1(Graphics g, int x, int y, int r){
      //mode 1
      if (!isTransparent)
        ((Graphics2D)g).setStroke(new BasicStroke(1.25F*mm,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      // Same color cycling as the layered bars: colors start at 1, wrap past the table's end and
      // advance even for hidden layers.
      int nc=0;
      for (int i=0; i<nLayers; i++) {
        nc++;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          double angle=(j*(nRadials==4?90:45)-90)*Math.PI*2/360;
          double sina=Math.sin(angle), cosa=Math.cos(angle);
          double rr=Math.round(1.0*r*parts[1+i*nRadials+j]/vMax);
          int xx=x+(int)Math.round(cosa*rr), yy=y+(int)Math.round(sina*rr);
          int dx=0, dy=0;
          // Each layer's bar is shifted sideways so the layers stand side by side. Bars to N and
          // NE shift right, E and SE shift up, S and SW shift left, and W and NW shift down. With
          // four radials, j is doubled so that N, E, S and W hit the matching cases.
          switch (nRadials==4?2*j:j) {
            case 0: case 1:
              dx=1;
              dy=0;
              break;
            case 2: case 3:
              dx=0;
              dy=-1;
              break;
            case 4: case 5:
              dx=-1;
              dy=0;
              break;
            case 6: case 7:
              dx=0;
              dy=+1;
              break;
          }
          // The offset is in steps of mm, centred on the middle layer. For nLayers=3 the shifts
          // are -mm, 0 and +mm; for nLayers=4 they are -mm, 0, mm and 2mm.
          int n=mm*(i-(int)((nLayers-1.0f)/2.0f));
          Color color = layerColors[nc];
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          g.drawLine(x+n*dx,y+n*dy,xx+n*dx,yy+n*dy);
        }
      }
      ((Graphics2D)g).setStroke(new BasicStroke(1));
      g.setColor(ColorUtils.getTransparentColor(Color.black,50));
      g.drawOval(x-1,y-1,2,2);
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws the diagram as layered polygons
  */

  public
  void drawLayeredRadialChart_mode2(Graphics g, int x, int y, int r){
      //mode 2 - polygon plot
      int nc=0;
      for (int i=0; i<nLayers; i++) {
        nc++;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        // One extra slot repeats the first vertex so the outline is explicitly closed.
        int xx[]=new int[nRadials+1],yy[]=new int[nRadials+1];
        for (int j=0; j<nRadials; j++) {
          double angle=(j*(nRadials==4?90:45)-90)*Math.PI*2/360;
          double rr=Math.round(1.0*r*parts[1+i*nRadials+j]/vMax);
          xx[j]=x+(int)Math.round(Math.cos(angle)*rr);
          yy[j]=y+(int)Math.round(Math.sin(angle)*rr);
        }
        xx[nRadials]=xx[0];
        yy[nRadials]=yy[0];
        Color color = layerColors[nc];
        // The semi-transparent fill lets layers underneath show through. In transparent mode only
        // the outline and spokes are drawn.
        if (!isTransparent) {
          g.setColor(ColorUtils.getTransparentColor(color, 50));
          g.fillPolygon(xx,yy,xx.length);
        }
        g.setColor(color);
        g.drawPolygon(xx,yy,xx.length);
        // Spokes from the centre to each vertex use a brighter shade of the layer color.
        g.setColor(color.brighter());
        for (int j=0; j<xx.length-1; j++)
          g.drawLine(x,y,xx[j],yy[j]);
      }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws the diagram as a rose diagram
  */

  public
  void drawLayeredRadialChart_mode3(Graphics g, int x, int y, int r){
      //mode 3 - rose diagram
      int nc=0;
      for (int i=0; i<nLayers; i++) {
        nc++;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          // Java arcs count degrees counterclockwise from east, so 90-j*step is the same
          // clockwise-from-north direction the other modes use. The sector spans one step centred
          // on it, with a radius linear in the value or perceptually scaled in mode 4.
          int baseangle=90-j*(nRadials==4?90:45);
          int rr;
          if (appliesPerceptualScaling(renderingMode))
            rr=(int)Math.round(1.0*r*Math.pow(parts[1+i*nRadials+j]/vMax,0.6));
          else
            rr=(int)Math.round(1.0*r*parts[1+i*nRadials+j]/vMax);
          Color color = layerColors[nc];
          if (!isTransparent) {
            g.setColor(ColorUtils.getTransparentColor(color, 50));
            g.fillArc(x-rr,y-rr,2*rr,2*rr,baseangle-(nRadials==4?90:45)/2,(nRadials==4?90:45));
          }
          g.setColor(color);
          g.drawArc(x-rr,y-rr,2*rr,2*rr,baseangle-(nRadials==4?90:45)/2,(nRadials==4?90:45));
          // These are the two radial edges of the sector, at half a step on either side of the
          // direction, converted back to screen angles.
          double angle=(j*(nRadials==4?90:45)-90-(nRadials==4?90:45)/2)*Math.PI*2/360;
          int xx=x+(int)Math.round(Math.cos(angle)*rr), yy=y+(int)Math.round(Math.sin(angle)*rr);
          g.drawLine(x,y,xx,yy);
          angle=(j*(nRadials==4?90:45)-90+(nRadials==4?90:45)/2)*Math.PI*2/360;
          xx=x+(int)Math.round(Math.cos(angle)*rr); yy=y+(int)Math.round(Math.sin(angle)*rr);
          g.drawLine(x,y,xx,yy);
        }
      }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws diagram in the style of a segmented rose diagram (mode 5)
  * or a rose diagram with divided sectors (mode 6)
  */

  public
  void drawLayeredRadialChart_mode4(Graphics g, int x, int y, int r){
      //sector-divided or segmented rose diagram
      int dirAngle=(nRadials==4)?90:45;
      // Sector start angles come from the tables for 4 or 8 directions, so nRadials must be one of
      // those counts.
      float baseAngles[]=(nRadials==4)?baseAngles4:baseAngles8;
      for (int j=0; j<nRadials; j++) {
        double sum=0;
        for (int i=0; i<nLayers; i++)
          if (bDrawLayers==null || bDrawLayers[i+1])
            sum+=parts[1+i*nRadials+j];
        if (sum==0) continue;
        int rr;
        if (appliesPerceptualScaling(renderingMode))
          rr=(int)Math.round(1.0*r*Math.pow(sum/vMax,0.6));
        else
          rr=(int)Math.round(1.0*r*(sum)/vMax);
        if (rr<3) continue;
        // Sector-divided rose (mode 6): the common radius encodes the sum, and the sector's width
        // is split among the visible layers in proportion to their values.
        if (renderingMode==6) {
          int angles[]=new int[nLayers];
          int sumAngles=0;
          for (int i=0; i<nLayers; i++)
            if ((bDrawLayers==null || bDrawLayers[i+1]) && parts[1+i*nRadials+j]>0) {
              double ratio=parts[1+i*nRadials+j]/sum;
              // Each positive share gets at least 2 degrees so that small layers stay visible.
              angles[i]=Math.max((int)Math.round(ratio*dirAngle),2);
              sumAngles+=angles[i];
            }
            else
              angles[i]=0;
          // Rounding and the 2-degree minimum can leave the total off dirAngle, so degrees are
          // removed or added one at a time, round-robin, until it matches. For example, values 1,
          // 1, 8 with dirAngle 45 round to 5, 5, 36 (46), so the first share drops to 4. Removal
          // never takes a share below 2.
          while (sumAngles>dirAngle)
            for (int i=0; i<nLayers && sumAngles>dirAngle; i++)
              if (angles[i]>2) {
                --angles[i]; --sumAngles;
              }
          while (sumAngles<dirAngle)
            for (int i=0; i<nLayers && sumAngles<dirAngle; i++)
              if (angles[i]>0) {
                ++angles[i]; ++sumAngles;
              }
          // a0 counts the degrees already used, so the sub-sectors are laid clockwise from the
          // sector start in layer order.
          int a0=0;
          for (int i=0; i<nLayers; i++)
            if (angles[i]>0) {
              Color color = layerColors[i+1];
              g.setColor(isTransparent?ColorUtils.getTransparentColor(color, 75):
                         transparency>0?ColorUtils.getTransparentColor(color, transparency):color);
              g.fillArc(x-rr,y-rr,2*rr,2*rr,Math.round(baseAngles[j]-a0),-angles[i]);
              g.setColor(color);
              g.drawArc(x-rr,y-rr,2*rr,2*rr,Math.round(baseAngles[j]-a0),-angles[i]);
              // Edge lines are offset by 1 degree. These angles are counterclockwise, so y is
              // subtracted to convert to screen coordinates.
              double angleRad=(baseAngles[j]-a0+1)*Math.PI/180;
              int xx=x+(int)Math.round(Math.cos(angleRad)*rr), yy=y-(int)Math.round(Math.sin(angleRad)*rr);
              g.drawLine(x,y,xx,yy);
              angleRad=(baseAngles[j]-a0-angles[i]+1)*Math.PI/180;
              xx=x+(int)Math.round(Math.cos(angleRad)*rr); yy=y-(int)Math.round(Math.sin(angleRad)*rr);
              g.drawLine(x,y,xx,yy);
              a0+=angles[i];
            }
          // A dark arc one pixel outside rr outlines the whole sector.
          g.setColor(ColorUtils.getTransparentColor(Color.black, 80));
          g.drawArc(x-rr-1,y-rr-1,2*rr+2,2*rr+2,Math.round(baseAngles[j]),-dirAngle);
        }
        else {
          // Segmented rose (mode 5): sectors are filled outermost layer first, each smaller sector
          // overpainting the inner part of the previous one, using the same stacking and strictly
          // shrinking radii as the segmented bars.
          double restSum=sum; int rSegm=rr;
          for (int i=nLayers; i>0 && rSegm>1; i--) {
            if (bDrawLayers!=null && !bDrawLayers[i]) continue;
            if (parts[1+(i-1)*nRadials+j]>0) {
              Color color = layerColors[i];
              g.setColor(isTransparent?ColorUtils.getTransparentColor(color, 75):
                         transparency>0?ColorUtils.getTransparentColor(color, transparency):color);
              g.fillArc(x-rSegm,y-rSegm,2*rSegm+1,2*rSegm+1,Math.round(baseAngles[j]),-dirAngle);
              restSum-=parts[1+(i-1)*nRadials+j];
              int rSegm1=0;
              if (appliesPerceptualScaling(renderingMode))
                rSegm1=(int)Math.round(1.0*r*Math.pow(restSum/vMax,0.6));
              else
                rSegm1=(int)Math.round(1.0*r*restSum/vMax);
              if (rSegm1>=rSegm) rSegm1=rSegm-1;
              rSegm=rSegm1;
            }
          }
          // Sets the dark color for the sector edge lines below, which both variants share.
          g.setColor(ColorUtils.getTransparentColor(Color.black, 80));
        }
        double angleRad=(baseAngles[j]+1)*Math.PI/180;
        int xx=x+(int)Math.round(Math.cos(angleRad)*rr), yy=y-(int)Math.round(Math.sin(angleRad)*rr);
        g.drawLine(x,y,xx,yy);
        angleRad=(baseAngles[j]-dirAngle+1)*Math.PI/180;
        xx=x+(int)Math.round(Math.cos(angleRad)*rr); yy=y-(int)Math.round(Math.sin(angleRad)*rr);
        g.drawLine(x,y,xx,yy);
      }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws diagram in the style of a circular display of gray pixels
  */

  public
  void drawLayeredRadialChart_mode5(Graphics g, int x, int y, int r){
      // The inner disc radius r0 is r/(nLayers+1)/2, and the rings share the rest equally. For
      // example, r=40 and nLayers=3 give r0=5 and rStep≈11.67.
      float r0=1.0f*r/(nLayers+1)/2, rStep=1.0f*(r-r0)/nLayers, halfStep=rStep/2;
      int dirAngle=(nRadials==4)?90:45;
      float baseAngles[]=(nRadials==4)?baseAngles4:baseAngles8;
      g.setColor(ColorUtils.getTransparentColor(Color.black, 80));
      g.drawOval(x-r,y-r,2*r,2*r);
      for (int j=0; j<nRadials; j++) {
        double angleRad=(baseAngles[j]+1)*Math.PI/180;
        int xx=x+(int)Math.round(Math.cos(angleRad)*r), yy=y-(int)Math.round(Math.sin(angleRad)*r);
        int xx0=x+(int)Math.round(Math.cos(angleRad)*r0), yy0=y-(int)Math.round(Math.sin(angleRad)*r0);
        g.drawLine(xx0,yy0,xx,yy);
      }
      Graphics2D g2d=(Graphics2D)g;
      // A stroke as wide as a ring lets one arc at the ring's mid-radius fill the whole ring cell.
      g2d.setStroke(new BasicStroke(rStep,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      for (int i=nLayers-1; i>=0; i--) {
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          if (!(parts[1+i*nRadials+j]>0)) continue;
          int rr=Math.round(r0+i*rStep+halfStep);
          // Larger values give darker gray; for example, value 30 with vMAX 40 gives gray level
          // 0.25. Values above vMAX clamp to black, and values that are not positive are skipped.
          float ratio=1.0f-(float)(parts[1+i*nRadials+j]/vMAX);
          if (ratio<=0) ratio=0;
          if (ratio>1) ratio=1;
          Color color = new Color(ratio,ratio,ratio);
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          g.drawArc(x-rr,y-rr,2*rr,2*rr,Math.round(baseAngles[j]),-dirAngle);
        }
      }
      g2d.setStroke(new BasicStroke(1));
      // The centre disc shows parts[0] on the same gray scale, and only when it is positive.
      if ((bDrawLayers==null|| bDrawLayers[0]) && parts[0]>0) {
        float ratio=1.0f-(float)(parts[0]/vMAX);
        if (ratio<=0) ratio=0;
        Color color = new Color(ratio,ratio,ratio);
        if (transparency>0)
          color = ColorUtils.getTransparentColor(color, transparency);
        g.setColor(color);
        int rr=Math.round(r0);
        g.fillOval(x-rr,y-rr,2*rr,2*rr);
      }
      g.setColor(ColorUtils.getTransparentColor(Color.black, 80));
      // Ring borders are drawn last so they stay on top of the gray cells; i=0 outlines the centre
      // disc.
      for (int i=0; i<nLayers; i++) {
        int rr=Math.round(r0+i*rStep);
        g.drawOval(x-rr,y-rr,2*rr,2*rr);
      }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws diagram in the style of a layered angle chart
  * with a gray central circle
  */

  public
  void drawLayeredRadialChart_mode6(Graphics g, int x, int y, int r){
      // r1 is the outer edge of the first ring, the reference radius for wedge widths.
      float r0=1.0f*r/(nLayers+1)/2, rStep=1.0f*(r-r0)/nLayers,r1=r0+rStep;
      int nc=0;
      // Outer layers are drawn first, so inner wedges paint over the parts of larger ones near the
      // centre; each layer shows only beyond the next inner radius.
      for (int i=nLayers-1; i>=0; i--) {
        // The color index is tied to the layer number (i+1) and wraps to 1 past the table's end,
        // unlike the running counter of the linear modes.
        nc=i+1;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          if (!(parts[1+i*nRadials+j]>0)) continue;
          int angle=90-j*(nRadials==4?90:45);
          // Half-width in degrees: a value equal to vMAX spans the full direction step.
          double vAngle=0.5*(nRadials==4?90:45)*parts[1+i*nRadials+j]/vMAX;
          // Each wedge reaches the outer edge of ring i; with r0=5 and rStep≈11.67, layer 2
          // reaches 40.
          float rad=r0+(i+1)*rStep;
          //outer layers get narrower angles
          if (rad>r1) vAngle*=(r1/rad);
          // Because vAngle is scaled by r1/rad, the arc length at each wedge's edge matches the
          // first ring's for the same value. A full value gives ±22.5 degrees in layer 0 but about
          // ±9 at radius 40. Any positive value keeps at least 1 degree.
          int rr=Math.round(rad),
              dangle=(int)Math.round(vAngle);
          if (dangle<=0) dangle=1;
          Color color = layerColors[nc];
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          g.fillArc(x-rr,y-rr,2*rr,2*rr,angle-dangle,dangle*2);
        }
      }
      // The centre is a gray disc coloured like the pixel mode, with value/vMAX clamped to 0..1
      // and darker for larger values, and a black outline.
      if (bDrawLayers==null || bDrawLayers[0]) {
        float ratio=1.0f-(float)(parts[0]/vMAX);
        if (ratio<=0) ratio=0;
        if (ratio>1) ratio=1;
        Color color = new Color(ratio,ratio,ratio);
        if (transparency>0)
          color = ColorUtils.getTransparentColor(color, transparency);
        g.setColor(color);
        int rr=Math.round(r0);
        g.fillOval(x-rr,y-rr,2*rr,2*rr);
        g.setColor(ColorUtils.getTransparentColor(Color.BLACK, transparency));
        g.drawOval(x-rr,y-rr,2*rr,2*rr);
      }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws diagram in the style of a layered angle chart
  * with an "eye" in the center
  */

  public
  void drawLayeredRadialChart_mode7(Graphics g, int x, int y, int r){
      // Ring geometry and wedges are the same as in drawLayeredRadialChart_mode6; only the centre
      // differs.
      float r0=1.0f*r/(nLayers+1)/2, rStep=1.0f*(r-r0)/nLayers,r1=r0+rStep;
      int nc=0;
      for (int i=nLayers-1; i>=0; i--) {
        nc=i+1;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          if (!(parts[1+i*nRadials+j]>0)) continue;
          int angle=90-j*(nRadials==4?90:45);
          double vAngle=0.5*(nRadials==4?90:45)*parts[1+i*nRadials+j]/vMAX;
          float rad=r0+(i+1)*rStep;
          //outer layers get narrower angles
          if (rad>r1) vAngle*=(r1/rad);
          int rr=Math.round(rad),
              dangle=(int)Math.round(vAngle);
          if (dangle<=0) dangle=1;
          Color color = layerColors[nc];
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          g.fillArc(x-rr,y-rr,2*rr,2*rr,angle-dangle,dangle*2);
        }
      }
      if (bDrawLayers==null || bDrawLayers[0]) {
        // The pupil radius grows with the square root of parts[0]/vMAX, so its area is
        // proportional to the value; a quarter of vMAX gives half of r0.
        float ratio=(float)Math.sqrt(parts[0]/vMAX);
        // A semi-transparent white disc first covers the wedge tips at the centre.
        g.setColor(ColorUtils.getTransparentColor(Color.white, 75));
        int rr=Math.round(r0);
        g.fillOval(x-rr,y-rr,2*rr,2*rr);
        g.setColor(layerColors[0]);
        if (transparency>0)
          g.setColor(ColorUtils.getTransparentColor(layerColors[0], transparency));
        g.drawOval(x-rr,y-rr,2*rr,2*rr);
        int rrr=Math.round(rr*ratio);
        g.fillOval(x-rrr,y-rrr,2*rrr,2*rrr);
        g.drawOval(x-rrr,y-rrr,2*rrr,2*rrr);
      }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  * Draws diagram in the style of a layered pie chart
  */

  public
  void drawLayeredRadialChart_mode8(Graphics g, int x, int y, int r){
      // The same ring geometry as the other ring modes, but each cell becomes a small pie.
      float r0=1.0f*r/(nLayers+1)/2, rStep=1.0f*(r-r0)/nLayers;
      int nc=0;
      for (int i=nLayers-1; i>=0; i--) {
        nc=i+1;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          if (!(parts[1+i*nRadials+j]>0)) continue;
          //draw a radial segment
          double angle=(j*(nRadials==4?90:45)-90)*Math.PI*2/360;
          double sina=Math.sin(angle), cosa=Math.cos(angle);
          // rr0 is the inner edge of ring i. A spoke runs from the centre to the point there on
          // the direction, and a pie of radius rStep is centred on that point.
          double rr0=r0+rStep*i;
          double rr=rr0+rStep;
          int xx=x+(int)Math.round(cosa*rr0), yy=y+(int)Math.round(sina*rr0), rr_int=(int)Math.round(rr-rr0);
          Color color = layerColors[nc];
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          g.drawLine(x,y,xx,yy);
          //draw a circular arc segment
          angle=90-j*(nRadials==4?90:45);
          // Half-angle for eight radials: 45 degrees times value/vMAX, so a value equal to vMAX
          // gives a 90-degree slice; with four radials it gives 180. At least 1 degree is kept.
          int dangle=(int)Math.round(0.5*(nRadials==4?180:90)*parts[1+i*nRadials+j]/vMAX);
          if (dangle==0) dangle=1;
          g.fillArc(xx-rr_int,yy-rr_int,2*rr_int,2*rr_int,(int)angle-dangle,dangle*2);
        }
      }
      if (bDrawLayers==null || bDrawLayers[0]) {
        double ratio=0;
        ratio=(parts[0]/vMAX);
        // A semi-transparent white disc clears the centre before the central pie is drawn.
        g.setColor(ColorUtils.getTransparentColor(Color.white, 50));
        int rr=Math.round(r0);
        g.fillOval(x-rr,y-rr,2*rr,2*rr);
        g.setColor(layerColors[0]);
        if (transparency>0)
          g.setColor(ColorUtils.getTransparentColor(layerColors[0], transparency));
        g.drawOval(x-rr,y-rr,2*rr,2*rr);
        // The central value is a slice clockwise from twelve o'clock; for example,
        // parts[0]/vMAX=0.25 gives 90 degrees, ending at three o'clock.
        int angle=(int)Math.round(ratio*360);
        g.fillArc(x-rr,y-rr,2*rr,2*rr,90,-angle);
      }
  }

  ///////////////////////////////////////////////////////////////////

  /**
  * Draws a set of radial bars formed of parallelograms
  */

  public
  void drawLayeredRadialChart_Comparison(Graphics g, int x, int y, int r){
      Color color=layerColors[0];
      // Both radii are capped at r, so values above vMax are drawn at the edge.
      int ir0=(int)Math.round(1.0*r*visCompVals[0]/vMax),
          ir=(int)Math.round(1.0*r*parts[0]/vMax);
      if (ir0>r) ir0=r;
      if (ir>r) ir=r;
      Graphics2D g2d=(Graphics2D)g;
      Stroke stroke=g2d.getStroke();
      // The following if-else runs only when the centre is visible.
      if (bDrawLayers==null || bDrawLayers[0])
      if (parts[0]>visCompVals[0]) {
        g.setColor(ColorUtils.getTransparentColor(color, Math.max(transparency, 50)));
        g2d.setStroke(new BasicStroke(Math.max(2,ir-ir0)));
        g.drawOval(x-(ir+ir0)/2,y-(ir+ir0)/2,ir+ir0,ir+ir0);
        g2d.setStroke(stroke);
        g.setColor(ColorUtils.getTransparentColor(color,transparency));
        g.drawOval(x-ir,y-ir,2*ir,2*ir);
      }
      else {
        g.setColor(ColorUtils.getTransparentColor(color, Math.max(transparency, 50)));
        g.drawOval(x-ir0,y-ir0,2*ir0,2*ir0);
        g.setColor(ColorUtils.getTransparentColor(color,transparency));
        g.drawOval(x-ir,y-ir,2*ir,2*ir);
      }
      int nc=0;
      for (int i=0; i<nLayers; i++) {
        nc++;
        if (nc>=layerColors.length) nc=1;
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        color=layerColors[nc];
        color = ColorUtils.getTransparentColor(color, transparency);
        g.setColor(color);
        for (int j=0; j<nRadials; j++) {
          int n=1+i*nRadials+j;

          double angle=(j*(nRadials==4?90:45)-90)*Math.PI*2/360;
          double sina=Math.sin(angle), cosa=Math.cos(angle);

          ir0=(int)Math.round(1.0*r*visCompVals[n]/vMax);
          ir=(int)Math.round(1.0*r*parts[n]/vMax);
          if (ir0>r) ir0=r;
          if (ir>r) ir=r;
          // Arrow-like mark between the old and new value. Its base half-width is the difference
          // capped at 5 and raised to at least 2, so tiny changes stay visible and large ones do
          // not widen the mark.
          int dr=Math.min(5,Math.abs(ir-ir0));
          if (dr>0) {
            dr=Math.max(dr,2);
            int xx[]=new int[4], yy[]=new int[4];
            // Point 0 (repeated as point 3) is the tip at the current value. Points 1 and 2 sit at
            // the previous value, offset along (sina,-cosa), which is perpendicular to the
            // direction.
            xx[0]=xx[3]=x+(int)Math.round(cosa*ir);
            yy[0]=yy[3]=y+(int)Math.round(sina*ir);
            int x0=x+(int)Math.round(cosa*ir0), y0=y+(int)Math.round(sina*ir0);
            xx[1]=x0+(int)Math.round(sina*dr);
            xx[2]=x0-(int)Math.round(sina*dr);
            yy[1]=y0-(int)Math.round(cosa*dr);
            yy[2]=y0+(int)Math.round(cosa*dr);
            // Filled only when the value increased; a decrease is drawn as an outline.
            if (parts[n]>visCompVals[n])
              g.fillPolygon(xx,yy,4);
            g2d.setStroke(new BasicStroke(2));
            g.drawPolygon(xx,yy,4);
          }

          // The spoke to the current value is drawn with width 2 whether or not there was a
          // change.
          g2d.setStroke(new BasicStroke(2));
          g.drawLine(x,y,x+(int)Math.round(Math.cos(angle)*ir),y+(int)Math.round(Math.sin(angle)*ir));
        }
      }
      // Restores the stroke saved at the start so later drawing is unaffected.
      g2d.setStroke(stroke);
  }

  ///////////////////////////////////////////////////////////////////

  /**
  * Draws the diagram as a pixel-based circular display
  * highlights the difference between the current and previous states
  */

  public
  void drawLayeredRadialChart_Comparison_circular(Graphics g, int x, int y, int r){
      // Same ring layout as drawLayeredRadialChart_mode5, but the color encodes the change from
      // visCompVals.
      float r0=1.0f*r/(nLayers+1)/2, rStep=1.0f*(r-r0)/nLayers, halfStep=rStep/2;
      int dirAngle=(nRadials==4)?90:45;
      float baseAngles[]=(nRadials==4)?baseAngles4:baseAngles8;
      g.setColor(ColorUtils.getTransparentColor(Color.black, 80));
      g.drawOval(x-r,y-r,2*r,2*r);
      for (int j=0; j<nRadials; j++) {
        double angleRad=(baseAngles[j]+1)*Math.PI/180;
        int xx=x+(int)Math.round(Math.cos(angleRad)*r), yy=y-(int)Math.round(Math.sin(angleRad)*r);
        int xx0=x+(int)Math.round(Math.cos(angleRad)*r0), yy0=y-(int)Math.round(Math.sin(angleRad)*r0);
        g.drawLine(xx0,yy0,xx,yy);
      }
      Graphics2D g2d=(Graphics2D)g;
      g2d.setStroke(new BasicStroke(rStep,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      for (int i=nLayers-1; i>=0; i--) {
        if (bDrawLayers!=null && !bDrawLayers[i+1]) continue;
        for (int j=0; j<nRadials; j++) {
          // Cells with no positive current value or a NaN previous value are skipped, and
          // unchanged cells stay blank.
          if (!(parts[1+i*nRadials+j]>0) || Float.isNaN(visCompVals[1+i*nRadials+j])) continue;
          int rr=Math.round(r0+i*rStep+halfStep);
          double diff=parts[1+i*nRadials+j]-visCompVals[1+i*nRadials+j];
          if (diff==0)
            continue;
          // Intensity is scaled by vMax, not vMAX. For example, a difference of -5 with vMax 20
          // gives ratio 0.75, the light blue Color(0.75,0.75,1); increases vary the green and blue
          // channels instead, giving red tints.
          float ratio=1.0f-(float)(Math.abs(diff)/vMax);
          if (ratio<=0) ratio=0;
          if (ratio>1) ratio=1;
          //blue for decrease, red for increase
          Color color = (diff<0)?new Color(ratio,ratio,1.0f):new Color(1.0f,ratio,ratio);
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          g.drawArc(x-rr,y-rr,2*rr,2*rr,Math.round(baseAngles[j]),-dirAngle);
        }
      }
      g2d.setStroke(new BasicStroke(1));
      // The centre is coloured by the same rule, and only when parts[0] is positive and its
      // previous value is not NaN.
      if ((bDrawLayers==null|| bDrawLayers[0]) && parts[0]>0 && !Float.isNaN(visCompVals[0])) {
        double diff=parts[0]-visCompVals[0];
        if (diff!=0) {
          float ratio=1.0f-(float)(Math.abs(diff)/vMax);
          if (ratio<=0) ratio=0;
          if (ratio>1) ratio=1;
          Color color = (diff<0)?new Color(ratio,ratio,1.0f):new Color(1.0f,ratio,ratio);
          if (transparency>0)
            color = ColorUtils.getTransparentColor(color, transparency);
          g.setColor(color);
          int rr=Math.round(r0);
          g.fillOval(x-rr,y-rr,2*rr,2*rr);
        }
      }
      g.setColor(ColorUtils.getTransparentColor(Color.black, 80));
      // Ring borders are drawn last so they stay on top of the colored cells.
      for (int i=0; i<nLayers; i++) {
        int rr=Math.round(r0+i*rStep);
        g.drawOval(x-rr,y-rr,2*rr,2*rr);
      }
  }


}
