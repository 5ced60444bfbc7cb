/*
 * Draws a football field in an AWT window and shades it, in 2x2 pixel cells, by a goal pressure
 * score toward the left goal. A left click places an attacker and a right or middle click places a
 * defender. Paint then shows the attacker's distance and pressure, the shadow that the defender's
 * radius of control casts toward the goal, the covered share of the goal mouth, and pressure times
 * the uncovered share. The static tuning fields are shared by the canvas and by the text fields
 * built in main, which overwrite them and request a repaint.
 */
package sollalia;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Stroke;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import spade.lib.util.StringUtil;

public class RunTest2 {
  public static final float goal_length=7.32f;
  public static final float half_goal_length=goal_length/2f;
  public static float radiusOfControl=1.5f; //the average approx. radius of influence
  public static float maxDist=35; //maximal distance to goal at which an attacker can fire at the goal
  /**
   * Field sizes are in metres; fieldHeight2 is half of fieldHeight and bounds the projected shadow
   * vertically.
   */
  public static float fieldWidth=105, //x
                      fieldHeight=68, //y
                      penBoxWidth=16.5f,
                      penBoxHeight=40.3f,
                      fieldHeight2=34;
  public static float optDistGoal=20, //optimal distance to goal
                      goalBoxBufferWidth=5.5f,
                      penBoxGoaBoxDistY=11f;
  /**
   * With 11 and 16.5 this gives a tangent of about 0.667, so optAngle is about 33.69 degrees;
   * wider shooting angles are penalised in getGoalPressure.
   */
  public static float tanOptAngle=penBoxGoaBoxDistY/penBoxWidth;
  public static double optAngle=Math.atan(tanOptAngle),
                       rightAngle=Math.PI/2;
  /**
   * Exponent applied to the linear distance decay between optDistGoal and maxDist; values above 1
   * make pressure fall faster just past the optimal distance.
   */
  public static double power=1.75;
  
  /**
   * Field coordinates have their origin at the centre of the left goal mouth, with x growing away
   * from the goal and y growing downward like screen pixels.
   */
  protected static Canvas testCanvas=new Canvas(){
    // Last clicked pixel positions of the attacker (left) and defender (right); -1 means no click
    // yet, which keeps the marker out of the field test in paint.
    public int mLeftX=-1, mLeftY=-1, mRightX=-1, mRightY=-1;
    public MouseAdapter mouseAdapter=new MouseAdapter(){
      public void mouseClicked(MouseEvent e) {
        if (checkRightButtonPressed(e)) {
          mRightX=e.getX();
          mRightY=e.getY();
        }
        else {
          mLeftX=e.getX();
          mLeftY=e.getY();
        }
        super.mouseClicked(e);
        repaint();
      }
      // Counts both the right and the middle button as the defender button.
      public boolean checkRightButtonPressed(MouseEvent e) {
        if (e == null)
          return false;
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
          return true;
        else if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)
          return true;
        return false;
      }
    };
    // The listener is attached on the first paint rather than at construction, and this flag keeps
    // it from being added twice.
    protected boolean listenToMouse=false;

    // Cached pressure background, rebuilt only when the canvas size, maxDist or power change.
    // radiusOfControl does not affect it, so changing that only redraws the overlays.
    protected Image img=null;
    protected float lastMaxDist=maxDist;
    protected double lastPower=power;

