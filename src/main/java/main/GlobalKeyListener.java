package main;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * KeyListener used to popagate the Keypress events
 * to the underlying controller.
 */
public class GlobalKeyListener implements KeyListener {

	/**
	 * Hide the controller, just for internaluse only
	 */
	private final Controller controller;

	/**
	 * @param controller
	 *            the core of the application
	 */
	public GlobalKeyListener(Controller controller) {
		super();
		this.controller = controller;
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}
 
	@Override
	public void keyPressed(KeyEvent e) {
		// Only modifier keys change state. Other keys, and keyTyped, are ignored because modifiers
		// produce no typed characters.
		if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			controller.controlPressed(true);
		}
		if (e.getKeyCode() == KeyEvent.VK_ALT) {
			controller.altpressed(true);
		}

		if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
			controller.shiftpressed(true);
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
		// A release is only seen if this listener's component has focus; otherwise the flag stays
		// set.
		if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			controller.controlPressed(false);
		}
		if (e.getKeyCode() == KeyEvent.VK_ALT) {
			controller.altpressed(false);
		}
		if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
			controller.shiftpressed(false);
		}
	}

}
