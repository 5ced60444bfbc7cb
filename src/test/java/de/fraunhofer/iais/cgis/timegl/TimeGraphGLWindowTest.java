/*
 * Shows the OpenGL time graph in an AWT frame and checks what it draws by capturing the screen. A
 * table of two records over four time steps is built, one rising from 0 to 3 and one falling from
 * 3 to 0. That table sets up a spade TimeGraph, which the GL TimeGraph wraps. The test looks for
 * blue line pixels, a crossing at the centre and no black pixels. It then selects r0 through the
 * highlighter and expects black marked pixels, which must disappear again after deselection. It is
 * skipped when no OpenGL 3 profile or context is available.
 */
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

  /** Also: the line of a selected object is drawn marked (black, on top) and unmarked when deselected. */
  @Test
  void linesAreDrawn() throws Exception {
    boolean gl3;
    try {
      // Missing natives can surface as linkage errors, not exceptions, which is why Throwable is
      // caught.
      gl3=GLProfile.isAvailable(GLProfile.GL3);
    } catch (Throwable e) {
      gl3=false; // the JOGL natives are not found
    }
    // A failed assumption aborts the test as skipped, not failed.
    Assumptions.assumeTrue(gl3,"no OpenGL 3 profile");
    DataTable t=new DataTable();
    Parameter par=new Parameter();
    par.setName("t");
    for (int i=0; i<4; i++) par.addValue(new TimeCount(i));
    t.addParameter(par);
    // Only the four children v0..v3, each tied to one time value, are added as table columns; the
    // parent only groups them.
    Attribute parent=new Attribute("v",AttributeTypes.real);
    for (int i=0; i<4; i++) {
      Attribute ch=new Attribute("v"+i,AttributeTypes.real);
      ch.addParamValPair("t",par.getValue(i));
      parent.addChild(ch);
      t.addAttribute(ch);
    }
    // The highlighter is looked up later under this entity set id.
    t.setEntitySetIdentifier("recs");
    for (int r=0; r<2; r++) {
      DataRecord rec=new DataRecord("r"+r);
      t.addDataRecord(rec);
      // r0 gets 0, 1, 2, 3 and r1 gets 3, 2, 1, 0 across the four columns, so the two lines cross.
      for (int i=0; i<4; i++) rec.setNumericAttrValue((r==0)?i:3-i,i);
    }
    spade.analysis.system.Supervisor sup=new spade.analysis.system.Supervisor();
    spade.time.vis.TimeGraph src=new spade.time.vis.TimeGraph();
    src.setSupervisor(sup);
    src.setTable(t);
    src.setAttribute(parent);
    src.setTemporalParameter(par);
    // setup runs after every setter, once table, attribute and time parameter are all known.
    src.setup();
    TimeGraph tg=new TimeGraph(src);
    Frame f=new Frame("GL time graph");
    f.add(tg.drawable);
    f.pack();
    f.setLocation(0,0);
    f.setVisible(true);
    try {
      // Polls for up to 60 times 100 ms, or 6 s, until the GL graph has built its lines.
      for (int i=0; i<60 && tg.getLines().isEmpty(); i++) Thread.sleep(100);
      Assumptions.assumeTrue(tg.drawable.getContext()!=null && tg.drawable.getContext().isCreated(),
          "no OpenGL context (JOGL natives or driver)");
      assertEquals(2,tg.getLines().size());
      assertEquals(4,tg.getLines().get(1).getNPoints());
      assertEquals(4,tg.getLines().get(1).getRealndex());
      // Forces a redraw, then waits a fixed 500 ms so that the frame is on screen before the
      // capture.
      tg.drawable.display();
      Thread.sleep(500);
      Point p=tg.drawable.getLocationOnScreen();
      BufferedImage img=new Robot().createScreenCapture(new Rectangle(p,tg.drawable.getSize()));
      int blue=0;
      for (int x=0; x<img.getWidth(); x++)
        for (int y=0; y<img.getHeight(); y++) {
          Color c=new Color(img.getRGB(x,y));
          // Blue means a blue channel above 150 and a red channel below 120, with green
          // unconstrained.
          if (c.getBlue()>150 && c.getRed()<120) blue++;
        }
      assertTrue(blue>100,"line pixels: "+blue);
      // the middle of the image is where the two lines cross
      Color mid=new Color(img.getRGB(img.getWidth()/2,img.getHeight()/2));
      assertTrue(mid.getBlue()>150 && mid.getRed()<120,"crossing at the centre: "+mid);
      assertEquals(0,blackPixels(tg));
      // (one GL time graph per test JVM: DrawManager is a singleton)
      sup.getHighlighter("recs").replaceSelectedObjects(this,new java.util.Vector<>(java.util.List.of("r0")));
      waitDrawn(tg);
      assertTrue(tg.getLines().get(0).selected);
      assertFalse(tg.getLines().get(1).selected);
      // Marking draws the line with every channel below 60, which is what blackPixels counts.
      assertTrue(blackPixels(tg)>50,"marked line pixels");
      sup.getHighlighter("recs").clearSelection(this);
      waitDrawn(tg);
      assertFalse(tg.getLines().get(0).selected);
      assertEquals(0,blackPixels(tg));
    } finally {
      // Runs on every exit path, including a skipped assumption, so the frame never outlives the
      // test.
      f.dispose();
    }
  }

  /**
   * Requests a redraw and waits a fixed 500 ms; it does not detect when drawing has actually
   * finished.
   */
  static void waitDrawn(TimeGraph tg) throws Exception {
    tg.drawable.display();
    Thread.sleep(500);
  }

  /**
   * Captures the canvas afresh on each call and counts pixels whose red, green and blue channels
   * are all below 60.
   */
  static int blackPixels(TimeGraph tg) throws Exception {
    Point p=tg.drawable.getLocationOnScreen();
    BufferedImage img=new Robot().createScreenCapture(new Rectangle(p,tg.drawable.getSize()));
    int n=0;
    for (int x=0; x<img.getWidth(); x++)
      for (int y=0; y<img.getHeight(); y++) {
        Color c=new Color(img.getRGB(x,y));
        if (c.getBlue()<60 && c.getRed()<60 && c.getGreen()<60) n++;
      }
    return n;
  }
}
