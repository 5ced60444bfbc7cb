/*
 * Composite edge box with only a left and a right box and no middle edge; both boxes share the
 * object id list and width. Painting draws both, and hit tests and type lookups check the right
 * box before the left.
 */
package gui.canvas.components;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import main.Controller;

/**
 * 
 * This class consists of a left and a right box without an edge section between them.
 *
 */
public class EdgeModeBoxes extends EdgeMode{
	
	private static final long serialVersionUID = -8767031406777823622L;
	private final MyPolygonBoxLeft left;
	private final MyPolygonBoxRight right;
	
	
	public EdgeModeBoxes(float yUpLeft, float yDownLeft, float yUpRight, float yDownRight, int width,
			ArrayList<Integer> objectIds, int leftTypeID, int rightTypeID, int typeCount, Controller controller, ArrayList<String> types) {
		// -1 stands in as the single type id; the per-region type comes from getTypeID(x, y).
		super(objectIds, -1);
		// The type ids are crossed: the left box's own type is rightTypeID and the right box's is
		// leftTypeID.
		left = new MyPolygonBoxLeft(yUpLeft, yDownLeft, width, objectIds, rightTypeID, leftTypeID, typeCount, controller, types);
		right = new MyPolygonBoxRight(yUpRight, yDownRight, width, objectIds, leftTypeID, rightTypeID, typeCount, controller, types);
	}
	

	@Override
	public void paint(Graphics g){
		left.paint(g);
		right.paint(g);
	}

	@Override
	public boolean isIn(int x, int y) {
		return right.isIn(x,y)||left.isIn(x,y);
	}
	
	/**
	 * Returns the right box's type where both contain the point, and -1 outside both.
	 */
	@Override
	public int getTypeID(int x, int y){
		if(right.isIn(x, y)) return right.getTypeID();
		if(left.isIn(x, y)) return left.getTypeID();
		return -1;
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

	/**
	 * No polygon is set here, so presses are ignored.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
