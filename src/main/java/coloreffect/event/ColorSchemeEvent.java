/*
 * Carries nothing but its source, the object whose colour scheme changed.
 */
package coloreffect.event;

import java.util.EventObject;

/**
 * Tells a ColorSchemeChangeListener that the colour scheme of its source has changed.
 */
public class ColorSchemeEvent extends EventObject {

    public ColorSchemeEvent(Object source) {
        super(source);
    }
}
