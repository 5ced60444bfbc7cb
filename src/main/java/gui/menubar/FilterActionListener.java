/*
 * Toggles one filter item, one type of one class, from its checkbox state and refreshes the main
 * window's data and view.
 */
package gui.menubar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import main.Controller;

/**
 * Listener for a filter action.
 */
class FilterActionListener implements ActionListener{
	private final int category;
	private final int itemid;
	private final Controller controller;
	
	public FilterActionListener(int category, int itemid, Controller controller){
		this.category = category;
		this.itemid = itemid;
		this.controller = controller;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// If the item being toggled is the highlighted one, the highlight is cleared first with
		// -1, -1 before the filter changes.
		if(controller.getHighlight()!=null && controller.getHighlight()[0] == category && controller.getHighlight()[1] == itemid){
			controller.setHighlightFor(-1, -1);
		}
		// The event source must be a JCheckBoxMenuItem; its new checked state is passed as the
		// filter value.
		controller.updateFilter(category, itemid, ((JCheckBoxMenuItem)e.getSource()).isSelected());
		controller.getMainWindow().updateData();
		controller.getMainWindow().updateView();
	}

}
