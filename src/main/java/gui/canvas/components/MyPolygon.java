package gui.canvas.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;

import gui.canvas.CanvasPanel;

import main.Controller;

import util.ColorFactory;

/**
 * 
 * This is an abstract class representing a polygon on the canvas. It includes all information on the class content and is extended
 * by specific functionalities, e.g. edge box.
 *
 */
public abstract class MyPolygon extends JComponent implements MouseListener{
	
	private static final long serialVersionUID = 1L;
	int[] x;
	int[] y;
	int[] emphasizeX;
	int[] emphasizeY;
	int lefttypeID;
	int rightTypeID;
	ArrayList<String> types;
	int TypeCount;
	boolean isedge = false;
	protected ColorFactory f;
	final Controller controller;
	/**
	 * Pixel offset added to every top y and used to inset the edge from both boxes, so
	 * neighbouring shapes do not touch.
	 */
	static final int gap = 1;
	
	/**
	 * 
	 * Constructor
	 * 
	 * @param controller  	Centralized controller which gives access to all data required
	 * @param objectIds  	List of objects that are contained in this polygon
	 */
	MyPolygon(Controller controller, ArrayList<Integer> objectIds){
		this.controller = controller;
		this.f = controller.getColorFactory();
		addMouseListener(this);
		if(objectIds!=null){
			// The tooltip is only set when an object list is given.
			this.setToolTipText("nr objects"+objectIds.size());
		}
	}
	

	/**
	 * Empty coordinate arrays mean a collapsed shape, which never contains a point.
	 */
	public boolean isIn(int x, int y){
		if(this.x.length!=0){
			Polygon poly = new Polygon(this.x, this.y, this.x.length);
			return (poly.contains(x, y));
		}
		return false;
	}

	/**
	 * 
	 * This sets the composite of the graphics in order to model the transparency.
	 * 
	 * @param g2d			2 dimensional graphics environment
	 */
	protected abstract void setComposite(Graphics2D g2d);

	@Override
	/**
	 * 
	 * This method draws the polygon but also takes the current emphasize mode of the controller into account.
	 * 
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		
		if(x.length!=0){
			Polygon poly = new Polygon(x, y, this.x.length);	
			// lefttypeID indexes types; that name is mapped through the selected class's data
			// indices to the index that picks the color.
			Color color = f.getColor(controller.getDataStorage().getDataIndices().get(controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId())).get(types.get(lefttypeID)),  TypeCount-1);		
			
			// For edges in edge color mode 2 the fill is a horizontal gradient from the left
			// type's color to the right type's, running from x 0 to the polygon's bounding width.
			if(isedge&&controller.getEdgeColor()==CanvasPanel.EDGECOLORBOTH){
				Color s1 = f.getColor(controller.getDataStorage().getDataIndices().get(controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId())).get(types.get(lefttypeID)),  TypeCount-1);
				Color e = f.getColor(controller.getDataStorage().getDataIndices().get(controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId())).get(types.get(rightTypeID)),  TypeCount-1);	
 
				int startX = 0;
				int startY = 0;
				int endX = (int)poly.getBounds().getWidth();
				int endY = 0;
				GradientPaint gradient = new GradientPaint(startX, startY, s1, endX, endY, e, false);
				g2d.setPaint(gradient);
				
			}else{
				g2d.setColor(color);
			}	
			
			// Subclass transparency is applied first; an emphasized type (mode 0) or transition
			// (mode 3) then overrides it with full opacity.
			setComposite(g2d);
			if(controller.getCanvasEmphasizeTypeID()==lefttypeID&&controller.getCanvasEmphasizeMode()==CanvasPanel.GROUP){
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			}else if(controller.isEmphasizedTransition(lefttypeID, rightTypeID)&&controller.getCanvasEmphasizeMode()==CanvasPanel.TRANSITION){
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			}
			
			g2d.fillPolygon(poly);
			
			// The emphasis shape is filled opaque over the base fill; subclasses always set it
			// whenever the main shape is non-empty.
			if(controller.getCanvasEmphasizeMode()==CanvasPanel.OBJECTS){
				Polygon polyEmphasize = new Polygon(emphasizeX, emphasizeY, emphasizeX.length);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				g2d.fill(polyEmphasize);
			}
		}
		
	}
	/**
	 * Returns the type that gives the fill color.
	 */
	public int getTypeID(){
		return lefttypeID;
	}

}
