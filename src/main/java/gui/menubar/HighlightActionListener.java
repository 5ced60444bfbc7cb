/*
 * Sets the highlight to one type of one class and refreshes the main window's data, without the
 * extra view update the filter listener does.
 */
package gui.menubar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Controller;

/**
 * Listener for a highlight action.
 */
class HighlightActionListener implements ActionListener {
	private final int category;
	private final int itemid;	
	private final Controller controller;
	
	public HighlightActionListener(int category, int itemid, Controller controller){
		this.category = category;
		this.itemid = itemid;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.setHighlightFor(category, itemid);
		controller.getMainWindow().updateData();
	}

}
