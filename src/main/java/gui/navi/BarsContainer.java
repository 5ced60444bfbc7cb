/*
 * Paints the navigation strip as a stacked bar chart, with one stack per time ID of the filtered
 * data storage and each stack holding the occurrence counts of its groups. updateData rebuilds the
 * stacks, the colors and the maximum total. paintComponent then renders the chart, marks the
 * selected time moments and hands the stack rectangles to the mouse listener for hit testing.
 * Until updateData has run, only the background is painted.
 */
package gui.navi;

import data.DataStorage;

import gui.transitionmatrix.tools.MathTools;
import gui.transitionmatrix.tools.Renderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

import main.Controller;

public class BarsContainer extends JPanel {

	private static final long serialVersionUID = 1031928841937588444L;
	private final Controller controller;
	private ArrayList<double[]> stacks = null;
	private Vector<Rectangle2D> stackRects = null;
	private int maxIndividuals;
	private Color[] colors;
	private final NaviPanelMouseListener ml;
	private boolean[] selected;

	public BarsContainer(Controller c) {
		this.controller = c;
		this.setBackground(controller.getBackgroundColor());
		ml = new NaviPanelMouseListener(controller, this);
		this.setPreferredSize(new Dimension(100, 100));
		this.addMouseListener(ml);
		this.addMouseMotionListener(ml);
	}

	/**
	 * Our first model is a list of double arrays. For each time slot, there is
	 * one array containing a value for every group respecting the
	 * amount of individuals in the group.
	 * 
	 * @return the ArrayList<double[]> Object which serves as model for the stack
	 *         representation
	 */
	private ArrayList<double[]> createStacks() {

		DataStorage data = controller.getDataStorage().getFilteredDataStorage();
		ArrayList<double[]> res = new ArrayList<double[]>();
		for (int i = 0; i < data.getSizeTimeIDs(); i++) {
			ArrayList<Integer[]> a = data.getFilteredGroupOccurrencesAtTime(data.getTimeID(i));
			double[] d = new double[a.size()];
			for (int j = 0; j < a.size(); j++) {
				d[j] = a.get(j)[1];
			}
			res.add(d);
		}
		return res;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (stacks != null) {

			int s = stacks.size();
			// Stacks get 4 pixels each once they outnumber half the visible width: 200 stacks in a
			// 300-pixel view give a width of 800, while 100 stacks just fill the 300 pixels.
			int w = s > (this.getVisibleRect().width) / 2 ? (s) * 4 : this.getVisibleRect().width;

			createSelectedArray();
			stackRects = Renderer.renderStackBarChartByArrayListOfIntegerArrays(
					new Rectangle2D.Double(0, 0, w, this.getVisibleRect().height), stacks, 0,
					maxIndividuals, 0, colors, (Graphics2D) g, selected);
			// The listener maps clicks to stack indices through these rectangles, so they are
			// refreshed on every paint.
			ml.setRectangles(stackRects);
			setPreferredSize(new Dimension(w, this.getVisibleRect().height));
			this.revalidate();
		}
	}

	public void updateData() {
		stacks = createStacks();
		colors = controller.getColorFactory().getColors();
		computeMaximumIndividuals();
		repaint();
	}

	private void createSelectedArray() {
		selected = new boolean[stacks.size()];
		for (int i = 0; i < stacks.size(); i++) {
			selected[i] = false;
		}
		for (BarSelection b : controller.getVo().getSelectedTimeMomentBars()) {
			selected[b.getIndex()] = true;
		}
	}

	private void computeMaximumIndividuals() {
		// Starting at -1 leaves the maximum at -1 when there are no stacks. Otherwise it becomes
		// the largest stack total, truncated to int, and serves as the chart's upper value.
		maxIndividuals = -1;
		for (double d[] : stacks) {
			maxIndividuals = Math.max((int) MathTools.getSum(d), maxIndividuals);
		}
	}

	public void updateView() {
		repaint();
	}

	public Vector<Rectangle2D> getStackRects() {
		return stackRects;
	}
}
