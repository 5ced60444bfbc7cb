/*
 * Turns keyboard events into held-key flags and one-shot commands on the shared Renderer. The
 * constructor lists keys in the GLDisplay help. keyPressed and keyReleased both funnel into
 * processKeyEvent with true or false, so each flag stays set exactly while its key is down, and
 * Renderer.update applies it once per frame.
 */
package eltator.frame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * KeyInputHandler registers user interface for keyboard commands.
 */
public class KeyInputHandler extends KeyAdapter {
    /**
     * Receives every command; it is assigned only in the constructor.
     */
    private Renderer renderer;

    public KeyInputHandler(Renderer renderer, GLDisplay glDisplay) {
        this.renderer = renderer;

        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Zoom in");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Zoom out");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "Rotate scene left");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "Rotate scene right");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0), "Move scene left/right");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0), "Picking");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), "Toggle Polygons");
        glDisplay.registerKeyStrokeForHelp(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), "Toggle Links");
    }

    @Override
    public void keyPressed(KeyEvent e) {
        processKeyEvent(e, true);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        processKeyEvent(e, false);
    }

    /**
     * Keys without a case fall to the empty default and are ignored.
     */
    private void processKeyEvent(KeyEvent e, boolean pressed) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_S:
                renderer.deL(pressed);
                break;
            case KeyEvent.VK_A:
                renderer.inL(pressed);
                break;
            // Left arrow sets the flag that adds 2 degrees to the y rotation each frame, or moves
            // the camera +0.02 in x while Shift is held.
            case KeyEvent.VK_LEFT:
                renderer.increaseCameraRotation(pressed);
                break;
            case KeyEvent.VK_RIGHT:
                renderer.decreaseCameraRotation(pressed);
                break;
            case KeyEvent.VK_UP:
                renderer.zoomIn(pressed);
                break;
            case KeyEvent.VK_DOWN:
                renderer.zoomOut(pressed);
                break;
            // Shift switches Renderer from rotating and zooming to panning, for both the arrows
            // and a left-button drag.
            case KeyEvent.VK_SHIFT:
                renderer.move(pressed);
                break;
            // The reset fires on press and again on release if Control is still down; both give
            // the same fixed view.
            case KeyEvent.VK_C:
                if (e.isControlDown()) {
                    renderer.reset();
                }
                break;
            default:
        }
    }
}
