/*
 * Draws a grid with one row per object ID and one column per time ID, filling each cell with the
 * color of that object's value for the selected class at that time. Below the grid it draws a
 * strip with one mark per time ID of the whole data model, joined by a line to each shown column.
 * The object and time lists come from the constructor, the setters or updatedataandview. A popup
 * menu switches the columns between the moments selected in the main window's bars and all time
 * IDs.
 */
package gui.linearview;

import gui.navi.BarSelection;
import gui.transitionmatrix.tools.RectangleSplittingTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class LinearViewPane extends JPanel implements MouseListener {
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
	JPopupMenu p = new JPopupMenu();
	/**
	 * When true, selectTimePoints takes columns from the selected time-moment bars; when false, it
	 * uses all time IDs. The popup item flips it.
	 */
	private boolean useselectedtimepoints=true;

	public LinearViewPane(Controller c, ArrayList<Integer> filteredObjects, ArrayList<Long> selectedTimeIDs) {
		controller =c;
		dm = c.getDataStorage().getDataModel();
		this.filteredObjects = filteredObjects;
		this.selectedTimeIDs = selectedTimeIDs;
		// An absent or empty selection falls back to every time ID of the filtered data model, so
		// the view then shows all time IDs instead of nothing.
		if (this.selectedTimeIDs==null||selectedTimeIDs.isEmpty()){
			this.selectedTimeIDs = c.getDataStorage().getFilteredDataStorage().getDataModel().getTimeIDs(true);
		}
		// The timeline strip is built from the unfiltered model's time IDs, captured once here.
		this.allTimeIDs = c.getDataStorage().getDataModel().getTimeIDs(true);
		if (this.filteredObjects==null||filteredObjects.isEmpty()){
			this.filteredObjects = c.getDataStorage().getFilteredDataStorage().getDataModel().getObjectIDs(true);
		}
		// The selected class ID doubles as the index into each DataEntry's type values in paint.
		typeindex = controller.getVo().getSelectedClassId();
		selectedclass = controller.getDataStorage().getClassNames().get(controller.getVo().getSelectedClassId());
		tn = controller.getDataStorage().getTypeNames(selectedclass);
		addMouseListener(this);
		setpopupmenu();
		setComponentPopupMenu(p);
	}
	
	private void setpopupmenu() {
		JMenuItem mi = new JMenuItem(" switch all/selected time points");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useselectedtimepoints = !useselectedtimepoints;
				selectTimePoints();
				repaint();
			}
		});
		p.add(mi);
	}

	public void paint(Graphics g){
		super.paint(g);

		Graphics2D g2d = (Graphics2D) g;
		DataModel filteddm = controller.getDataStorage().getFilteredDataStorage().getDataModel();
		int left=40;
		int top =15;
		int timelineheight = 30;
		int height= getHeight()-top -2-timelineheight;
		int width= getWidth()-left-2;
		Rectangle2D.Double displayRectangle = new Rectangle2D.Double(left,top,width,height);
		// rects is indexed [time column][object row], split with no gap from the area left of the
		// 40-pixel label margin and above the 30-pixel timeline.
		rects = RectangleSplittingTools.getRectangleMatrix(displayRectangle,selectedTimeIDs.size(),filteredObjects.size(),0);
		if (rects.length==0) return;
		for (int i=0; i<filteredObjects.size();i++){
			g2d.setColor(Color.black);
			// The object ID is written in the left margin at the bottom edge of its row.
			g2d.drawString(String.valueOf(filteredObjects.get(i)), 0, (int)rects[0][i].getMaxY());
			for (int j=0; j<selectedTimeIDs.size();j++){
				if (i==0){
					g2d.setColor(Color.black);
					// Time labels are written only while drawing the first row, so each column is
					// labelled once, on the baseline y=15.
					g2d.drawString(controller.getDataStorage().getTimeLabel(selectedTimeIDs.get(j)), (int)rects[j][0].getMinX(),top);
				}
				// Cells are read from dm, the full model captured in the constructor; a missing
				// entry or a null value leaves the cell unfilled.
				DataEntry de =dm.get(selectedTimeIDs.get(j), filteredObjects.get(i));
				if (de!=null){
					String value = de.getTypes().get(typeindex);
					if (value!=null){
						Hashtable<String, Integer> ht = controller.getDataStorage().getDataIndices().get(selectedclass);
						// The value's index in the class's value table picks the color, scaled
						// over the number of type names.
						Color initialColor = controller.getColorFactory().getColor(ht.get(value),tn.size());
						g2d.setColor(initialColor);
						g2d.fill(rects[j][i]);
					}
				}
			}
		}

		// The 30-pixel timeline is split into one column per time ID and l=5 rows; only the last
		// row is filled, so each mark is about 6 pixels high at the bottom.
		Rectangle2D.Double timelinerectangle= new Rectangle2D.Double(left,getHeight()-timelineheight,width,timelineheight);
		int l = 5;
		Rectangle2D.Double[][]  fulltimerects= RectangleSplittingTools.getRectangleMatrix(timelinerectangle,allTimeIDs.size(),l,0);

		if (rects.length==0) return;
		if (rects[0].length==0) return;
		if (fulltimerects.length==0) return;
		// Lines and marks are skipped unless the splitter produced exactly one column per time ID.
		if (fulltimerects.length!=allTimeIDs.size()) return;

		// connect each shown time column to its position on the full timeline
		for (int i=0; i<rects.length;i++){
			// Linear search for this column's time ID in allTimeIDs; an ID not found there gets no
			// connecting line.
			Long index = selectedTimeIDs.get(i);
			Rectangle2D.Double sr =null;
			for (int j=0; j<allTimeIDs.size();j++){
				if (index.longValue()==allTimeIDs.get(j).longValue()){
					if (j<fulltimerects.length&&fulltimerects[j].length>l-1&& l-1>=0) sr=fulltimerects[j][l-1];
					break;
				}
			}
			if (sr!=null){
				// The line runs from the bottom centre of the last object row in this column to
				// the top centre of the matching timeline mark.
				double x1 = rects[i][rects[0].length-1].getCenterX();
				double x2 = sr.getCenterX();
				double y1 = rects[i][rects[0].length-1].getMaxY();
				double y2 = sr.getMinY();
				Line2D.Double line = new Line2D.Double(x1,y1,x2,y2);
				g2d.setColor(Color.black);
				g2d.draw(line);
			}
		}
		for (int i=0; i<fulltimerects.length;i++){
			// Marks are filled in whichever color was set last.
			g2d.fill(fulltimerects[i][l-1]);
		}
	}

	private int getIndex(String value) {
		return tn.indexOf(value);
	}

	public void setFilteredObjects(ArrayList<Integer> filOID) {
		this.filteredObjects= filOID;
		this.repaint();
	}

	public void setSelectedTime(ArrayList<Long> tids) {
		this.selectedTimeIDs= tids;
		this.repaint();
	}

	public void updatedataandview() {
		// With no emphasized objects, this falls back to all object IDs of the unfiltered model,
		// unlike the constructor, which uses the filtered model.
		ArrayList<Integer> ids = controller.getVo().getCanvasEmphasizeObjectIDs();
		if (ids==null||ids.isEmpty()){
			ids = controller.getDataStorage().getDataModel().getObjectIDs(true);
		}
		this.filteredObjects= ids;
		selectTimePoints();
		this.repaint();
	}

	
	/**
	 * Each selected bar index is mapped to a time ID, and indices with no time ID are skipped.
	 * Callers repaint afterwards.
	 */
	private void selectTimePoints() {
		ArrayList<Long> seltps = new ArrayList<Long>();
		if (useselectedtimepoints){
			for (BarSelection b: controller.getVo().getSelectedTimeMomentBars()){
				Long tid = controller.getDataStorage().getTimeID(b.getIndex());
				if (tid !=null){
					seltps.add(tid);
				}
			}
		} else {
			seltps = controller.getDataStorage().getDataModel().getTimeIDs(true);
		}
		selectedTimeIDs = seltps;
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
		// Any click, with any button, opens the popup at the click point.
		p.show(this, arg0.getX(), arg0.getY());
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}
}
