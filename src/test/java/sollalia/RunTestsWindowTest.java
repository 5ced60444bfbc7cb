/*
 * Opens the RunTest1 and RunTest2 windows, waits until each canvas has a mouse listener, sends it
 * synthetic clicks and reads the resulting public fields through reflection. It also calls the
 * pressure methods directly with fixed inputs. Each test disposes its window's Frame at the end.
 */
package sollalia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The pressure test windows open and compute on clicks (needs a display). */
class RunTestsWindowTest {
  /**
   * getField only finds public fields, including inherited ones.
   */
  static Object field(Object o, String name) throws Exception {
    Field f=o.getClass().getField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static void waitForMouseListener(Canvas c) throws Exception {
    // Polls for at most 100 × 50 ms, 5 s, because the listener only appears after the canvas has
    // been painted.
    for (int i=0; i<100 && c.getMouseListeners().length==0; i++) Thread.sleep(50);
    assertTrue(c.getMouseListeners().length>0,"the canvas has been painted");
  }

  static void click(Canvas c, int x, int y, int mods) {
    // The click is sent straight to the canvas, so no real mouse or focus is needed; mods picks
    // the button.
    c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_CLICKED,0,mods,x,y,1,false));
  }

  static void closeFrameOf(Canvas c) {
    Container p=c.getParent();
    while (p!=null && !(p instanceof Frame)) p=p.getParent();
    if (p!=null) ((Frame)p).dispose();
  }

  @Test
  void pressureWindow() throws Exception {
    RunTest1.main(new String[0]);
    Canvas c=RunTest1.testCanvas;
    waitForMouseListener(c);
    click(c,c.getWidth()/2,c.getHeight()/3,InputEvent.BUTTON1_MASK);
    click(c,c.getWidth()/3,c.getHeight()/3,InputEvent.BUTTON1_MASK);
    // Two left clicks add two points, and a right click then removes one.
    assertEquals(2,field(c,"nPoints"));
    click(c,10,10,InputEvent.BUTTON3_MASK);
    assertEquals(1,field(c,"nPoints"));
    Method m=c.getClass().getMethod("getPressure",int.class,int.class,int.class,int.class,double.class);
    m.setAccessible(true);
    // in front (reach 9) at distance 4.5: (1-0.5)^1.75; behind (reach 3) at distance 4: none
    assertEquals(Math.pow(0.5,1.75),(Double)m.invoke(c,45,0,0,0,0.1),1e-9);
    // From behind, at distance 4, the result is 0.
    assertEquals(0,(Double)m.invoke(c,-40,0,0,0,0.1),1e-9);
    closeFrameOf(c);
  }

  @Test
  void goalPressureWindow() throws Exception {
    RunTest2.main(new String[0]);
    Canvas c=RunTest2.testCanvas;
    waitForMouseListener(c);
    click(c,100,120,InputEvent.BUTTON1_MASK);
    click(c,150,130,InputEvent.BUTTON3_MASK);
    // The left click sets mLeftX to 100, and the right click sets mRightY to 130.
    assertEquals(100,field(c,"mLeftX"));
    assertEquals(130,field(c,"mRightY"));
    Method m=c.getClass().getMethod("getGoalPressure",float.class,float.class,float.class,float.class);
    m.setAccessible(true);
    // Trace: at 10 the goal pressure is 1, at 27.5 it is 0.5^1.75, and at 40 it is 0.
    assertEquals(1,(Double)m.invoke(c,10f,0f,0f,0f),1e-9);
    assertEquals(Math.pow(0.5,1.75),(Double)m.invoke(c,27.5f,0f,0f,0f),1e-9);
    assertEquals(0,(Double)m.invoke(c,40f,0f,0f,0f),1e-9);
    closeFrameOf(c);
  }
}
