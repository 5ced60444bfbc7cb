/*
 * An AWT panel subclass that adds no members of its own.
 */
package valralio;

import java.awt.Panel;

public class RangesPanel extends Panel {

}
