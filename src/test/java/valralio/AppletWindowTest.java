/*
 * Drives the design applet through its buttons in a real window, and checks a few helper
 * components. The main test starts the applet from a temporary model file. It then walks through
 * the views in order: cross, fixation, back, ranges, back, arrange. Each step reads the applet's
 * fields after dispatching synthetic mouse or item events. The other tests set a short runtime
 * version string, clear a picture's image and format signed decimals.
 */
package valralio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Needs a display (xvfb-run). */
public class AppletWindowTest {

  /** Three criteria to maximise; hull of (0,0,1), (1,0,0), (0,1,0): a+b+c <= 1. */
  static final String MODEL = "Model 3 4 0 3 0 0 0 0 0\n111\na b c\n"
      + "1 0 0 1\n0 1 0 1\n0 0 1 1\n-1 -1 -1 -1\n0 0 0 0\n0 1 0\n0 0 1\n1 0 0\n";

  /**
   * Sends a left-button press and release at (2, 2), which is how the buttons here are driven
   * without a real mouse.
   */
  static void click(Component c) {
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Searches the component tree depth first and returns the first component of the given type, or
   * null if there is none.
   */
  static <T> T find(Container c, Class<T> type) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) return type.cast(k);
      if (k instanceof Container) {
        T t = find((Container) k, type);
        if (t != null) return t;
      }
    }
    return null;
  }

  @Test
  void mainShowsTheModelAndFixationReportsThePoint() throws Exception {
    Path model = Files.createTempFile("model", ".set");
    Files.writeString(model, MODEL);
    // The second argument is the id that later shows up in the status text after fixation.
    AWTDesignApplet.main(new String[] {model.toString(), "7"});
    AppletFrame frame = null;
    // If several applet frames are showing, the last one found is kept.
    for (Frame f : Frame.getFrames())
      if (f instanceof AppletFrame && f.isShowing()) frame = (AppletFrame) f;
    assertNotNull(frame);
    AWTDesignApplet applet = find(frame, AWTDesignApplet.class);
    assertArrayEquals(new String[] {"a", "b", "c"}, applet.ephs.critNames);
    // Index 2 is criterion c, which starts on the Z axis.
    assertEquals(2, applet.critZ);
    // the slice view: one slice per z level
    assertEquals(9, applet.ephs.slices.length);

    // the Z scroll bar moves the value of c once the cross view shows the knobs
    click(applet.fbtnCross);
    CriterionScrollBar z = applet.csbZ;
    double before = applet.ephs.critVal[2];
    // pixel maps a value to an x position on the bar, so a press there should set c to about 0.75.
    int x = z.pixel(0.75);
    z.dispatchEvent(new MouseEvent(z, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
    assertNotEquals(before, applet.ephs.critVal[2]);
    assertEquals(0.75, applet.ephs.critVal[2], 0.02);

    click(applet.fbtnCrossFix);
    // The status label is the frame's second child; its text carries the id and each criterion
    // value as arguments.
    String status = ((Label) frame.getComponent(1)).getText();
    assertTrue(status.startsWith("OK! http://localhost:8080/fg/decision.jsp?id=7&arg0="), status);
    assertTrue(status.contains("&arg2=" + applet.ephs.critVal[2]), status);

    // Ranges: holding the button that lowers the maximum of a steps it down
    click(applet.fbtnCrossBack);
    click(applet.fbtnRanges);
    double max = applet.ephs.critMax[0];
    applet.tminRanges[0].dispatchEvent(new MouseEvent(applet.tminRanges[0], MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    // The half-second hold gives the button time to step the maximum down.
    Thread.sleep(500);
    applet.tminRanges[0].dispatchEvent(new MouseEvent(applet.tminRanges[0], MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    assertTrue(applet.ephs.critMax[0] < max);

    // Arrange: putting c on X takes it off Z
    click(applet.fbtnRangesBack);
    click(applet.fbtnArrange);
    // The first index is criterion c and the second is the X axis.
    java.awt.Checkbox cx = applet.chksAlignment[2][0];
    cx.setState(true);
    // AWT does not fire item events for setState, so the listener is called directly.
    cx.getItemListeners()[0].itemStateChanged(new java.awt.event.ItemEvent(cx, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, cx, java.awt.event.ItemEvent.SELECTED));
    assertEquals(2, applet.critX);
    assertEquals(-1, applet.critZ);
    assertEquals(2, applet.ephs.getX());
    frame.dispose();
  }

  @Test
  void imagesLoadOnARuntimeWithAShortVersion() {
    String version = System.getProperty("java.version");
    // A version string with no dots is set for the image lookup and restored in the finally block,
    // so later tests see the real value.
    System.setProperty("java.version", "17");
    try {
      assertNotNull(new AWTDesignApplet().getSrcImage("images/cross.gif"));
    } finally {
      System.setProperty("java.version", version);
    }
  }

  @Test
  void settingNoImageClearsAPicture() {
    Picture p = new Picture(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB));
    assertEquals(new java.awt.Dimension(4, 3), p.preferredSize());
    p.setImage(null);
    assertNull(p.getImage());
    // With no image, the preferred size drops to zero.
    assertEquals(new java.awt.Dimension(0, 0), p.preferredSize());
  }

  @Test
  void valuesAreShownWithTheirHundredthsAndSign() {
    SimpleDecimalFormat f = new SimpleDecimalFormat("0.00");
    assertEquals("0.29", f.format(0.29));
    // Negative values keep their sign and two decimals.
    assertEquals("-0.50", f.format(-0.5));
  }
}
