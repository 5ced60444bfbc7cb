/*
 * Runs the parallel transport frame demo on a real display and checks the Frames path data without
 * one. The display test starts DrawFrame.main, polls for its shown window by title, then sends
 * synthetic key and mouse events straight to the canvas's listeners rather than through the event
 * queue. It reads the renderer's private camP field by reflection before and after a shift-drag,
 * and counts bluish screen pixels to see whether the tube is drawn. The window is closed in
 * finally, so a failed assertion still disposes of it.
 */
package eltator.frame;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.jogamp.opengl.awt.GLCanvas;

import gov.nasa.worldwind.geom.Vec4;

/** Runs the parallel transport frame demo (needs a display: run under xvfb-run, with the JOGL natives). */
class DrawFrameTest {

    @Test
    void zoomingOutShowsTheTubeAndAShiftDragPansIt() throws Exception {
        // Skips rather than fails on a headless JVM, since Robot, the window and the GLCanvas all
        // need a screen.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        DrawFrame.main(new String[0]);
        JFrame frame = null;
        // Polls up to 100 times at 100 ms, so the window has about ten seconds to appear among all
        // frames.
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && "parallel transport frame".equals(f.getTitle())) frame = (JFrame) f;
        }
        assertNotNull(frame);
        try {
            // The content pane's first component is taken to be the canvas; camera() later casts
            // it to GLCanvas.
            Component canvas = frame.getContentPane().getComponent(0);
            Thread.sleep(1000);
            // Up arrow held for five seconds moves the camera back until the spiral is in view.
            key(canvas, KeyEvent.KEY_PRESSED);
            Thread.sleep(5000);
            key(canvas, KeyEvent.KEY_RELEASED);
            Thread.sleep(500);
            // Counted half a second after the key release, so the pixels come from a frame drawn
            // after the camera has stopped moving.
            int blue = blue(canvas);
            assertTrue(blue > 100, "tube pixels: " + blue);
            // Shift + left drag of 50 px pans the camera half a unit from where it is, at the same distance.
            Vec4 before = camera(canvas);
            // Shift is sent both as a key press to the key listeners and as SHIFT_DOWN_MASK in the
            // mouse modifiers built by mouse().
            KeyEvent shift = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : canvas.getKeyListeners()) l.keyPressed(shift);
            for (MouseListener l : canvas.getMouseListeners()) l.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 100));
            // The press at x 100 and the drag to x 150 make 50 px; the assertions below expect 0.5
            // along x, that is 0.01 per pixel, with z unchanged.
            for (MouseMotionListener l : canvas.getMouseMotionListeners()) l.mouseDragged(mouse(canvas, MouseEvent.MOUSE_DRAGGED, 150));
            // Read right after the listener calls with no pause, because those listener calls ran
            // synchronously on this thread.
            Vec4 after = camera(canvas);
            assertEquals(before.x + 0.5, after.x, 1e-9);
            assertEquals(before.z, after.z, 1e-9);
            Thread.sleep(500);
            blue = blue(canvas);
            assertTrue(blue > 100, "tube pixels after the pan: " + blue);
        } finally {
            // The lambda needs an effectively final copy of frame; WINDOW_CLOSING is dispatched on
            // the event thread and waited for.
            JFrame f = frame;
            SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new java.awt.event.WindowEvent(f, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        }
    }

    @Test
    void framesFollowTheGivenPath() {
        // Four points with turns in x, y and then y and z; the Frames constructor gets null as its
        // second argument.
        java.util.ArrayList<Vec4> path = new java.util.ArrayList<Vec4>(java.util.List.of(
            new Vec4(1, 2, 3), new Vec4(6, 2, 3), new Vec4(6, 7, 3), new Vec4(1, 7, 8)));
        Frames f = new Frames(path, null);
        assertEquals(new Vec4(1, 2, 3), f.plist.get(0));
        assertEquals(new Vec4(1, 7, 8), f.plist.get(f.plist.size() - 1));
        assertEquals(f.plist.size(), f.mFrames.size());
    }

    /**
     * Counts pixels whose blue byte exceeds 120 and red byte is under 100, ignoring green; the
     * capture is of the screen, so anything covering the canvas is counted too.
     */
    private static int blue(Component canvas) throws Exception {
        Rectangle r = canvas.getBounds();
        // getBounds is relative to the parent, but Robot needs screen coordinates, so the location
        // is replaced.
        r.setLocation(canvas.getLocationOnScreen());
        BufferedImage img = new Robot().createScreenCapture(r);
        int blue = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y);
                if ((rgb & 0xff) > 120 && ((rgb >> 16) & 0xff) < 100) blue++;
            }
        return blue;
    }

    private static Vec4 camera(Component canvas) throws Exception {
        java.lang.reflect.Field camP = Renderer.class.getDeclaredField("camP");
        camP.setAccessible(true);
        // The canvas's first GL event listener is read as the Renderer that owns camP.
        return (Vec4) camP.get(((GLCanvas) canvas).getGLEventListener(0));
    }

    private static MouseEvent mouse(Component c, int id, int x) {
        // Button 1 is held with shift, always at y 100, so only x changes between the press and
        // the drag.
        return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, x, 100, 1, false, MouseEvent.BUTTON1);
    }

    private static void key(Component c, int id) {
        // VK_UP with no modifiers; KEY_PRESSED goes to keyPressed and any other id to keyReleased.
        KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : c.getKeyListeners()) {
            if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e); else l.keyReleased(e);
        }
    }
}