    public void paint(Graphics g){
      Dimension size=getSize();
      if (img!=null && (img.getWidth(null)!=size.width || img.getHeight(null)!=size.height))
        img=null;
      if (img!=null && (lastMaxDist!=maxDist || lastPower!=power))
        img=null;
      lastMaxDist=maxDist;
      lastPower=power;
      // scaleFactor is metres per pixel, taking the larger of the two axes so the whole field
      // fits. For example, a 750x540 canvas gives 105/700=0.15 against 68/490≈0.139, so 0.15 is
      // kept, x0=25 and the goal spans round(7.32/0.15)=49 pixels.
      int graphWidth  =size.width-50;
      float scaleFactor=fieldWidth/graphWidth,
            sf2=fieldHeight/(size.height-50);
      if (sf2>scaleFactor)
        scaleFactor=sf2;
      int x0=(size.width-graphWidth)/2,
            gh=Math.round(goal_length/scaleFactor),
            y0=size.height/2, y1=y0-gh/2, y2=y1+gh;


      Graphics2D g2d=(Graphics2D)g;
      Stroke str=g2d.getStroke();
      if (img==null) {
        img=createImage(size.width,size.height);
        Graphics ig=img.getGraphics();
        ig.setColor(Color.white);
        ig.fillRect(0,0,size.width+1,size.height+1);
        // Shading starts at the goal line; each cell's pressure (0..1) is used directly as the
        // alpha of blue.
        for (int x=x0; x<size.width; x+=2)
          for (int y=0; y<size.height; y+=2) {
            float rx=(x-x0)*scaleFactor,
                  ry=(y-y0)*scaleFactor;
            double pressure=getGoalPressure(rx,ry,0,0);
            ig.setColor(new Color(0.0f,0.0f,1.0f,(float)pressure));
            ig.fillRect(x-1,y-1,2,2);
          }
      }

      g2d.drawImage(img,0,0,null);
      g2d.setStroke(new BasicStroke(1.2f));

      g2d.setColor(Color.lightGray);
      // Grey marks: a line from the goal along the centre to maxDist, the penalty box, a tick at
      // optDistGoal and the goal box buffer rectangle around the goal mouth.
      int dx=Math.round(maxDist/scaleFactor);
      g2d.drawLine(x0,(y1+y2)/2,x0+dx,(y1+y2)/2);
      int w=Math.round(penBoxWidth/scaleFactor),
          h=Math.round(penBoxHeight/scaleFactor);
      g2d.drawRect(x0,y0-h/2,w,h);
      int r=Math.round(optDistGoal/scaleFactor);
      gh=Math.round(goal_length/scaleFactor);
      w=r+r;
      g2d.drawLine(x0+r,y0-10,x0+r,y0+10);
      w=Math.round(goalBoxBufferWidth/scaleFactor);
      g2d.drawRect(x0,y1-w,w,w*2+(y2-y1));

      g2d.setColor(Color.black);
      g2d.setStroke(new BasicStroke(1.2f));
      // Field outline, halfway line, centre circle of 9.15 m and thick lines for both goals.
      h=Math.round(fieldHeight/scaleFactor);
      w=Math.round(fieldWidth/scaleFactor);
      g2d.drawRect(x0,y0-h/2,w,h);
      g2d.drawLine(x0+w/2,y0-h/2,x0+w/2,y0+h/2);
      r=Math.round(9.15f/scaleFactor);
      g2d.drawOval(x0+w/2-r,y0-r,r+r,r+r);
      g2d.drawString("Optimal distance to goal: <= "+StringUtil.floatToStr(optDistGoal,2),
                     x0+w/5,y0-h/2+20);
      double optAngleD=optAngle*180/Math.PI;
      g2d.drawString("Optimal angle to goal: <= "+StringUtil.doubleToStr(optAngleD,2),
                     x0+w/5,y0-h/2+40);

      g2d.setStroke(new BasicStroke(5.0f));
      g2d.drawLine(x0,y1,x0,y2);
      g2d.drawLine(x0+w,y1,x0+w,y2);
      g2d.setStroke(new BasicStroke(1.0f));

      // The hint stays until both an attacker and a defender have been placed.
      if (mLeftX<0 || mRightX<0) {
        g2d.setColor(Color.red);
        g2d.drawString("Mouse click sets the position of an attacker (left button) or a defender (right button)",
                       10,size.height-10);
      }

      float attX=Float.NaN, attY=Float.NaN;
      double pressure=0;
      int sw=0;

      int dLabX=0, dLabY=0;

      // A click outside the field rectangle is ignored for the attacker; without an attacker, the
      // defender is shown only as a dot.
      if (mLeftX >= x0 && mLeftX <= x0+w &&
          mLeftY >= y0-h/2 && mLeftY <= y0+h/2) {
        g2d.setColor(Color.red);
        g2d.fillOval(mLeftX-3,mLeftY-3,7,7);
        g2d.drawLine(mLeftX,mLeftY,x0,y1);
        g2d.drawLine(mLeftX,mLeftY,x0,y2);
        attX=(mLeftX-x0)*scaleFactor;
        attY=(mLeftY-y0)*scaleFactor;
        pressure=getGoalPressure(attX,attY,0,0)*100;
        // dy is the vertical gap beyond the nearer post (0 between the posts), so d is the
        // distance to the goal mouth as in getGoalPressure.
        float dy=(attY<-half_goal_length)?-half_goal_length-attY:((attY>half_goal_length)?attY-half_goal_length:0);
        double dist=Math.sqrt(attX*attX+dy*dy);
        String st="d="+StringUtil.doubleToStr(dist,2)+
                  "; p="+StringUtil.doubleToStr(pressure,2);
        g2d.drawString(st,mLeftX+3,mLeftY-3);
        sw=g2d.getFontMetrics().stringWidth(st);
      }
      if (mRightX >= x0 && mRightX <= x0+w &&
          mRightY >= y0-h/2 && mRightY <= y0+h/2) {
        boolean draw=!Float.isNaN(attX) && !Float.isNaN(attY) && pressure>0;
        if (draw) {
          // (mdx,mdy) is the attacker direction scaled to radiusOfControl; rotating it by 90
          // degrees gives p1 and p2, the ends of a segment of length 2*radiusOfControl through the
          // defender, across the shot line.
          float defX=(mRightX-x0)*scaleFactor,
                defY=(mRightY-y0)*scaleFactor;
          float ddx=attX-defX, ddy=attY-defY;
          double dist=Math.sqrt(ddx*ddx+ddy*ddy);
          double ratio=radiusOfControl/dist;
          double mdx=ratio*ddx,
                 mdy=ratio*ddy;
          double p1x=defX-mdy, p1y=defY+mdx,
                 p2x=defX+mdy, p2y=defY-mdx;
          int p1sx=x0+(int)Math.round(p1x/scaleFactor),
              p1sy=y0+(int)Math.round(p1y/scaleFactor),
              p2sx=x0+(int)Math.round(p2x/scaleFactor),
              p2sy=y0+(int)Math.round(p2y/scaleFactor);
          dLabX=Math.max(p1sx,p2sx);
          dLabY=Math.max(p1sy,p2sy);
          g2d.setStroke(new BasicStroke(2.0f));
          g2d.setColor(Color.yellow);
          g2d.drawLine(p1sx,p1sy,p2sx,p2sy);
          int xp[]={mLeftX,p1sx,p2sx,mLeftX};
          int yp[]={mLeftY,p1sy,p2sy,mLeftY};
          g2d.setColor(new Color(255,255,0,128));
          g2d.fillPolygon(xp,yp,xp.length);

          // goal cover

          double cover[]=getGoalCover(attX,attY,defX,defY,0,0);

          double goalCover=0;
          if (cover!=null) {
            int projSY1=y0+(int)Math.round(cover[2]/scaleFactor),
                projSY2=y0+(int)Math.round(cover[3]/scaleFactor);
            // Reuses the triangle arrays, moving the segment ends onto the goal line at the
            // projected y values to draw the shadow reaching the goal.
            xp[1]=xp[2]=x0;
            yp[1]=projSY1; yp[2]=projSY2;
            g2d.setColor(new Color(255,255,0,64));
            g2d.fillPolygon(xp,yp,xp.length);
            goalCover=(cover[1]-cover[0])/goal_length;
          }
          g2d.setColor(Color.yellow);
          g2d.drawLine(mLeftX,mLeftY,mRightX,mRightY);
          g2d.setColor(Color.black);
          // Risk is the uncovered share of the goal; the label continues the attacker's "d=..;
          // p=.." text, so it is placed sw pixels further right.
          double risk=1-goalCover;
          g2d.drawString(" * "+StringUtil.doubleToStr(risk,2)+
               " = "+StringUtil.doubleToStr(pressure*risk,2),
               mLeftX+3+sw,mLeftY-3);
          goalCover*=100f;
          String st=StringUtil.doubleToStr(goalCover,2);
          g2d.setColor(Color.yellow);
          g2d.drawString(st,dLabX+3,dLabY+g2d.getFontMetrics().getAscent());
        }
        else {
          g2d.setColor(Color.yellow);
          g2d.fillOval(mRightX-3,mRightY-3,7,7);
        }
      }
      g2d.setStroke(str);

      if (!listenToMouse) {
        addMouseListener(mouseAdapter);
        listenToMouse=true;
      }
    }

