// Stand-in for the Java tutorial helper "SpringUtilities" (not served by any registry).
// makeGrid lays the parent's components out in a grid of equal cells.
package gui.transitionmatrix.tools;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class SpringUtilities {

	public static void makeGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		// Installs GridLayout; the tutorial's makeGrid requires a SpringLayout parent instead.
		parent.setLayout(new GridLayout(rows, cols, xPad, yPad));
		if (parent instanceof JComponent)
			((JComponent) parent).setBorder(new EmptyBorder(initialY, initialX, 0, 0));
		parent.revalidate();
	}
}
