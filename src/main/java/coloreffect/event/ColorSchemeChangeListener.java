/*
 * Listener contract with one method, colorSchemeChanged, that takes a ColorSchemeEvent.
 */
package coloreffect.event;

import java.util.EventListener;

public interface ColorSchemeChangeListener extends EventListener {
    
	public void colorSchemeChanged(ColorSchemeEvent evt);
}
