/*
 * Highlight menu: a reset item first, then one submenu per class from index 1, each holding a
 * radio group of its types wired to HighlightActionListener. After building, the selected class's
 * submenu is disabled and the stored highlight, if any, is checked again. The reset item at
 * position 0 puts class i's submenu at menu position i, which the settings step relies on.
 */
package gui.menubar;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import main.Controller;

import util.ui.MenuScroller;

/**
 * Menu to highlight an element.
 */
class HighlightMenu extends JMenu {

	
	private static final long serialVersionUID = -7705027800748348705L;
	
	private static final String label_title = "Highlight";
	private static final String label_no_highlight = "Reset Highlight";
	
	private static final int scroll_count = 20;
	private static final int scroll_interval = 20;
	private final Controller controller;
	
	public HighlightMenu(Controller controller) {
		super(label_title);
		this.controller=controller;
		MenuScroller.setScrollerFor(this, scroll_count, scroll_interval); // Scroller implementation
	}

	public void updateData() {
		this.removeAll();
		JMenuItem d = new JMenuItem(label_no_highlight);
		d.addActionListener(new RemoveHighlightActionListener(controller));
		add(d);

		for (int i = 1; i < controller.getDataStorage().getClassNames().size(); i++) {
			JMenu submenu = new JMenu(controller.getDataStorage().getClassNames().get(i));
			// Each class has its own button group, so radio buttons are exclusive only within a
			// submenu.
			ButtonGroup b = new ButtonGroup();
			for (int j = 0; j < controller.getDataStorage().getTypeNames(i).size(); j++) {
				JRadioButtonMenuItem f = new JRadioButtonMenuItem(controller.getDataStorage().getTypeNames(i).get(j), false);
				f.addActionListener(new HighlightActionListener(i, j, controller));
				submenu.add(f, j);
				b.add(f);
			}
			this.add(submenu);
			MenuScroller.setScrollerFor(submenu, scroll_count, scroll_interval);// Scroller implementation

		}
		setMenuValuesFromSettings();
	}
	
	/**
	 * If the view object is initialized, its settings are used for the menu.
	 */
	private void setMenuValuesFromSettings(){
		// The reset item takes position 0, so position selectedClassId is that class's submenu,
		// which is disabled.
		this.getMenuComponent(controller.getVo().getSelectedClassId()).setEnabled(false);
		if(controller.hasHighlightedElement()){
			// p holds the highlighted class and type index; p[0] addresses the class submenu
			// directly and p[1] the type item inside it.
			int[] p = controller.getVo().getHighlightedElement();
			((JRadioButtonMenuItem)((JMenu)this.getMenuComponent(p[0])).getMenuComponent(p[1])).setSelected(true);
		}
	}

}
