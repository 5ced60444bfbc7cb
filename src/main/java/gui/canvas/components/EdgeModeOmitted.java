/*
 * Edge box for omitted objects that wraps one MyPolygonOmitted. It delegates painting and hit
 * testing to that polygon and reports one fixed type id regardless of position.
 */
package gui.canvas.components;

import java.awt.Graphics;
import java.util.ArrayList;

import main.Controller;

/**
 * 
 * This class implements the edge box for omitted objects.
 *
 */
public class EdgeModeOmitted extends EdgeMode{
	
	private static final long serialVersionUID = -8767031406755823622L;

	public EdgeModeOmitted(float yUp, float yDown, int width, ArrayList<Integer> objectIds, int typeID, int rid,
			int typeCount, Controller controller, ArrayList<String> types) {
		super(objectIds, typeID);
		this.typeID = typeID;
		// rid and typeCount are only passed on to the polygon.
		polygon = new MyPolygonOmitted(yUp, yDown, width, objectIds, typeID, rid, typeCount, controller, types);
	}

	@Override
	public void paint(Graphics g){
		polygon.paint(g);
	}

	@Override
	public boolean isIn(int x, int y) {
		return polygon.isIn(x, y);
	}
	
	@Override
	public int getTypeID(int x, int y){
		return this.typeID;
	}

}
