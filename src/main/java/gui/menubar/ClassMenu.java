/*
 * Radio-button menu with one item per class, starting at index 1 and stopped at index 29, each
 * wired to a ClassSelectionActionListener. It marks the item of the class currently selected in
 * the view object.
 */
package gui.menubar;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import main.Controller;

import util.ui.MenuScroller;

/**
 * Menu to select a class.
 */
class ClassMenu extends JMenu {

	private static final long serialVersionUID = -4610258446847246765L;

	private static final String LABEL_TITLE = "Class";

	private static final int scroll_count = 20;
	private static final int scroll_interval = 20;
	private final Controller controller;

	public ClassMenu(Controller controller) {
		super(LABEL_TITLE);
		this.controller = controller;
		// Scroller implementation
		MenuScroller.setScrollerFor(this, scroll_count, scroll_interval);
	}

	/**
	 * Update menu items.
	 */
	public void updateData() {
		this.removeAll();
		ButtonGroup bg = new ButtonGroup();
		// Index 0 is skipped, so the item for class i sits at menu position i - 1, which the
		// selection step below relies on.
		for (int i = 1; i < controller.getDataStorage().getClassNames().size(); i++) {
			if (i < 30) {
				JRadioButtonMenuItem jr = new JRadioButtonMenuItem(controller.getDataStorage().getClassNames().get(i));
				jr.addActionListener(new ClassSelectionActionListener(i, controller));
				bg.add(jr);
				add(jr);
			}
		}
		((JRadioButtonMenuItem) getMenuComponent(controller.getVo().getSelectedClassId() - 1)).setSelected(true);
	}
}
