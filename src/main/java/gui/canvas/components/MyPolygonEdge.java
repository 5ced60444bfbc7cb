package gui.canvas.components;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import main.Controller;

/**
 * 
 * This is a class representing the edge section between the left and right box of an edge box.
 *
 */
public class MyPolygonEdge extends MyPolygon{
	
	private static final long serialVersionUID = -6637696001999495521L;

	/**
	 * 
	 * Constructor
	 * 
	 * @param yUpLeft  		The top left y position of the polygon
	 * @param yDownLeft  	The bottom left y position of the polygon
	 * @param yUpRight  	The top right y position of the polygon
	 * @param yDownRight  	The bottom right y position of the polygon
	 * @param width  		The width of the polygon
	 * @param objectIds  	List of objects that are contained in this polygon
	 * @param typeID 		The class ID
	 * @param rid  			The other class ID of the transition
	 * @param typeCount  	The total number of classes
	 * @param controller 	The centralized controller that should be used
	 * @param types 	 	Name of the classes
	 */
	public MyPolygonEdge(float yUpLeft, float yDownLeft,float yUpRight, float yDownRight, int width, ArrayList<Integer> objectIds, int typeID, int rid, int typeCount, Controller controller, ArrayList<String> types){
		super(controller,objectIds);
		
		this.types = types;
		this.lefttypeID = typeID;
		rightTypeID = rid;
		TypeCount = typeCount;
		// Marks this shape as an edge, which enables the gradient fill in edge color mode 2.
		isedge = true;
		
		float edgeBoxRatio = controller.getEdgeBoxRatio();
		
		// Both sides get the one-pixel gap at the top, matching the boxes they join.
		int yUpLeftround = Math.round(yUpLeft)+gap;
		int yDownLeftround = Math.round(yDownLeft);
		int yUpRightround = Math.round(yUpRight)+gap;
		int yDownRightround = Math.round(yDownRight);
		
		x = new int[0];
		y = new int[0];
		// Both the left and the right span must be positive, or the edge stays empty.
		if(yDownLeftround>yUpLeftround&&yDownRightround>yUpRightround){
			// trapezoid between the left and right box
			x = new int[]{(int)(width*edgeBoxRatio)+gap,(int)(width*edgeBoxRatio)+gap,width-(int)(width*edgeBoxRatio)-gap,width-(int)(width*edgeBoxRatio)-gap,(int)(width*edgeBoxRatio)+gap};
			y = new int[]{yUpLeftround,yDownLeftround,yDownRightround,yUpRightround,yUpLeftround};
		}
		
		
		//DEFINITION: EMPHASIZE
		ArrayList<Integer> allEmphasizeObjectIds = controller.getCanvasEmphasizeObjectIDs();
		float objectCount = objectIds.size();
		ArrayList<Integer> emphasizeObjectIds = new ArrayList<Integer>();
		// Copy, so retainAll leaves the caller's objectIds untouched.
		emphasizeObjectIds.addAll(objectIds);
		float emphasizeObjectCount = 0;
		if(allEmphasizeObjectIds!=null){
			emphasizeObjectIds.retainAll(allEmphasizeObjectIds);
			emphasizeObjectCount = emphasizeObjectIds.size();
		}
		
		emphasizeX = new int[0];
		emphasizeY = new int[0];
			
		if(emphasizeObjectCount>=1){
				// Each side is lowered by the same share of its own span, so the emphasis follows
				// the slope of the edge.
				int emphasizeYLeftUpround = (int) (yDownLeftround-(yDownLeftround-yUpLeftround)*(emphasizeObjectCount/objectCount));
				int emphasizeYRightUpround = (int) (yDownRightround-(yDownRightround-yUpRightround)*(emphasizeObjectCount/objectCount));
				
				// Same x range and insets as the edge itself.
				emphasizeX = new int[]{(int)(width*edgeBoxRatio)+gap,(int)(width*edgeBoxRatio)+gap,width-(int)(width*edgeBoxRatio)-gap,width-(int)(width*edgeBoxRatio)-gap,(int)(width*edgeBoxRatio)+gap};
				emphasizeY = new int[]{emphasizeYLeftUpround,yDownLeftround,yDownRightround,emphasizeYRightUpround,emphasizeYLeftUpround};
		}
	}

	/**
	 * 
	 * This sets the composite of the graphics in order to model the transparency.
	 * 
	 */
	@Override
	protected void setComposite(Graphics2D g2d) {
		// Uses the edge transparency, not the box transparency.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, controller.getCanvasEdgeTransparency()));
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
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
