/*
 * Forwards mouse buttons to the shared Renderer. Pressing the left or right button records the
 * start point, and later drags with that button move the camera relative to the last recorded
 * point, so a press must come before its drag.
 */
package eltator.frame;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * MouseInputHandler registers user interface for mouse commands.
 */
public class MouseInputHandler extends MouseInputAdapter {
    private Renderer renderer;

    public MouseInputHandler(Renderer renderer, GLDisplay glDisplay) {
        this.renderer = renderer;
        glDisplay.registerMouseEventForHelp(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1_DOWN_MASK,
                "Toggle display mode");
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A middle click restores Renderer's default rotation and eye position.
        if (SwingUtilities.isMiddleMouseButton(e)) {
            renderer.reset();
        }
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // Both checks run, so a press or drag with both buttons down feeds both handlers.
        if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
            renderer.startDragLeft(mouseEvent.getPoint());
        }
        if (SwingUtilities.isRightMouseButton(mouseEvent)) {
            renderer.startDragRight(mouseEvent.getPoint());
        }
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
            renderer.dragLeft(mouseEvent.getPoint());
        }
        if (SwingUtilities.isRightMouseButton(mouseEvent)) {
            renderer.dragRight(mouseEvent.getPoint());
        }
    }

}
