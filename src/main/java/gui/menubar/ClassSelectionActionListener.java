/*
 * Switches the view to one class index by resetting the view for it, storing it as the selected
 * class and then refreshing the data, in that order.
 */
package gui.menubar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Controller;

/**
 * Listener for a class selection menu item.
 */
class ClassSelectionActionListener implements ActionListener {
	/**
	 * Class index in the data storage's class name list, fixed when the listener is made.
	 */
	private final int index;
	private final Controller controller;

	public ClassSelectionActionListener(int i, Controller controller) {
		this.index = i;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.resetView(index);
		controller.setSelectedClassId(index);
		controller.updateData();
	}
}
