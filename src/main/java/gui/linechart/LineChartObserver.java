/*
 * Keeps the selection in step across several LineChartPane instances. add registers each pane and
 * makes this object its mouse listener. A click on any pane finds the plotted sample nearest the
 * pointer and marks that same sample index on every registered pane. The search reads the pixel
 * coordinates a pane stored during its last paint. The chosen index is kept in selectedX, with -1
 * meaning no selection.
 */
package gui.linechart;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * holds linecharts in order to change all simultaneously
 *
 */
public class LineChartObserver implements MouseListener{
	private final LinkedList<LineChartPane> charts;
	/**
	 * Largest sample count per line among the added panes, taken from getNoValues.
	 */
	private int numberofelements = 0;
	private int selectedX = -1;
	/**
	 * Index of the line whose point lies nearest the click in straight-line distance; -1 when
	 * none.
	 */
	private int selectedLine = -1;
	private boolean showYline = false;
	private boolean showXline = false;
	private boolean showValue = true;
	private boolean showPoint = true;

	/**
	 * These four flags are passed unchanged to drawMark on every pane at each click.
	 */
	public LineChartObserver(boolean showxline, boolean showyline, boolean showpoint,boolean showvalue) {
		charts = new LinkedList<LineChartPane>();
		showXline = showxline;
		showYline = showyline;
		showPoint = showpoint;
		showValue = showvalue;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		//get linechartpanel which was clicked
		selectedLine = -1;
		LineChartPane source = (LineChartPane) e.getSource();
		Point p = e.getPoint();
		double minX = Double.MAX_VALUE;
		int minposX = -1;
		double minY = Double.MAX_VALUE;
		int minposY = -1;

		// search the corresponding point
		double minL = Double.MAX_VALUE;
		// Keys are read as 0 to size-1, one per drawn line.
		HashMap<Integer, Point2D[]> list = source.getList_line_coordinates();

		for (int i = 0; i < list.size(); i++) {

			Point2D pp[] = list.get(i);
			if(pp == null){
				System.err.println("null point");
				continue;
			}

			// minposX keeps the sample index of the point horizontally closest to the click. For
			// example, points at x=40 and x=60 with a click at x=52 give distances 12 and 8, so
			// minposX=1. minposY keeps the line index of the vertically closest point.
			for (int j = 0; j < pp.length; j++) {
				Point2D ppx = pp[j];
				if(ppx ==null){
					continue;
				}
				// search closest value on x band
				double distX =Math.abs( p.x - ppx.getX() );
				if(minX > distX){
					minX = distX;
					minposX = j;
				}

				// search closest value on y band
				double distY =Math.abs( p.y - ppx.getY() );
				if(minY > distY){
					minY = distY;
					minposY = i;
				}

				double dist = ppx.distance(p);
				if(dist < minL){
					minL = dist;
					selectedLine = i;
				}
			}
		}

		// no line selected if left side searched
		if(p.x < source.getLeftMargin()){
			// A click in the axis area left of the plot, or below it, clears the selection.
			minposX = -1;
			selectedLine = -1;
		}

		// no line selected if bottom side searched
		if(p.y >source.getBottomMargin()){
			minposY= -1;
			selectedLine = -1;
		}

		// If either search found nothing, every pane drops its mark.
		if(minposY== -1 ||minposX== -1){
			// no element selected
			for (int i = 0; i < charts.size(); i++) {
				charts.get(i).hideSelectorLine();
				selectedX = -1;
				selectedLine = -1;
				charts.get(i).repaint();
			}
		}else{
			// The same sample index and line are marked on all panes, so linked charts show the
			// same position.
			for (int i = 0; i < charts.size(); i++) {

				// mark the selected position in every chart

				charts.get(i).drawMark(minposX, selectedLine,showXline,showYline,showPoint,showValue, Color.gray);
				charts.get(i).repaint();
				selectedX = minposX;
			}
		}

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

	/**
	 * Registering also hooks this observer into the pane's mouse events; a pane added twice would
	 * get two listeners.
	 */
	public void add(LineChartPane linechart) {
		charts.add(linechart);
		if (this.numberofelements < linechart.getNoValues()) {
			this.numberofelements = linechart.getNoValues();

		}
		linechart.addMouseListener(this);

	}



	public boolean isLineXSelected() {
		if (selectedX != -1) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the sample index marked by the last click, or -1.
	 */
	public int getSelectedLineX() {
		return selectedX;
	}
}
