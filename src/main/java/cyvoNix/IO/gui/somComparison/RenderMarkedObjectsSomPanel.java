/*
 * Draws a small heat map of one SOM grid in one of two modes chosen by the render field. In the
 * first, cells are filled by how many objects they hold; in the second, by how many of a given
 * list of marked objects have that cell as winner neuron. renderUnmarked and renderMarked set the
 * mode and request a repaint. paintComponent then dispatches to the private drawing method, which
 * fills one s-pixel square per matching cell at the position from cellIdToPos.
 */
package cyvoNix.IO.gui.somComparison;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.SomData;
import cyvoNix.som.Som;
import cyvoNix.util.StaticGreenYellowRedColormap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

public class RenderMarkedObjectsSomPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	SomData sd;
	Graphics g;
	Som som;
	/**
	 * Square side in pixels. wid and hei are derived from it in the constructor, so calling
	 * setSize later does not change them.
	 */
	int s = 10;
	public int wid = 1;
	public int hei = 1;
	
	/**
	 * 0 draws nothing, 1 draws object counts per cell, 2 draws counts of marked objects.
	 */
	int render = 0;
	ArrayList<Integer> ids;
	
	public RenderMarkedObjectsSomPanel(SomData sd, FV2Data fvd) {
		this.sd = sd;
		this.som = sd.som;
		wid = (som.xdim-1)*s;
		hei = (som.ydim-1)*s;
	}
	
	public void setSize(int sizeOfASquare){
		s = sizeOfASquare;
	}
	
	private void renderUnmarked_p(){
		int max = sd.maxObjectsPerCell;
		for(int i = 0; i<som.xdim*som.ydim; i++){
			if(sd.CellsObjectIds.containsKey(i)){
				// Example: max 8 and a cell with 2 objects gives 0.25, inverted to 0.75, so fuller
				// cells pass lower values to the colormap.
				float v = (float) sd.CellsObjectIds.get(i).size() / max;
				v = (float) 1.0 - v;
				Color c = StaticGreenYellowRedColormap.getColor(v, (float) 0.5);
				g.setColor(c);
				Point2D point = cellIdToPos(i);
				g.fillRect((int) point.getX(), (int) point.getY(), s, s);
			}
		}
	}
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		this.g = g;
		if(render == 1)
			renderUnmarked_p();
		if(render == 2)
			renderMarked_p();	
		getWidth();
	}
	
	public void renderUnmarked(){
		render = 1;
		repaint();
	}
	
	public void renderMarked(ArrayList<Integer> ids){
		this.ids = ids;
		// Only a non-null list switches to marked mode and repaints.
		if(ids != null){
			render = 2;
			repaint();
		}
	}
	
	private void renderMarked_p(){
		// Maps a cell id to the number of marked objects whose winner neuron it is.
		HashMap<Integer, Integer> toPaint = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> o =  sd.winnerNeuronsOfObjects;
		for(int i = 0; i<ids.size(); i++){
			int id = ids.get(i); //object id
			if(o.containsKey(id)){
				int v = 0;
				int cell = o.get(id); //neuron cell id for object id
				if(toPaint.containsKey(cell))
					v = toPaint.get(cell);
				v++;
				toPaint.put(cell, v);
			}else{
				System.out.println("id nicht da: "+id);
			}
		}
		
		
		
		//shade each cell by its share of the marked objects
		for(int i = 0; i<som.xdim*som.ydim; i++){
			if(toPaint.containsKey(i)){
				// Example: with 4 marked ids, 3 of them in this cell, 3/4 = 0.75 is inverted to
				// 0.25.
				float v = (float) toPaint.get(i) / ids.size(); 
				v = (float) 1.0 - v;
				Color c = StaticGreenYellowRedColormap.getColor(v, (float) 0.5);
				g.setColor(c);
				Point2D point = cellIdToPos(i);
				g.fillRect((int) point.getX(), (int) point.getY(), s, s);
			}
		}

	}

	private Point2D cellIdToPos(int cell){
		// Row-major layout: with xdim 5 and s 10, cell 7 is column 2, row 1, drawn at (21, 11).
		// The +1 shifts squares past the one-pixel line border set by SomComparisonPanel.
		int y = cell / som.xdim; 
		int x = cell - (y*som.xdim) ;
		y = (y * s)+1;
		x = (x * s)+1;
		Point2D pos = new Point2D.Double(x,y);
		return pos;
	}
}
