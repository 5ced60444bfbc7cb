// Stand-in for the outside Swing helper "MenuScroller" (not served by any registry).
// Shows at most scrollCount items of a long menu at a time; the mouse wheel scrolls through the rest.
package util.ui;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

import javax.swing.JMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MenuScroller {

	private final JMenu menu;
	private final int scrollCount;
	private int first = 0;

	private MenuScroller(JMenu menu, int scrollCount) {
		this.menu = menu;
		this.scrollCount = scrollCount;
		menu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				first = 0;
				refresh();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		menu.getPopupMenu().addMouseWheelListener((MouseWheelEvent e) -> {
			int n = menu.getMenuComponentCount();
			first = Math.max(0, Math.min(n - scrollCount, first + e.getWheelRotation()));
			refresh();
		});
	}

	private void refresh() {
		Component[] items = menu.getMenuComponents();
		for (int i = 0; i < items.length; i++)
			items[i].setVisible(i >= first && i < first + scrollCount);
		menu.getPopupMenu().pack();
	}

	/** @param interval the auto-scroll delay of the original helper; this stand-in scrolls by mouse wheel only */
	public static MenuScroller setScrollerFor(JMenu menu, int scrollCount, int interval) {
		// Accepts any scrollCount and interval, while the library's MenuScroller throws
		// IllegalArgumentException unless both are positive.
		return new MenuScroller(menu, scrollCount);
	}
}
