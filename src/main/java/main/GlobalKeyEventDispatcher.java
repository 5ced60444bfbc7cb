package main;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Helper class to catch all keypresses and forward the modifier key states to the underlying controller class.
 */
public class GlobalKeyEventDispatcher implements KeyEventDispatcher {

	  private Controller controller;
	  
	  public GlobalKeyEventDispatcher(Controller controller) {
	    this.controller = controller;
	  }
	 
	  /** 
	   * Process events and pass the control, alt and shift states to the controller.
	   */ 
	  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
	    // Notify controller.
	    this.controller.controlPressed(keyEvent.isControlDown());
	    // Every key event overwrites all three modifier flags from the event itself. Returning
	    // false leaves normal dispatch untouched.
	    this.controller.altpressed(keyEvent.isAltDown());
	    this.controller.shiftpressed(keyEvent.isShiftDown());
	    // false lets the event be dispatched further
	    return false;
	  }
	  
}
