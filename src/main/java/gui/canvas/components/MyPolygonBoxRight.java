package gui.canvas.components;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import main.Controller;

/**
 * 
 * This is a class representing the right box of an edge box.
 *
 */
public class MyPolygonBoxRight extends MyPolygon{

	private static final long serialVersionUID = -6637696001844495521L;

	/**
	 * 
	 * Constructor
	 * 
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
	public MyPolygonBoxRight(float yUpRight, float yDownRight , int width, ArrayList<Integer> objectIds, int typeID, int rid, int typeCount, Controller controller, ArrayList<String> types) {
		super(controller,objectIds);
		
		this.types = types;
		this.lefttypeID = typeID;
		rightTypeID = rid;
		TypeCount = typeCount;
		
		float edgeBoxRatio = controller.getEdgeBoxRatio();
		
		// The gap lowers the top by one pixel so stacked boxes keep a seam.
		int yUpRightround = Math.round(yUpRight)+gap;
		int yDownRightround = Math.round(yDownRight);
		
		x = new int[0];
		y = new int[0];
		
		// A non-positive span leaves both arrays empty, so the box is neither drawn nor hit.
		if(yDownRightround>yUpRightround){
			// Rectangle from width minus the truncated box width to width: width 100, ratio 0.25
			// gives 75 to 100.
			x = new int[]{width-(int)(width*edgeBoxRatio),width-(int)(width*edgeBoxRatio),width,width,width-(int)(width*edgeBoxRatio)};
			y = new int[]{yUpRightround,yDownRightround,yDownRightround,yUpRightround,yUpRightround};
			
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
					// Emphasis fills the bottom share of the box: top 11, bottom 31, 3 of 12
					// objects gives 26.
					int emphasizeYUpround = (int) (yDownRightround-(yDownRightround-yUpRightround)*(emphasizeObjectCount/objectCount));
					
					// Same x range as the box; only the top is lowered.
					emphasizeX = new int[]{width-(int)(width*edgeBoxRatio),width-(int)(width*edgeBoxRatio),width,width,width-(int)(width*edgeBoxRatio)};
					emphasizeY = new int[]{emphasizeYUpround,yDownRightround,yDownRightround,emphasizeYUpround,emphasizeYUpround};
			}
		}
	}

	@Override
	protected void setComposite(Graphics2D g2d) {
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, controller.getCanvasBoxTransparency()));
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
