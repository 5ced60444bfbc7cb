/*
 * An invisible AWT component whose preferred size reserves a given horizontal width with zero
 * height, so it takes space in a layout without drawing anything.
 */
package gui.canvas.components;

import java.awt.Component;
import java.awt.Dimension;

public class DummyComponent extends Component {

	private static final long serialVersionUID = 1L;

	public DummyComponent(int width) {
		this.setPreferredSize(new Dimension(width, 0));
	}
	
}
