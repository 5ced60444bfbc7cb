package gui.canvas;

import data.DataStorage;

import gui.canvas.components.DummyComponent;
import gui.navi.BarSelection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import main.Controller;

/** Displays the bars and edges of the selected time moments */
public class BarEdgePanel extends JPanel {
	
	private static final long serialVersionUID = 4106971502529681464L;
	/** Instance of the {@link Controller}*/
	private final Controller controller;
	/** list of all bars */
	private static ArrayList<DataBar> bars = null;
	/** list of all edges between neighbouring bars */
	private static ArrayList<EdgesPanel> edges = null;
	private ArrayList<DataBar> selectedBars;

	public BarEdgePanel(final Controller c) {
		this.controller = c;
		setBackground(c.getBackgroundColor());
		setLayout(new GridBagLayout());
	}

	/**
	 *  (re)create bars if new data is loaded
	 */
	void createBars() {
		// bars and edges are static and shared by every instance; setBarEdges needs createBars and
		// createEdges to have run first.
		DataStorage data = this.controller.getDataStorage();
		data = data.getFilteredDataStorage();
		final int itemcnt = data.getSizeTimeIDs();
		bars = new ArrayList<DataBar>();
		for (int i = 0; i < itemcnt; i++) {
			bars.add(new DataBar(data, this.controller, i));
		}
	}

	/** create all edges for the canvas view */
	void createEdges() {
		edges = new ArrayList<EdgesPanel>();
		// n bars give n-1 edges, edge i joining bars i and i+1; with no bars the loop is skipped.
		for (int i = 0; i < bars.size() - 1; i++) {
			edges.add(new EdgesPanel(this.controller, bars.get(i), bars.get(i + 1)));
		}

	}
	
	/**
	 * 
	 * @return the instance of the selected dataBars
	 */
	public ArrayList<DataBar> getSelectedDataBars(){
		return selectedBars;
	}

	/** set bars and edges */
	void setBarEdges() {
		this.selectedBars = new ArrayList<DataBar>();
		

		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.insets = new Insets(0, 1, 0, 0);
		// gridx RELATIVE (-1) puts each component right after the previous one in the row.
		c.gridx = -1;
		c.weightx = 0;
		add(new DummyComponent(8));
		if (bars.size() > 0) {
			final Iterator<BarSelection> itr = this.controller.getVo().getSelectedTimeMomentBars().iterator();
			int previousIndex = -1;
			while (itr.hasNext()) {
				// Bars take 1 - ratio and edges ratio of the extra width, e.g. ratio 0.25 gives
				// 0.75 and 0.25.
				c.weightx = 1.0f - this.controller.getEdgeBarRatio();
				final int index = itr.next().getIndex();
				showBar(bars.get(index), c);
				if (previousIndex > -1) {
					showEdge(index != previousIndex ? new EdgesPanel(this.controller, bars.get(previousIndex),
							bars.get(index)) : edges.get(index), c);
				}
				previousIndex = index;
			}
		}
		c.weightx = 0;
		add(new DummyComponent(8));
	}

	/** set bars */
	private void showBar(final DataBar bar, final GridBagConstraints c) {
		((GridBagLayout) getLayout()).setConstraints(bar, c);
		add(bar);
		this.selectedBars.add(bar);
	}

	/**
	 *  set edges 
	 */
	private void showEdge(final EdgesPanel edge, final GridBagConstraints c) {
		c.weightx = this.controller.getEdgeBarRatio();
		((GridBagLayout) getLayout()).setConstraints(edge, c);
		// Inserted before the bar added last, giving the order bar, edge, bar.
		add(edge, getComponentCount() - 1);
	}

	/** recreates bars and edges and updates view */
	public void updateData() {
		// setBarEdges only adds, so everything is removed first.
		removeAll();
		createBars();
		createEdges();
		setBarEdges();

		revalidate();
		repaint();
	}

	/** updates view */
	public void updateView() {
		removeAll();
		setBarEdges();

		revalidate();
		repaint();
	}

}
