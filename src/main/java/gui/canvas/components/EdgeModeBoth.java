/*
 * Builds and draws a composite edge box: a left box, a right box and a middle edge polygon, all
 * spanning the same width and sharing one object id list. The controller's edge colour setting
 * decides the order of type ids given to the middle edge, which sets whose colour it is filled
 * with. Hit tests and type lookups check the right box, then the left, then the edge, and use the
 * first match.
 */
package gui.canvas.components;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import gui.canvas.CanvasPanel;

import main.Controller;

/**
 * 
 * This class combines a left and a right box and a middle edge section between them.
 *
 */
public class EdgeModeBoth extends EdgeMode{
	
	private static final long serialVersionUID = -8767031406777823622L;
	private final MyPolygonBoxLeft left;
	private MyPolygonEdge edge;
	private final MyPolygonBoxRight right;
	private final int leftID;
	private final int rightID;
	
	
	public EdgeModeBoth(float yUpLeft, float yDownLeft, float yUpRight, float yDownRight, int width,
			ArrayList<Integer> objectIds, int leftTypeID, int rightTypeID, int typeCount, Controller controller, ArrayList<String> types) {
		// -1 stands in as the single type id; getTypeID(x, y) resolves the type per region
		// instead.
		super(objectIds, -1);
		leftID = leftTypeID;
		rightID = rightTypeID;
		// The left box receives rightTypeID as its own type id and leftTypeID as its partner, so
		// its colour and getTypeID follow rightTypeID.
		left = new MyPolygonBoxLeft(yUpLeft, yDownLeft, width, objectIds, rightTypeID, leftTypeID, typeCount, controller, types);
		
		// SOURCE and EDGECOLORBOTH give the edge leftTypeID as its own type; DESTINATION swaps the
		// pair. Other settings leave edge unset.
		if(controller.getEdgeColor()==CanvasPanel.SOURCE || controller.getEdgeColor()==CanvasPanel.EDGECOLORBOTH){
			edge = new MyPolygonEdge(yUpLeft, yDownLeft, yUpRight, yDownRight, width, objectIds, leftTypeID, rightTypeID, typeCount, controller, types);
		}else if(controller.getEdgeColor()==CanvasPanel.DESTINATION){
			edge = new MyPolygonEdge(yUpLeft, yDownLeft, yUpRight, yDownRight, width, objectIds, rightTypeID, leftTypeID, typeCount, controller, types);
		}
		
		polygon = edge;
		// Mirrors the left box: the right box's own type id is leftTypeID.
		right = new MyPolygonBoxRight(yUpRight, yDownRight, width, objectIds, leftTypeID, rightTypeID, typeCount, controller, types);
		
	}
	
	
	public int getRightID(){
		return rightID;
	}

	public int getLeftID(){
		return leftID;
	}

	@Override
	public void paint(Graphics g){
		left.paint(g);
		right.paint(g);
		edge.paint(g);
	}

	@Override
	public boolean isIn(int x, int y) {
		return right.isIn(x,y)||left.isIn(x,y)||edge.isIn(x,y);
	}
	
	/**
	 * Where regions overlap the right box wins; a point outside all three yields -1.
	 */
	@Override
	public int getTypeID(int x, int y){
		if(right.isIn(x, y)) return right.getTypeID();
		if(left.isIn(x, y)) return left.getTypeID();
		if(edge.isIn(x, y)) return edge.getTypeID();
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
	 * Empty override: presses are not forwarded to polygon as they are in the base class.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
