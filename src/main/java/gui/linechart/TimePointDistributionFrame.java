/*
 * Shows a window plotting how many interesting time points were found at each threshold, one
 * sample per key of itps in ascending order. A LineChartObserver on the single chart records the
 * sample the user clicks. The button under the chart maps that index back to its threshold key,
 * converts the stored time-point ids into time steps and tells the Controller to select them. When
 * manytransitions is false, it also highlights the objects fip lists for that threshold.
 */
package gui.linechart;

import quariRix.IFindInterestingTP;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;

import main.Controller;

public class TimePointDistributionFrame extends JFrame{

	private final TreeMap<Double, ArrayList<Long>> itps;
	/**
	 * No guide lines; the dot and value label are shown at the clicked sample.
	 */
	private final LineChartObserver lo = new LineChartObserver(false, false,true,true);
	private IFindInterestingTP fip = null;
	private boolean manytransitions = true;

	private static final long serialVersionUID = -5943524758646738595L;
	public TimePointDistributionFrame(final Controller c,final double startborder,
			final double borderstep,final boolean manytransitions,IFindInterestingTP fip, TreeMap<Double, ArrayList<Long>> itps){
		this.manytransitions = manytransitions;
		this.fip = fip;
		this.itps = itps;
		this.setTitle(c.getMainWindow().getTitle() + " Select interesting time points");
		this.setPreferredSize(new Dimension(500,500));

		// build the legend labels
		final String [] legend = new String [this.itps.keySet().size()];
		int li = 0;
		int i = 0;
		double b = (int)startborder;
		// Only every liborder-th key gets a label. With 30 keys liborder is 2, so every other key
		// is labelled. With fewer than 15 keys liborder is 0, li never resets, and only the first
		// and last keys get labels. The labels count up from startborder, cut to a whole number,
		// in steps of borderstep, with no reference to the key values themselves.
		int liborder = this.itps.keySet().size()/15;
		for(Double d : this.itps.keySet()){

			if (li != 0 && li != this.itps.keySet().size() - 1) {
				legend[i] = "";
			}else{
				legend[i] = String.valueOf(b);
			}
			b = b + borderstep;
			i++;
			li++;
			if(li == liborder){
				li = 0;
			}
		}

		int min = 0;
		// The y range runs from 0 to the larger count at the lowest and highest thresholds.
		int max = this.itps.firstEntry().getValue().size();
		if(this.itps.lastEntry().getValue().size() > max){
			max = this.itps.lastEntry().getValue().size();
		}
		final Number[][] values = new Number[1][this.itps.keySet().size()];
		i = 0;
		for(Double d : this.itps.keySet()){
			final int size = this.itps.get(d).size();
			values[0][i] = size;
			i++;
		}
		final LineChartPane contentPane = new LineChartPane(null,
				"Interesting time points (nr points vs threshold",
				values, legend,min,max,10);

		this.setLayout( new BorderLayout());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.add(contentPane,BorderLayout.CENTER);
		contentPane.setOpaque(true);
		// The pane was built without an observer, so registering it here is what links clicks to
		// the button.
		lo.add(contentPane);

		final JButton mi = getButtonShowAllInteresting(c);
		this.add(mi,BorderLayout.SOUTH);
		this.setSize(500, 600);
		this.setVisible(true);
		this.pack();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window removes the frame from the main window's frame manager.
				c.getMainWindow().getFrameManager().removeFrame(c.getMainWindow().getlinearITPF());
			}
		});
	}

	private JButton getButtonShowAllInteresting(final Controller c) {
		final JButton mi = new JButton("show marked interesting time points");

		mi.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				final int lineselected = TimePointDistributionFrame.this.lo.getSelectedLineX();
				// TreeMap keys are already ascending, so the sorted list matches the chart's
				// sample order, and the clicked index picks the same key. An index of -1 means no
				// selection and does nothing.
				ArrayList<Double> sorted = new ArrayList<Double>(TimePointDistributionFrame.this.itps.keySet());
				Collections.sort(sorted);
				Double ii = lineselected < 0 ? null : sorted.get(lineselected);

				if(ii != null){
					final ArrayList<Integer> tmms = new ArrayList<Integer>();
					for(Long l : TimePointDistributionFrame.this.itps.get(ii)){
						// Ids without a matching time step are skipped.
						Integer lid = c.getDataStorage().getTimeStep(l);
						if(lid != null){
							tmms.add(lid);
						}
					}

					// add selected markings for many marking analysis
					if(!manytransitions){
						final ArrayList<Integer> canvasEmphasizeObjectIDs = new ArrayList<Integer>();
						if(TimePointDistributionFrame.this.fip.getInterestingObjectsforBorder().containsKey(ii)){
							canvasEmphasizeObjectIDs.addAll((Collection) TimePointDistributionFrame.this.fip.getInterestingObjectsforBorder().get(ii));
							c.setCanvasEmphasizeObjectIDs(canvasEmphasizeObjectIDs);
						}
					}
					// Time-step selection happens in both modes; only the object highlighting
					// depends on manytransitions.
					c.selectTimeMoments(tmms,false);
					c.getMainWindow().updateCanvasAndNavi();
					c.getMainWindow().updateView();
				}
			}
		});

		return mi;
	}
}
