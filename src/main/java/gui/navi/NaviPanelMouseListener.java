/*
 * Turns left clicks and drags on the stacked bars into time-moment selections held by the
 * controller. A plain click replaces the selection with one index, and control toggles an index.
 * Shift adds the range from the last selected index to the clicked one. A drag without control
 * replaces the selection with the range from the clicked bar to the bar under the pointer.
 */
package gui.navi;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

import main.Controller;

import util.IntRange;

class NaviPanelMouseListener extends MouseAdapter {

	private Vector<Rectangle2D> rectangles = new Vector<Rectangle2D>();
	private int pressedButton = 0;
	private int find = -1;
	private final Controller controller;
	private int clickedBin = -1;
	private int draggedOverBin = -1;
	private ArrayList<Integer> ids = null;
	private IntRange currentRange = null;

	public NaviPanelMouseListener(Controller controller, BarsContainer barsContainer) {
		this.controller = controller;
	}

	public void setRectangles(Vector<Rectangle2D> rectangles) {
		this.rectangles = rectangles;
	}

	/**
	 * Returns false without changes when the id is already selected. Otherwise it appends the id,
	 * so the list's last element is the most recent one, which shiftClick uses as its anchor.
	 */
	private boolean selectTimeWithId(int id) {
		ids = controller.getSelectedTimeMoments();
		if (ids.contains(id)) {
			return false;
		}
		ids.add(id);
		controller.selectTimeMoments(ids, false);
		return true;
	}

	private void deselectTimeWithId(int id) {
		ids = controller.getSelectedTimeMoments();
		int findid = ids.indexOf(id);
		if (findid > -1) {
			ids.remove(findid);
			controller.selectTimeMoments(ids, false);
		}
	}

	private void resetMarked() {
		controller.selectTimeMoments(new ArrayList<Integer>(), false);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressedButton = e.getButton();
		if (pressedButton == 1) {
			int id = getClickedRectId(e.getX(), e.getY());
			if (id > -1) {
				draggedOverBin = id;
				// Read before the modifier checks so that shiftClick sees the selection as it was
				// before this click.
				ids = controller.getSelectedTimeMoments();
				if (controller.isControlPressed())
					controlClick(id);
				else {
					if (controller.isShiftPressed()) {
						shiftClick(id);
					}
                                        else {
                                          click(id);
                                        }
				}
				controller.updateView();
			}
		}
	}
        
        private void click(int id) {
            find = -1;
            resetMarked();
            selectTimeWithId(id);
          clickedBin = id;
          draggedOverBin = id;  
        }

	private void shiftClick(int id) {
		// With no selected id it acts as a plain click; else the range covers the last one and the
		// clicked id in either order.
		if (ids.isEmpty()) {
			click(id);
			return;
		}
		// With a last index of 3 and a click on 7, the range starts at 3 with length 4; a click on
		// 1 starts it at 1 with length 2.
		int lastIndex = ids.get(ids.size() - 1);
		IntRange r;
		if (id > lastIndex) {
			r = new IntRange(lastIndex, id - lastIndex);
		} else {
			r = new IntRange(id, lastIndex - id);
		}
		for (int i = r.getStart(); i <= r.getEnd(); i++) {
			selectTimeWithId(i);
		}
	}

	private void controlClick(int id) {
		ids = controller.getSelectedTimeMoments();
		// A failed select means the id was already chosen, so it is removed instead, which toggles
		// the bar.
		if (!selectTimeWithId(id)) {
			deselectTimeWithId(id);
		}
	}

	private int getClickedRectId(int xMouse, int yMouse) {
		// With one rectangle or none, every point maps to -1, so no bar can be hit.
		if (rectangles.size() > 1) {
			for (int i = 0; i < rectangles.size(); i++) {
				if (rectangles.get(i).contains(xMouse, yMouse)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		pressedButton = 0;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	    if (pressedButton == 1) {
			int id = getClickedRectId(e.getX(), e.getY());
			if (id > -1) {
				// While control is held, a drag changes no selection; only the view is refreshed.
				if (!controller.isControlPressed()) {
					draggedOverBin = id;
					currentRange = new IntRange(clickedBin, draggedOverBin - clickedBin);
					addRangeOfMarked(currentRange);
				}
				controller.updateView();
			}
		}
	}

	private void addRangeOfMarked(IntRange r) {
		controller.clearTimeMoments();
		for (int i = r.getStart(); i <= r.getEnd(); i++) {
			selectTimeWithId(i);
		}
	}
}
