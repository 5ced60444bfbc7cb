/*
 * Wraps a Swing frame around one OpenGL canvas and repaints it through an FPSAnimator aiming at 30
 * frames per second. Callers build it with createGLDisplay, attach GL, key and mouse listeners and
 * help lines, then call start, which shows the frame and starts the animator; closing the window
 * stops the animator again. Every listener goes to the canvas, so input only arrives while the
 * canvas has focus. Help lines collect in one StringBuilder that the F1 handler shows in a dialog.
 */
package eltator.frame;

import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * A window with one GLCanvas driven by an animator. F1 lists the key and mouse commands
 * registered for help.
 */
public class GLDisplay {

    private final JFrame frame;
    private final GLCanvas canvas;
    private final FPSAnimator animator;
    /**
     * Grows by one line per register call and is never cleared; F1 shows its text as it is at the
     * key press, so lines added after start still appear.
     */
    private final StringBuilder help = new StringBuilder();

    private GLDisplay(String title) {
        canvas = new GLCanvas();
        frame = new JFrame(title);
        frame.getContentPane().add(canvas, BorderLayout.CENTER);
        frame.setSize(640, 480);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        animator = new FPSAnimator(canvas, 30);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Runs while the window is closing, before DISPOSE_ON_CLOSE disposes it, so the
                // animator stops driving the canvas that goes away.
                animator.stop();
            }
        });
        canvas.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F1) {
                    JOptionPane.showMessageDialog(frame, help.toString(), frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        // Registered in the constructor, so the F1 line always heads the help text.
        registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "Show this help");
    }

    public static GLDisplay createGLDisplay(String title) {
        return new GLDisplay(title);
    }

    public void start() {
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        // Focus goes to the canvas because every key listener, including the F1 handler, is
        // attached to it and not to the frame.
        canvas.requestFocusInWindow();
        animator.start();
    }

    public void addGLEventListener(GLEventListener listener) {
        canvas.addGLEventListener(listener);
    }

    public void addKeyListener(KeyListener l) {
        canvas.addKeyListener(l);
    }

    public void addMouseListener(MouseListener l) {
        canvas.addMouseListener(l);
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        canvas.addMouseMotionListener(l);
    }

    public void registerKeyStrokeForHelp(KeyStroke keyStroke, String description) {
        // Only the key code is written and the stroke's modifiers are dropped, so Ctrl+S and plain
        // S both read as "S".
        help.append(KeyEvent.getKeyText(keyStroke.getKeyCode())).append(": ").append(description).append('\n');
    }

    public void registerMouseEventForHelp(int id, int modifiersMask, String description) {
        // Ids other than click and drag are written as "mouse"; MOUSE_DRAGGED with
        // BUTTON1_DOWN_MASK gives a line such as "Button1 drag: ...".
        String what = id == MouseEvent.MOUSE_CLICKED ? "click" : id == MouseEvent.MOUSE_DRAGGED ? "drag" : "mouse";
        help.append(MouseEvent.getModifiersExText(modifiersMask)).append(' ').append(what).append(": ")
                .append(description).append('\n');
    }
}
