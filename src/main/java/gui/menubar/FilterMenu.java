/*
 * Filter menu with one submenu per class, starting at class 0, holding one checkbox per type, each
 * wired to a FilterActionListener by class and type index. Boxes start checked and are then
 * overwritten from the view object's filters if the Controller has any.
 */
package gui.menubar;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import main.Controller;

import util.ui.MenuScroller;

/**
 * Menu to select filters.
 */
class FilterMenu extends JMenu {

	private static final long serialVersionUID = 5182330564506618721L;
	private static final String label_title = "Filters";	
	private static final int scroll_count = 20;
	private static final int scroll_interval = 20;
	private final Controller controller;

	public FilterMenu(Controller controller) {
		super(label_title); 
		this.controller=controller;
		MenuScroller.setScrollerFor(this, scroll_count, scroll_interval); // Scroller implementation
	}

	public void updateData() {
		this.removeAll();

		// stops at the first class with more than 30 types
		for (int i = 0; i < controller.getDataStorage().getClassNames().size()
				&& controller.getDataStorage().getTypeNames(i).size() <= 30; i++) {
			JMenu submenu = new JMenu(controller.getDataStorage().getClassNames().get(i));
			// Each box is inserted at position j, so the submenu position matches the type index
			// that setMenuValuesFromSettings uses.
			for (int j = 0; j < controller.getDataStorage().getTypeNames(i).size(); j++) {
				JCheckBoxMenuItem f = new JCheckBoxMenuItem(controller.getDataStorage().getTypeNames(i).get(j), true);
				f.addActionListener(new FilterActionListener(i, j, controller));
				submenu.add(f, j);
			}
			add(submenu);
			MenuScroller.setScrollerFor(submenu, scroll_count, scroll_interval);// Scroller implementation
		}
		setMenuValuesFromSettings();
	}

	/**
	 * If the view object is initialized, its settings are used for the menu.
	 */
	private void setMenuValuesFromSettings(){
		if(controller.hasFilters()){
			boolean[][] filters = controller.getVo().getFilters();
			// Bounded by the submenu count as well, because updateData may stop before the last
			// class; filters[i] matches submenu i since submenus are added from class 0 without
			// gaps.
			for(int i=0;i<filters.length && i<this.getMenuComponentCount();i++){
				boolean[] filter = filters[i];
				JMenu jm = (JMenu) this.getMenuComponent(i);
				for(int j=0;j<filter.length;j++){
					((JCheckBoxMenuItem)jm.getMenuComponent(j)).setSelected(filter[j]);
				}
			}
		}
	}
}
