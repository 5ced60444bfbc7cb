/*
 * Standalone AWT test window for a directional pressure function: around a centre, the reach of
 * influence grows from minDist behind (180°) to maxDist in front (0°), and pressure falls from 1
 * at the centre to 0 at that reach, shaped by the exponent power. main builds text fields that
 * write the shared static minDist, maxDist and power and repaint testCanvas. The canvas paints a
 * cached blue heat map, the reach curve with labelled distances, a legend and up to maxNPoints
 * clicked probe points. The cached map is rebuilt whenever the canvas size or any of the three
 * parameters changes.
 */
package sollalia;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.RowLayout;
import spade.lib.util.StringUtil;

/**
 * For testing how the value of pressure depends on a distance and angle from the center position
 */
public class RunTest1 {

  /**
   * Shared with the canvas and written by the text fields in main; minDist is the reach straight
   * behind the centre, maxDist the reach straight in front.
   */
  public static float minDist=3, maxDist=9;
  public static double power=1.75;
  
  public static Checkbox cbShowAngDist=new Checkbox("Show angles and distances",true);
  
  protected static Canvas testCanvas=new Canvas(){
    // nPoints counts the valid entries at the start of points; entries past it are ignored.
    public int maxNPoints=5, nPoints=0;
    public Point points[]=null;
    public MouseAdapter mouseAdapter=new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A right or middle click removes the most recent point by lowering nPoints and
        // repainting.
        if (checkRightButtonPressed(e)) {
          if (nPoints>0) {
            --nPoints;
            repaint();
          }
          return;
        }
        int x=e.getX(), y=e.getY();
        if (x<=0 || y<=0)
          return;
        if (points==null) {
          points=new Point[maxNPoints];
          for (int i=0; i<maxNPoints; i++)
            points[i]=null;
        }
        // When the buffer is full, coordinates shift one slot down, dropping the oldest, and the
        // new click goes in the last slot, so the latest clicks are kept.
        if (nPoints<maxNPoints)
          points[nPoints++]=new Point(x,y);
        else {
          for (int i=0; i<points.length-1; i++) {
            points[i].x=points[i+1].x;
            points[i].y=points[i+1].y;
          }
          points[points.length-1].x=x;
          points[points.length-1].y=y;
        }
        super.mouseClicked(e);
        repaint();
      }
      public boolean checkRightButtonPressed(MouseEvent e) {
        if (e==null) return false;
        if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)
          return true;
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
          return true;
        return false;
      }
    };
    protected boolean listenToMouse=false;
    protected Image img=null, legendImg=null;
    // Parameter values from the previous paint; comparing them with the statics tells paint when
    // the heat map must be redrawn.
    protected float lastMaxDist=9, lastMinDist=3;
    protected double lastPower=1.75;
    public void paint(Graphics g) {
      Dimension size = getSize();
      if (img!=null &&
              (img.getWidth(null)!=size.width || img.getHeight(null)!=size.height))
        img=null;
      if (img!=null && (lastMaxDist!=maxDist || lastMinDist!=minDist
              || lastPower!=power))
        img=null;
      lastMaxDist=maxDist;
      lastMinDist=minDist;
      lastPower=power;
      // The graph leaves 50 px on each side and spans minDist+maxDist model units. With width 500:
      // graphWidth 400, scaleFactor 12/400 = 0.03 units per pixel, xMin 50, x0 = 50+100 = 150, so
      // the centre sits minDist from the graph's left edge and maxDist fits to its right.
      int y0=(size.height-100)/2, graphWidth=size.width-100;
      float scaleFactor=(minDist+maxDist)/graphWidth;
      int xMin=(size.width-graphWidth)/2;
      int x0=xMin+Math.round(minDist/scaleFactor);
      Graphics2D g2d=(Graphics2D)g;
      Stroke savedStroke=g2d.getStroke();
      g2d.setStroke(new BasicStroke(2.0f));
      // The heat map is sampled every 2 px over y0±graphWidth; each 2×2 square is blue with alpha
      // equal to the pressure there.
      if (img==null) {
        img=createImage(size.width,size.height);
        Graphics ig=img.getGraphics();
        ig.setColor(Color.white);
        ig.fillRect(0,0,size.width+1,size.height+1);
        for (int x=xMin; x<=xMin+graphWidth; x+=2)
          for (int y=y0-graphWidth; y<=y0+graphWidth; y+=2) {
            double pressure=getPressure(x,y,x0,y0,scaleFactor);
            ig.setColor(new Color(0f,0f,1f,(float)pressure));
            ig.fillRect(x-1,y-1,2,2);
          }
      }
      g2d.drawImage(img,0,0,null);
      g2d.setStroke(savedStroke);
      g.setColor(Color.darkGray);
      g.drawLine(0,y0,size.width,y0);
      g.drawLine(x0,0,x0,size.height);
      g2d.setStroke(new BasicStroke(2.0f));
      int xPrev=-1, yPrev=-1, yMax=0, xMax=0;
      // The reach curve is traced every 5°, with screen y inverted so positive angles lie above
      // the axis. At 90° with defaults: factor 0.5 gives (0.125+0.15)/1.3 ≈ 0.212, so dist ≈
      // 3+0.212×6 ≈ 4.27.
      for (int iAngle=-180; iAngle<=180; iAngle+=5) {
        double angleRad=Math.PI*iAngle/180.0;
        double cos=Math.cos(angleRad), sin=Math.sin(angleRad);
        double factor=(1+cos)/2;
        factor=(Math.pow(factor,3)+0.3*factor)/1.3;
        double dist=minDist+factor*(maxDist-minDist);
        double x=dist*cos, y=dist*sin;
        int sx=x0+(int)Math.round(x/scaleFactor),
            sy=y0-(int)Math.round(y/scaleFactor);
        if (xPrev>=0 && yPrev>=0)
          g.drawLine(xPrev,yPrev,sx,sy);
        xPrev=sx; yPrev=sy;
        if (yMax<sy)
          yMax=sy;
        // Labels go every 45°, skipping 180° because it repeats -180°; they sit left of the point
        // for |angle| ≥ 90 and below it for negative angles. xMax and yMax, used to place the
        // legend, track the rightmost label end and the lowest curve point.
        if (iAngle<180 && iAngle%45==0) {
          g.drawRect(sx-1,sy-1,2,2);
          String txt=StringUtil.doubleToStr(dist,2);
          int sw=g.getFontMetrics().stringWidth(txt);
          if (Math.abs(iAngle)>=90)
            sx-=sw+5;
          else
            sx+=5;
          if (iAngle<0)
            sy+=g.getFontMetrics().getHeight();
          g.drawString(txt,sx,sy);
          if (xMax<sx+sw)
            xMax=sx+sw;
        }
      }
      
      // Each probe shows its pressure in percent, marked red below 25% and yellow otherwise; the
      // angle from acos is unsigned (0..180), d is in model units and L is the reach at that
      // angle.
      if (points!=null && nPoints>0) {
        g2d.setStroke(new BasicStroke(1.5f));
        for (int i=0; i<nPoints; i++) {
          int x=points[i].x, y=points[i].y;
          double pressure=getPressure(x,y,x0,y0,scaleFactor)*100;
          g2d.setColor((pressure<25)?Color.red:Color.yellow);
          g.drawLine(x-2,y-2,x+2,y+2);
          g.drawLine(x-2,y+2,x+2,y-2);
          double dx=x-x0, dy=y-y0, d=Math.sqrt(dx*dx+dy*dy);
          double cos=dx/d, angle=Math.acos(cos)*180/Math.PI;
          d*=scaleFactor;
          double factor=(1+cos)/2;
          factor=(Math.pow(factor,3)+0.3*factor)/1.3;
          double mDist=minDist+factor*(maxDist-minDist);
          String txt;
          if (cbShowAngDist.getState())
            txt="a="+Long.toString(Math.round(angle))+"; d="+ StringUtil.doubleToStr(d,2)+"; L="+ StringUtil.doubleToStr(mDist,2)
              +"; p="+ StringUtil.doubleToStr(pressure,2)+"%";
          else
            txt= StringUtil.doubleToStr(pressure,2);
          g2d.setColor(Color.black);
          Font font=g.getFont();
          g2d.setFont(getFont().deriveFont(Font.BOLD));
          g2d.drawString(txt,x+3,y+g2d.getFontMetrics().getAscent());
          g2d.setFont(font);
        }
      }
      else {
        g.setColor(Color.red);
        g.drawString("Use mouse click to see pressure values at up to "+maxNPoints+" different locations",10,size.height-10);
      }
      g2d.setStroke(savedStroke);
      
      // The legend image is built once: a 200 px gradient from full blue opacity (100%) on the
      // left to transparent (0%) on the right.
      if (legendImg==null) {
        legendImg=createImage(200,15);
        Graphics ig=legendImg.getGraphics();
        ig.setColor(Color.white);
        ig.fillRect(0,0,200,15);
        for (int i=0; i<200; i+=2) {
          ig.setColor(new Color(0f,0f,1f,1f-i/200f));
          ig.fillRect(i,0,2,15);
        }
        ig.setColor(Color.black);
        ig.drawRect(0,0,199,14);
      }
      g2d.drawImage(legendImg,xMax-250,yMax+20,null);
      g2d.setColor(Color.black);
      g2d.drawString("100%",xMax-260,yMax+48);
      g2d.drawString("0%",xMax-60,yMax+48);
      
      // The mouse listener is attached on the first paint, and listenToMouse keeps it from being
      // added again.
      if (!listenToMouse) {
        addMouseListener(mouseAdapter);
        listenToMouse=true;
      }
    }
    // Distance is scaled to model units and compared with the reach at that direction; beyond it
    // pressure is 0, otherwise 1-d/mDist raised to power. With defaults, a point straight in front
    // at d=4.5 has mDist 9, base 0.5, pressure 0.5^1.75 ≈ 0.297.
    public double getPressure(int x, int y, int x0, int y0, double scaleFactor) {
      double dx=x-x0, dy=y-y0, d=Math.sqrt(dx*dx+dy*dy);
      double cos=dx/d;
      double factor=(1+cos)/2;
      factor=(Math.pow(factor,3)+0.3*factor)/1.3;
      double mDist=minDist+factor*(maxDist-minDist);
      d*=scaleFactor;
      if (d>mDist)
        return 0;
      double pressure=1-d/mDist;
      if (power!=1)
        pressure=Math.pow(pressure,power);
      return pressure;
    }
  };
  
  public static void main(String[] args) {
    final TextField tfMin=new TextField(Float.toString(minDist),5),
        tfMax=new TextField(Float.toString(maxDist),5);
    // A TextField fires on Enter; text that does not parse, or is negative, is ignored and the
    // previous value kept.
    tfMin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        float d=Float.NaN;
        try {
          d=Float.parseFloat(tfMin.getText());
        } catch (Exception ex) {}
        if (Float.isNaN(d) || d<0)
          return;
        minDist=d;
        testCanvas.repaint();
      }
    });
    tfMax.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        float d=Float.NaN;
        try {
          d=Float.parseFloat(tfMax.getText());
        } catch (Exception ex) {}
        if (Float.isNaN(d) || d<0)
          return;
        maxDist=d;
        testCanvas.repaint();
      }
    });
    final TextField tfPower=new TextField(Double.toString(power),4);
    // The power is parsed as a float and widened into the double field.
    tfPower.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        float d=Float.NaN;
        try {
          d=Float.parseFloat(tfPower.getText());
        } catch (Exception ex) {}
        if (Float.isNaN(d) || d<0)
          return;
        power=d;
        testCanvas.repaint();
      }
    });
    Panel pp=new Panel(new ColumnLayout()),
        p=new Panel(new RowLayout(2,0));
    p.add(new Label("Back side distance ="));
    p.add(tfMin);
    pp.add(p);
    p.add(new Label("  Front side distance ="));
    p.add(tfMax);
    pp.add(p);
    // A new row panel holds the power field.
    p=new Panel(new RowLayout(2,0));
    p.add(new Label("Power (distance decay function exponent) ="));
    p.add(tfPower);
    pp.add(p);
    pp.add(cbShowAngDist);
    final Frame frame=new Frame("Test");
    // Closing the window disposes only this frame.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        frame.dispose();
        super.windowClosing(e);
      }
    });
    frame.setLayout(new BorderLayout());
    frame.add(pp,BorderLayout.NORTH);
    frame.add(testCanvas,BorderLayout.CENTER);
    frame.setSize(500,530);
    frame.setVisible(true);
  }
}
