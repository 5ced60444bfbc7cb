/*
 * Draws one row per threshold key in ascending order and one column per time ID of the given
 * model, with a cell gray where that row's list holds the time ID and white otherwise. A mouse
 * press picks a row and stores it in selectedBorderID, which the owning frame reads to decide
 * which list its menu actions use. The left margin shows each row's list size on a shade that
 * darkens as the list grows.
 */
package gui.linearview;

import gui.transitionmatrix.tools.RectangleSplittingTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPanel;

import main.Controller;

import model.DataModel;

public class LinearViewPaneForTimeSelection extends JPanel implements MouseListener {
	private static final long serialVersionUID = 2371233845293440300L;
	Controller controller;
	ArrayList<Integer> filteredObjects;
	ArrayList<Long> selectedTimeIDs;
	ArrayList<Long> allTimeIDs;
	String selectedclass;
	ArrayList<String> tn;
	Rectangle2D.Double[][] rects;
	DataModel dm;
	int typeindex;
	TreeMap<Double, ArrayList<Long>> itps;
	/**
	 * -1 means no row is selected. The field is package-visible, so the frame reads it directly.
	 */
	int selectedBorderID=-1;

	public LinearViewPaneForTimeSelection(Controller c, DataModel dm, TreeMap<Double, ArrayList<Long>> itps) {
		this.itps = itps;
		controller =c;
		this.dm = dm;
		allTimeIDs=dm.getTimeIDs(true);
		addMouseListener(this);
	}

	public void paint(Graphics g){
		super.paint(g);

		Graphics2D g2d = (Graphics2D) g;
		int left=40;
		int top =15;
		// With no timeline strip, the grid fills everything below the 15-pixel top margin.
		int timelineheight = 0;
		int height= getHeight()-top -2-timelineheight;
		int width= getWidth()-left-2;
		Rectangle2D.Double displayRectangle = new Rectangle2D.Double(left,top,width,height);
		rects = RectangleSplittingTools.getRectangleMatrix(displayRectangle,allTimeIDs.size(),itps.keySet().size(),0);
		int i=0;
		int maxsize =0;
		for (Double d: itps.keySet()){
			maxsize = Math.max(maxsize, itps.get(d).size());
		}
		for (Double d: itps.keySet()){
			for (int j=0; j<allTimeIDs.size();j++){
				if (j==0){
					Rectangle2D rd = new Rectangle2D.Double(0,(int)rects[0][i].getMinY(),left,(int)rects[0][i].getHeight());
					// Shade v = 1 - size/maxsize, so the longest list is black and an empty one
					// white; with maxsize 8, a list of 2 gives v=0.75, a light gray.
					float v = 1-(float)(itps.get(d).size())/maxsize;
					Color color = new Color(v,v,v);
					g2d.setColor(color);					
					g2d.fill(rd);
					g2d.setColor(Color.white);
					// The count is drawn in white one pixel up and right of the black copy, so it
					// stays readable on both dark and light shades.
					g2d.drawString(String.valueOf(itps.get(d).size()), 1, (int)rects[0][i].getMaxY()-1);
					g2d.setColor(Color.black);
					g2d.drawString(String.valueOf(itps.get(d).size()), 0, (int)rects[0][i].getMaxY());
				}
				if (itps.get(d).contains(allTimeIDs.get(j))){
					g2d.setColor(Color.gray);
				} else {
					g2d.setColor(Color.white);
				}
				g2d.fill(rects[j][i]);
			}
			i++;
		}
		// Two red lines across the full width mark the top and bottom edges of the selected row.
		if (selectedBorderID>=0){
			g2d.setColor(Color.red);
			g2d.drawLine(0, (int)rects[0][selectedBorderID].getMinY(), getWidth(), (int)rects[0][selectedBorderID].getMinY());
			g2d.drawLine(0, (int)rects[0][selectedBorderID].getMaxY(), getWidth(), (int)rects[0][selectedBorderID].getMaxY());
		}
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
		// A press outside every row sets -1, which clears the selection.
		selectedBorderID=getSelectedBorderIDFromClick(e);
		repaint();
		System.out.println(" Mouse pressed "+selectedBorderID);
	}
	
	private int getSelectedBorderIDFromClick(MouseEvent e) {
		// Only the y coordinate is tested, against the first column's cells, so rects must already
		// have been set by paint. Adjacent rows share an edge, and a press on that edge picks the
		// upper row.
		for (int j=0; j<rects[0].length;j++){
			if (rects[0][j].getMinY()<=e.getPoint().getY()&&rects[0][j].getMaxY()>=e.getPoint().getY()){
				return j;
			}
		}
		return -1;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	public int getSelectedRowID(){
		return selectedBorderID;
	}
}
