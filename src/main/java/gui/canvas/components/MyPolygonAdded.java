package gui.canvas.components;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import main.Controller;

/**
 * 
 * This is a class to display a polygon representing one class. This is the variant for added objects only.
 *
 */
public class MyPolygonAdded extends MyPolygon{
	
	private static final long serialVersionUID = -6637696001999495521L;

	/**
	 * 
	 * Constructor
	 * 
	 * @param yUp  			The top y position of the polygon
	 * @param yDown  		The bottom y position of the polygon
	 * @param width  		The width of the polygon
	 * @param objectIds  	List of objects that are contained in this polygon
	 * @param lefttypeID 	The left class ID
	 * @param righttypeID  	The right class ID
	 * @param typeCount  	The total number of classes
	 * @param controller 	The centralized controller that should be used
	 * @param types 	 	Name of the classes
	 */
	public MyPolygonAdded(float yUp,float yDown, int width, ArrayList<Integer> objectIds, int lefttypeID, int righttypeID, int typeCount, Controller controller, ArrayList<String> types){
		super(controller,objectIds);	
		this.types = types;
		this.lefttypeID = lefttypeID;
		rightTypeID = righttypeID;
		TypeCount = typeCount;
		
		float edgeBoxRatio = controller.getEdgeBoxRatio();
		
		// The gap pushes the top down by one pixel so stacked shapes keep a visible seam.
		int yUpround = Math.round(yUp)+gap;
		int yDownround = Math.round(yDown);
		
		// Empty arrays stay when the span is not positive, so nothing is drawn and nothing is hit.
		x = new int[0];
		y = new int[0];

		if(yDownround>yUpround){
			// triangle pointing left from the right border
			x = new int[]{width,width-(int)(width*edgeBoxRatio),width,width};
			// Tip at mid height: width 100, ratio 0.2, top 11, bottom 31 gives points (100,11),
			// (80,21), (100,31).
			y = new int[]{yUpround,Math.round((yUpround+yDownround)/(float)2),yDownround,yUpround};
			
			
			//DEFINITION: EMPHASIZE
			ArrayList<Integer> allEmphasizeObjectIds = controller.getCanvasEmphasizeObjectIDs();
			float objectCount = objectIds.size();
			ArrayList<Integer> emphasizeObjectIds = new ArrayList<Integer>();
			// Works on a copy so retainAll does not change the caller's objectIds.
			emphasizeObjectIds.addAll(objectIds);
			float emphasizeObjectCount = 0;
			// Without an emphasis list the count stays 0 and no emphasis shape is built.
			if(allEmphasizeObjectIds!=null){
				emphasizeObjectIds.retainAll(allEmphasizeObjectIds);
				emphasizeObjectCount = emphasizeObjectIds.size();
			}
			
			emphasizeX = new int[0];
			emphasizeY = new int[0];
				
			if(emphasizeObjectCount>=1){
					// Emphasis rises from the bottom by the emphasized share: top 11, bottom 31, 3
					// of 12 objects gives 31-20*0.25=26.
					int emphasizeYUpround = (int) (yDownround-(yDownround-yUpround)*(emphasizeObjectCount/objectCount));
					
					// At half or more the emphasis top lies at or above the tip, so the tip is
					// included.
					if(emphasizeObjectCount/(objectCount) >= 0.5){
						// emphasized part reaches beyond the tip: draw a pentagon including the tip
						float emphasizeWidth = width-(int)(width*edgeBoxRatio)*((objectCount-emphasizeObjectCount)/(objectCount/2));
						emphasizeX = new int[]{width,(int) emphasizeWidth,width-(int)(width*edgeBoxRatio),width,width};
						emphasizeY = new int[]{emphasizeYUpround,emphasizeYUpround,Math.round((yUpround+yDownround)/(float)2),yDownround,emphasizeYUpround};
						
						
					}else{
						// emphasized part stays below the tip: draw a smaller triangle
						float emphasizeWidth = width-(int)(width*edgeBoxRatio)*(emphasizeObjectCount/(objectCount/2));
						emphasizeX = new int[]{width,(int) emphasizeWidth,width,width};
						emphasizeY = new int[]{emphasizeYUpround,emphasizeYUpround,yDownround,emphasizeYUpround};
					
					}
			}
		}

	}
	
	/**
	 *
	 * This sets the composite of the graphics in order to model the transparency. That is how the controller defines the transparency in the current settings, in particular for the edge box.
	 * 
	 */
	@Override
	protected void setComposite(Graphics2D g2d) {
		// Uses the box transparency from the controller.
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
