/*
 * Abstract base for clickable edge-box components: each holds the object ids it covers and a type
 * id, and listens to its own mouse events. Presses are passed on to an optional polygon that
 * subclasses create; subclasses supply the hit test.
 */
package gui.canvas.components;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class EdgeMode extends JComponent implements MouseListener{
	
	private static final long serialVersionUID = 1L;
	private final ArrayList<Integer> objectIds;
	int typeID;
	MyPolygon polygon;
	
	EdgeMode(ArrayList<Integer> objectIds, int typeid){
		this.objectIds = objectIds;
		this.typeID = typeid;
		addMouseListener(this);
	}
	public abstract boolean isIn(int x, int y);
	public ArrayList<Integer> getObjectIds() {
		return objectIds;
	}
	/**
	 * The coordinates are ignored here; subclasses with several regions override this to pick a
	 * type id by hit position.
	 */
	public int getTypeID(int x, int y) {
		return this.typeID;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	@Override
	public void mousePressed(MouseEvent e) {
		// Subclasses that never set polygon leave it null, and presses are then dropped.
		if (polygon!=null)polygon.mousePressed(e);
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
