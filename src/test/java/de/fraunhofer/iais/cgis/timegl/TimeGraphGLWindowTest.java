package de.fraunhofer.iais.cgis.timegl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.jogamp.opengl.GLProfile;

import spade.time.TimeCount;
import spade.vis.database.*;

/** Draws a time graph with OpenGL (needs a display with OpenGL 3.3, e.g. xvfb-run with Mesa). */
class TimeGraphGLWindowTest {
  static {
    // JOGL 2.3.2 can't use the core-profile contexts of current Mesa drivers; the compatibility contexts work.
    if (System.getProperty("jogl.disable.openglcore")==null) System.setProperty("jogl.disable.openglcore","true");
  }

  @Test
  void linesAreDrawn() throws Exception {
    boolean gl3;
    try {
      gl3=GLProfile.isAvailable(GLProfile.GL3);
    } catch (Throwable e) {
      gl3=false; // the JOGL natives are not found
    }
    Assumptions.assumeTrue(gl3,"no OpenGL 3 profile");
    DataTable t=new DataTable();
    Parameter par=new Parameter();
    par.setName("t");
    for (int i=0; i<4; i++) par.addValue(new TimeCount(i));
    t.addParameter(par);
    Attribute parent=new Attribute("v",AttributeTypes.real);
    for (int i=0; i<4; i++) {
      Attribute ch=new Attribute("v"+i,AttributeTypes.real);
      ch.addParamValPair("t",par.getValue(i));
      parent.addChild(ch);
      t.addAttribute(ch);
    }
    for (int r=0; r<2; r++) {
      DataRecord rec=new DataRecord("r"+r);
      t.addDataRecord(rec);
      for (int i=0; i<4; i++) rec.setNumericAttrValue((r==0)?i:3-i,i);
    }
    spade.time.vis.TimeGraph src=new spade.time.vis.TimeGraph();
    src.setTable(t);
    src.setAttribute(parent);
    src.setTemporalParameter(par);
    src.setup();
    TimeGraph tg=new TimeGraph(src);
    Frame f=new Frame("GL time graph");
    f.add(tg.drawable);
    f.pack();
    f.setLocation(0,0);
    f.setVisible(true);
    try {
      for (int i=0; i<60 && tg.getLines().isEmpty(); i++) Thread.sleep(100);
      Assumptions.assumeTrue(tg.drawable.getContext()!=null && tg.drawable.getContext().isCreated(),
          "no OpenGL context (JOGL natives or driver)");
      assertEquals(2,tg.getLines().size());
      assertEquals(4,tg.getLines().get(1).getNPoints());
      assertEquals(4,tg.getLines().get(1).getRealndex());
      tg.drawable.display();
      Thread.sleep(500);
      Point p=tg.drawable.getLocationOnScreen();
      BufferedImage img=new Robot().createScreenCapture(new Rectangle(p,tg.drawable.getSize()));
      int blue=0;
      for (int x=0; x<img.getWidth(); x++)
        for (int y=0; y<img.getHeight(); y++) {
          Color c=new Color(img.getRGB(x,y));
          if (c.getBlue()>150 && c.getRed()<120) blue++;
        }
      assertTrue(blue>100,"line pixels: "+blue);
      // the middle of the image is where the two lines cross
      Color mid=new Color(img.getRGB(img.getWidth()/2,img.getHeight()/2));
      assertTrue(mid.getBlue()>150 && mid.getRed()<120,"crossing at the centre: "+mid);
    } finally {
      f.dispose();
    }
  }
}