    // Pressure is 0 beyond maxDist and 1 within optDistGoal of the goal mouth. Between the two it
    // decays linearly and is raised to power; for example, with 20, 35 and 1.75, a distance of
    // 27.5 gives 0.5^1.75≈0.297.
    public double getGoalPressure(float x, float y, float x0, float y0) {
      float y1=y0-half_goal_length, y2=y0+half_goal_length;
      float dx=Math.abs(x-x0),
            dy1=y-y1, dy2=y-y2,
            dy=(y<y1)?dy1:((y>y2)?dy2:0);
      double dist=Math.sqrt(dx*dx+dy*dy);
      if (dist>maxDist)
        return 0f;
      double pressure=1.0;

      if (dist>optDistGoal) {
        double factor=1.0-(dist-optDistGoal)/(maxDist-optDistGoal);
        if (power!=1)
          factor=Math.pow(factor,power);
        pressure*=factor;
      }
      // The angle penalty applies only outside the goal box buffer, measuring dy from 5.5 m beyond
      // the post. From optAngle up to a right angle the factor falls linearly from 1 to 0. When dx
      // is 0, dy/dx is infinite, the angle is a right angle and pressure becomes 0.
      if (Math.abs(dy)>goalBoxBufferWidth) {
        dy=Math.abs(dy)-goalBoxBufferWidth;
        if (dy/dx > tanOptAngle) {
          dist=Math.sqrt(dx*dx+dy*dy);
          double angle=Math.asin(dy/dist);
          double factor=(angle>rightAngle)?0.0:1.0-(angle-optAngle)/(rightAngle-optAngle);
          pressure*=factor;
        }
      }
      return pressure;
    }

