/*
 * Plots how many interesting time points are found for each threshold of a range, using a
 * transition-matrix search, and lets the user push the points of one threshold into the main view.
 * The constructor runs the search once per threshold through
 * FindInterestingTPBasedOnTransitionMatrix, which yields a threshold-to-time-ids map. It turns
 * each threshold's count into one chart value and builds sparse axis labels. A button then maps
 * the chart's selected line back to its threshold and selects those time steps through the
 * Controller. The button reads itps, fip and lo, so it works on the results of the last search.
 */
package gui.linechart;

import quariRix.FindInterestingTPBasedOnTransitionMatrix;

import gui.linearview.LinearViewFrameForTimeSelection;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;

import main.Controller;

import model.DataModel;

/**
 * Line chart for distributions of interesting time points, based on transition matrix.
 */
public class TimePointDistributionFrameBasedOnTransitionMatrix extends JFrame {

	/**
	 * Maps each threshold to the time ids found for it; because it is a TreeMap, iteration runs in
	 * ascending threshold order.
	 */
	TreeMap<Double, ArrayList<Long>> itps;

	/**
	 * Receives the chart pane; the button asks it which x position (threshold column) the user has
	 * selected.
	 */
	LineChartObserver lo = new LineChartObserver(false, false, true, true);

	FindInterestingTPBasedOnTransitionMatrix fip = null;

	/**
	 * Holds the constructor argument in a field so the anonymous button listener can read it.
	 */
	boolean manytransitions1 = true;

	private static final long serialVersionUID = -5943524758646738595L;

	public TimePointDistributionFrameBasedOnTransitionMatrix(final DataModel dm, String classstr, ArrayList<Long> timeids,
			final Controller c, final double startborder, final double borderstep, final int numberofsteps,
			boolean successivetimepoints, boolean usesumoftransitions, boolean manytransitions, final boolean allclasses,
			double border2, final double border2step, final int numberofborder2steps) {
		this.manytransitions1 = manytransitions;

		int min = 0;
		int max = 0;
		this.setTitle(c.getMainWindow().getTitle() + " Select interesting time points based on transition matrix");

		this.setPreferredSize(new Dimension(500, 500));

		if (c != null)
			c.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		int s;
		double border2n = border2;

		fip = new FindInterestingTPBasedOnTransitionMatrix(dm, classstr, c);
		itps = fip.getInterestingTimePointsForAllBorders(startborder, borderstep, numberofsteps, successivetimepoints, usesumoftransitions,
				manytransitions, allclasses, timeids, false);
		int itpssize = itps.size();

		int j = 0;
		// Only row j, which stays 0, is filled below, so every other row keeps null entries.
		Number[][] values = new Number[numberofborder2steps + 1][itpssize];

		fip = new FindInterestingTPBasedOnTransitionMatrix(dm, classstr, c);
		itps = fip.getInterestingTimePointsForAllBorders(startborder, borderstep, numberofsteps, successivetimepoints, usesumoftransitions,
				manytransitions, allclasses, timeids, false);

		// With no thresholds the constructor stops here, before the frame is laid out or shown.
		if (itps.isEmpty()) {
			System.err.println(" empty itps!!!");
			return;
		}

		itpssize = Math.max(itpssize, itps.keySet().size());
		// min stays 0, and max becomes the larger count of the lowest and highest threshold; both
		// are passed to the chart as its value range.
		max = Math.max(max, itps.firstEntry().getValue().size());
		max = Math.max(max, itps.lastEntry().getValue().size());

		border2n += border2step;
		int ii = 0;
		// Columns follow ascending threshold order, so column ii is the ii-th smallest threshold;
		// the button relies on this same order.
		for (Double d : itps.keySet()) {
			s = itps.get(d).size();
			values[j][ii] = s;
			ii++;
		}

		int li = 0;
		int i = 0;
		int liborder = 10;
		// Only every liborder-th threshold gets a label; for example, 45 thresholds give liborder
		// 3 and labels on columns 0, 3, 6 and so on. Below 15 thresholds liborder is 0, li never
		// returns to 0, and only the first column is labelled.
		liborder = itpssize / 15;
		String[] legend = new String[itpssize];
		// The cast drops the fraction, so a start border of 2.7 labels the first column 2.0, and
		// later labels step up from there by borderstep.
		double b = (int) startborder;
		for (int k = 0; k < itpssize; k++) {
			if (li == 0)
				legend[i] = String.valueOf(b);
			else
				legend[i] = "";
			i++;

			b += borderstep;
			li++;
			if (li == liborder)
				li = 0;
		}

		LinearViewFrameForTimeSelection f = new LinearViewFrameForTimeSelection(c, dm, itps, true);
		f.pack();

		LineChartPane contentPane = new LineChartPane(null, "Interesting time points (nr points vs threshold", values, legend,
				min, max, 10);

		if (c != null)
			c.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		this.setLayout(new BorderLayout());
		// Display, what happens if close
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// add the content to the frame
		this.add(contentPane, BorderLayout.CENTER);
		// Mark the contentPane as opaque
		contentPane.setOpaque(true);

		lo.add(contentPane);

		JButton mi = new JButton("show marked interesting time points");

		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A negative index means no line is selected, and then the button does nothing.
				int lineselected = lo.getSelectedLineX();
				ArrayList<Double> sorted = new ArrayList<Double>(itps.keySet());
				Collections.sort(sorted);
				Double ii = lineselected >= 0 ? sorted.get(lineselected) : null;
				if (ii != null) {
					ArrayList<Integer> tmms = new ArrayList<Integer>();

					for (Long l : itps.get(ii)) {
						// Time ids with no time step in the data storage come back null and are
						// skipped.
						Integer lid = c.getDataStorage().getTimeStep(l);
						if (lid != null)
							tmms.add(lid);
					}

					// Object emphasis is applied only when the search ran with manytransitions
					// off, and only if fip recorded objects for this threshold.
					if (!manytransitions1) {
						ArrayList<Integer> canvasEmphasizeObjectIDs = new ArrayList<Integer>();
						if (fip.getInterestingObjectsforBorder().containsKey(ii)) {
							canvasEmphasizeObjectIDs.addAll(fip.getInterestingObjectsforBorder().get(ii));
							c.setCanvasEmphasizeObjectIDs(canvasEmphasizeObjectIDs);
						}
					}
					// Selection comes first, then the canvas, navigation and view are redrawn to
					// show it.
					c.selectTimeMoments(tmms, false);
					c.getMainWindow().updateCanvasAndNavi();
					c.getMainWindow().updateView();
				}
			}
		});

		this.add(mi, BorderLayout.SOUTH);

		this.setSize(500, 600);

		this.setVisible(true);
		this.pack();
	}

}
