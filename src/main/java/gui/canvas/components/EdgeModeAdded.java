package gui.canvas.components;

import java.awt.Graphics;
import java.util.ArrayList;

import main.Controller;

/**
 * 
 * This class implements the edge box enabling the mark-up of added objects in the view at edges.
 *
 */
public class EdgeModeAdded extends EdgeMode{
	
	private static final long serialVersionUID = -8767031406777823622L;

	public EdgeModeAdded(float yUp, float yDown, int width, ArrayList<Integer> objectIds, int typeID, int rid,
			int typeCount, Controller controller, ArrayList<String> types) {
		super(objectIds, typeID);
		// Assigning polygon lets the inherited mousePressed forward presses to it.
		polygon = new MyPolygonAdded(yUp, yDown, width, objectIds, typeID, rid, typeCount, controller, types);
	}

	@Override
	public void paint(Graphics g){
		polygon.paint(g);
	}

	@Override
	public boolean isIn(int x, int y) {
		return false;
	}

}