    // Returns null when the defender is at least radiusOfControl farther from the goal line than
    // the attacker, or at least that far beyond the attacker on the outer side of a post.
    // Otherwise it returns {covered top, covered bottom, shadow top, shadow bottom} on the goal
    // line. Both x values are mirrored to distances from the goal line.
    public double[] getGoalCover(float attX, float attY, float defX, float defY, float x0, float y0) {
      attX=Math.abs(attX-x0);
      defX=Math.abs(defX-x0);
      if (defX-attX>=radiusOfControl)
        return null;
      float gy1=y0-half_goal_length, gy2=y0+half_goal_length;
      if (attY>=gy2 && defY-attY>=radiusOfControl)
        return null;
      if (attY<=gy1 && attY-defY>=radiusOfControl)
        return null;

      double cover[]={gy1,gy2,y0-fieldHeight2,y0+fieldHeight2};

      float ddx=attX-defX, ddy=attY-defY;
      double dist=Math.sqrt(ddx*ddx+ddy*ddy);
      double ratio=radiusOfControl/dist;
      double mdx=ratio*ddx,
             mdy=ratio*ddy;
      double p1x=defX-mdy, p1y=defY+mdx,
             p2x=defX+mdy, p2y=defY-mdx;
      // Each segment end is projected from the attacker onto x=0. For the attacker (10,0),
      // defender (5,0) and radius 1.5, the ends are (5,±1.5), the ratio is 10/5=2 and the
      // projections are ∓3. The covered part is then -3..3, i.e. 6/7.32≈82% of the goal.
      double dp1x=attX-p1x, dp2x=attX-p2x,
             dp1y=attY-p1y, dp2y=attY-p2y;
      double projY1=Double.NaN, projY2=Double.NaN;
      if (dp1x>0.1) {
        ratio=attX/dp1x;
        projY1=attY-dp1y*ratio;
      }
      else
        projY1=(defY>attY)?y0+fieldHeight:y0-fieldHeight;
      if (dp2x>0.1) {
        ratio=attX/dp2x;
        projY2=attY-dp2y*ratio;
      }
      else
        projY2=(defY>attY)?y0+fieldHeight:y0-fieldHeight;
      if (projY1>projY2) {
        double t=projY1;
        projY1=projY2;
        projY2=t;
      }
      cover[2]=projY1;
      cover[3]=projY2;
      // No overlap with the mouth gives a zero-width cover; a shadow spanning both posts keeps the
      // initial post values; otherwise it is clipped to the posts.
      if (projY2<=gy1 || projY1>=gy2) {
        cover[0]=cover[1]=0;
        return cover;
      }
      if (projY1<=gy1 && projY2>=gy2)
        return cover;
      cover[0]=Math.max(gy1,projY1);
      cover[1]=Math.min(gy2,projY2);
      return cover;
    }
  };

  /**
   * Each field applies its value when Enter is pressed; unparsable or negative input leaves the
   * setting unchanged. The power text is parsed as a float before being stored in the double.
   */
  public static void main(String[] args) {
    final TextField tfMin=new TextField(Float.toString(radiusOfControl),5);
    tfMin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        float d=Float.NaN;
        try {
          d=Float.parseFloat(tfMin.getText());
        } catch (Exception ex) {}
        if (!Float.isNaN(d) && d>=0) {
          radiusOfControl=d;
          testCanvas.repaint();
        }
      }
    });
    final TextField tfMax=new TextField(Float.toString(maxDist),5);
    tfMax.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        float d=Float.NaN;
        try {
          d=Float.parseFloat(tfMax.getText());
        } catch (Exception ex) {}
        if (!Float.isNaN(d) && d>=0) {
          maxDist=d;
          testCanvas.repaint();
        }
      }
    });
    final TextField tfPower=new TextField(Double.toString(power),4);
    tfPower.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        float d=Float.NaN;
        try {
          d=Float.parseFloat(tfPower.getText());
        } catch (Exception ex) {}
        if (!Float.isNaN(d) && d>=0) {
          power=d;
          testCanvas.repaint();
        }
      }
    });
    // Three labelled rows stacked above the canvas.
    Panel pp=new Panel(new GridLayout(3,1));
    Panel p=new Panel(new FlowLayout(FlowLayout.LEFT,2,0));
    p.add(new Label("Radius of control ="));
    p.add(tfMin);
    pp.add(p);
    p=new Panel(new FlowLayout(FlowLayout.LEFT,2,0));
    p.add(new Label("Maximal distance to goal ="));
    p.add(tfMax);
    pp.add(p);
    p=new Panel(new FlowLayout(FlowLayout.LEFT,2,0));
    p.add(new Label("Power (distance decay function exponent) ="));
    p.add(tfPower);
    pp.add(p);

    final Frame frame=new Frame("Test");
    frame.addWindowListener(new WindowAdapter(){
      // Closing the window disposes the frame.
      public void windowClosing(WindowEvent e){
        frame.dispose();
        super.windowClosing(e);
      }
    });
    frame.setLayout(new BorderLayout());
    frame.add(pp,BorderLayout.NORTH);
    frame.add(testCanvas,BorderLayout.CENTER);

    frame.setSize(800,600);
    frame.setVisible(true);
  }
}
