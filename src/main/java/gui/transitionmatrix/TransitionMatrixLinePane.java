/*
 * Shows a transition matrix as a grid of panes: the top row and left column hold class-colored
 * name labels, and each inner cell holds a line chart of one transition's count per time step,
 * shaded gray by its total count. Mouse presses on cells collect selected transitions into
 * highlightedIDs, and the popup menu acts on that selection through the Controller. It can
 * emphasize the transitions on the canvas, select the objects involved, or pick time points. The
 * grid is built once in the constructor, so fields read by createComponents must be assigned
 * first.
 */
package gui.transitionmatrix;

import quariRix.DataUtils;
import quariRix.data.TMatrix;

import gui.canvas.CanvasPanel;
import gui.linechart.LineChartObserver;
import gui.linechart.LineChartPane;
import gui.transitionmatrix.color.ColorScheme;
import gui.transitionmatrix.color.ColorType;
import gui.transitionmatrix.tools.MathTools;
import gui.transitionmatrix.tools.Renderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import main.Controller;

public class TransitionMatrixLinePane extends JPanel implements
		MouseListener {

	private static final long serialVersionUID = 1L;
	Number min;
	Number max;
	Number[][] values;
	Number[][] origvalues;
	String title;
	LineChartObserver lo;
	Rectangle2D[][] rects = null;
	ArrayList<Rectangle2D> highlightedrect = new ArrayList<Rectangle2D>();
	Controller controller;
	String[] rownames = null;
	String[] columnnames = null;
	/**
	 * Selected cells as {column index, row index} pairs, which is {from, to} in the matrix's name
	 * order; duplicates are possible when a marked cell is control-clicked again.
	 */
	ArrayList<Integer[]> highlightedIDs = new ArrayList<Integer[]>();
	/**
	 * Set from outside through setControlpressed; mousePressed reads only this flag, not the
	 * event's modifier keys, to decide whether to add to the selection.
	 */
	boolean controlpressed = false;
	TMatrix matrix;
	JPopupMenu popup;

	public TransitionMatrixLinePane(LineChartObserver chartObserver,
			String title, Number[][] vals, String[] colnames,
			String[] rownames, Number min, Number max, Controller c,
			TMatrix m, boolean logged2, boolean uselocalscaleinlinechart) {
		super(new SpringLayout());

		this.uselocalscaleinlinechart = uselocalscaleinlinechart;
		this.title = title;
		this.origvalues = vals;
		lo = chartObserver;
		this.controller = c;

		this.columnnames = colnames;
		this.rownames = rownames;
		matrix = m;
		this.logged = logged2;

		setBackground(Color.white);
		if (title == null)
			this.title = "";
		this.values = vals;
		this.addMouseListener(this);
		popup = getPopupMenu();
		// Must stay last, because building the grid reads matrix, columnnames, controller, logged
		// and uselocalscaleinlinechart.
		createComponents();
	}

	/**
	 * Switches the canvas to transition mode and replaces any earlier emphasis with exactly the
	 * pairs in highlightedIDs, passing from-index then to-index.
	 */
	private void highlighttransitions() {

		controller.setCanvasEmphasizeMode(CanvasPanel.TRANSITION);
		controller.resetEmphasizeTransition();
		for (Integer[] t : highlightedIDs)
			controller.addEmphasizeTransition(t[0], t[1]);

	}

	private JPopupMenu getPopupMenu() {
		JPopupMenu p = new JPopupMenu();
		JMenuItem m1 = new JMenuItem("highlight transitions in current view");
		m1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				highlighttransitions();
			}
		});
		p.add(m1);

		JMenuItem m2 = new JMenuItem(
				"select objects that participate in these transitions");
		m2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				controller.resetEmphasizeTransition();
				ArrayList<Integer> oids = new ArrayList<Integer>();
				for (Integer[] t : highlightedIDs) {
					// Each stored pair indexes rownames here, while the cells were built from
					// columnnames, so both arrays must line up.
					oids.addAll(matrix.getObjectIDs(rownames[t[0]], rownames[t[1]]));
				}
				controller.setCanvasEmphasizeObjectIDs(oids);

				controller.setCanvasEmphasizeMode(CanvasPanel.OBJECTS);

			}
		});
		p.add(m2);

		JMenuItem m3 = new JMenuItem(
				"auto-select interesting time points that include selected transitions ");
		m3.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				highlighttransitions();

				ArrayList<Integer> timeids = new ArrayList<Integer>();
				for (Integer[] t : highlightedIDs) {
					ArrayList<Integer> tids = matrix.getTimeSteps(
							rownames[t[0]], rownames[t[1]]);
					timeids.addAll(tids);
					// Besides each step returned for a transition, the following step i+1 is added
					// too; repeated steps across transitions are kept in the list.
					for (Integer i : tids)
						timeids.add(i+1);
		
				}

				DataUtils.calculateandshowtimepoints(controller
						.getDataStorage().getDataModel(), controller, timeids);

			}
		});
		p.add(m3);

		JMenuItem m4 = new JMenuItem("show time points with selected transitions");
		m4.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				highlighttransitions();

				ArrayList<Integer> timeids = new ArrayList<Integer>();
				for (Integer[] t : highlightedIDs) {
					ArrayList<Integer> tids = matrix.getTimeSteps(
							rownames[t[0]], rownames[t[1]]);
					timeids.addAll(tids);
				}

				// Counts include duplicates from different transitions, so three transitions over
				// eight shared steps give 24 and are refused.
				if (timeids.size() > 20) {
					JOptionPane.showMessageDialog(controller.getMainWindow(),
							"Too many selected time points " + timeids.size());
					return;
				} else if (timeids.isEmpty()) {
					JOptionPane.showMessageDialog(controller.getMainWindow(),
							"No selected time points " + timeids.size());
					return;
				}

				controller.selectTimeMoments(timeids, false);
				controller.getMainWindow().updateCanvasAndNavi();
				controller.getMainWindow().updateView();

			}
		});
		p.add(m4);

		return p;

	}

	// TODO user specified min/max
	public TransitionMatrixLinePane(LineChartObserver chartObserver,
			String title, Number[][] vals, String[] colnames,
			String[] rownames, Number min, Number max, Controller c, boolean logdata,
			TMatrix m) {
		super(new SpringLayout());

		this.title = title;

		lo = chartObserver;
		this.matrix = m;
		this.controller = c;

		this.origvalues = vals;
		this.columnnames = colnames;
		this.rownames = rownames;
		this.logged = logdata;

		if (title == null)
			this.title = "";
		this.values = vals;
		setBackground(Color.white);
		popup = getPopupMenu();
		// Uses the shared line-chart scale, since uselocalscaleinlinechart keeps its default of
		// false here.
		createComponents();
		this.addMouseListener(this);
	}

	private void createComponents() {
		if (values == null)
			return;
		createComponentMatrix();
		addMatrixEntries();
		validate();
		setVisible(true);
	}

	private void createComponentMatrix() {
		// One extra row and column hold the labels; values must have at least one row, and
		// columnnames needs at least as many entries as values has rows and columns.
		components = new JComponent[values.length + 1][values[0].length + 1];

		// Set the left upper corner
		JComponent coloredPane1 = new JPanel();
		components[0][0] = coloredPane1;

		Collection<Integer> sizes = new ArrayList<Integer>();
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values[0].length; j++) {
				// Totals include zero counts, so min can be 0; this is why the log branch guards
				// against log(0).
				sizes.add(matrix.getCount(columnnames[i], columnnames[j]));
			}
		}

		double min = Collections.min(sizes);
		double max = Collections.max(sizes);

		// Add normal components
		for (int i = 0; i < values.length; i++) {
			// The loop indices are passed swapped to getColoredTransitionPane, so the cell at row
			// i+1, column j+1 shows the transition from columnnames[j] to columnnames[i].
			for (int j = 0; j < values[0].length; j++) {

				// create the label pane for horizontal axis
				if (i == 0) {
					JComponent labelPane = getLabelPane(j);
					components[i][j + 1] = labelPane;
				}

				// create the label pane for vertical axis
				if (j == 0) {
					JComponent coloredPane = getLabelPane(i);
					components[i + 1][j] = coloredPane;
				}

				// create the content
				JComponent coloredPane = getColoredTransitionPane(i, j, min,max,0,matrix.getMaxCountinEachTimePoint());

				components[i + 1][j + 1] = coloredPane;
			}
		}
	}

	private boolean logged= false;
	private boolean uselocalscaleinlinechart;

	/**
	 * Builds one cell: an empty pane outside the name range, a NaN-colored pane for a zero total,
	 * otherwise a line chart of the per-step counts registered with the chart observer.
	 */
	private JComponent getColoredTransitionPane(int j, int i, double min, double max,double minlc, double maxlc) {
		if (i >= columnnames.length || j >= columnnames.length)
			return new JPanel();

		int value = matrix.getCount(columnnames[i], columnnames[j]);
		if (value == 0) {
			JPanel p = new JPanel();
			p.setBackground(Renderer.defaultGraYScaleNaNColor);
			return p;
		}
		
		Number linevalues[][] = new Number[1][matrix.getNumberofTimeSteps()];
		for (int ii = 0; ii < matrix.getNumberofTimeSteps(); ii++) {
			linevalues[0][ii] = matrix.getCount(columnnames[i],
					columnnames[j], ii);
		}
		
		String title1 = " sum: " + String.valueOf(value);
		LineChartPane lp; 
		
		// With the local scale the chart gets minimum 0 and a null maximum; otherwise every chart
		// shares 0 up to the matrix's largest count in any single time point, so heights compare
		// across cells.
		if(uselocalscaleinlinechart)
			lp = new LineChartPane(lo, title1, linevalues,
				null, 0, null);
		else
			lp = new LineChartPane(lo, title1, linevalues,
					null, minlc, maxlc);

		lp.setLeftAbstand(8);

		// The gray level comes from where the total lies between the smallest and largest totals
		// of the whole matrix.
		float cval = (float) MathTools.linearScale(min, max, value);

		// Log scaling
		if (logged) {
			double lmin; 
			// For min of 0 or 1 the lower bound is 0, avoiding log(0); with min 0, max 100 and
			// value 10, log 10 ≈ 2.3 lies halfway between 0 and log 100 ≈ 4.6.
			if(min>1)
				lmin= Math.log(min);
			else
				lmin=0.0f;
			cval = (float) MathTools.linearScale(lmin, Math.log(max), Math
					.log(value));
		}
		
		Color color = ColorScheme.getColor(ColorType.GrayScale, 0.3f, cval, true);

		lp.setBackground(color);

		String ttext = columnnames[i] + " ->" + columnnames[j];
		lp.setToolTipText(ttext);

		// Adding the chart to the observer happens before the pane is placed in the grid.
		lo.add(lp);
		return lp;
	}

	// Retrieves the label pane for a row or coloumn
	private JComponent getLabelPane(int j) {

		String ttitle = " ?";
		if (j < columnnames.length && j >= 0)
			ttitle = columnnames[j];

		JTextArea coloredPane = new JTextArea(ttitle);
		
		// TODO a quick HACK here please redo
        int index = (Integer) ((Hashtable) controller.getDataStorage()
		.getDataIndices().get(
		controller.getDataStorage().getClassNames().get( controller.getVo().getSelectedClassId()) )).get(columnnames[j]);
		
		// The label's color index is looked up by name in the data-index table of the currently
		// selected class; the name must be present there, or unboxing the missing Integer fails.
		Color color = controller.getColorFactory().getColor(index, columnnames.length);

		coloredPane.setBackground(color);
		coloredPane.setEditable(false);
		coloredPane.setVisible(true);
		coloredPane.setToolTipText(ttitle);

		return coloredPane;
	}

	private JComponent[][] components;

	private void addMatrixEntries() {
		// Replaces the SpringLayout from the constructor with a grid sized to the component
		// matrix.
		setLayout(new GridLayout(components.length, components[0].length));
		for (int i = 0; i < components.length; i++) {
			for (int j = 0; j < components[i].length; j++) {
				if (components[i][j] == null) {
					System.err.println(i + " " + j + " is not a component");
					components[i][j] = new JLabel(i + " " + j
							+ " is not a component");
				}

				// Every cell, labels included, gets this pane as mouse listener so presses inside
				// child panes reach mousePressed.
				components[i][j].setPreferredSize(new Dimension(100,100));
				components[i][j].setVisible(true);
				// clicks on the cells select their transitions too
				components[i][j].addMouseListener(this);
				add(components[i][j]);
			}
		}
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * A left click marks the transition of the cell clicked (control adds to the marks); other
	 * buttons show the popup. Cell (row r, column c) shows the transition from column c to row r.
	 */
	public void mousePressed(MouseEvent arg0) {
		JComponent source = (JComponent) arg0.getComponent();
		if (arg0.getButton() != MouseEvent.BUTTON1) {
			// the line charts show their own popup
			if (source.getComponentPopupMenu() == null)
				popup.show(source, arg0.getX(), arg0.getY());
			return;
		}
		if (!controlpressed)
			highlightedIDs.clear();
		// A press on the panel itself is resolved to the child under the pointer; a press on a
		// child already names the cell.
		Object cell = source == this ? getComponentAt(arg0.getPoint()) : source;
		// Scanning starts at 1 to skip the label row and column, so clicking a label clears the
		// selection without adding anything.
		for (int r = 1; components != null && r < components.length; r++)
			for (int k = 1; k < components[r].length; k++)
				if (components[r][k] == cell)
					highlightedIDs.add(new Integer[] { k - 1, r - 1 });
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	/**
	 * Lets the owning window report the control key's state, which mousePressed uses to keep or
	 * clear earlier marks.
	 */
	public void setControlpressed(boolean controlpressed) {
		this.controlpressed = controlpressed;

	}

	/**
	 * Only repaints; the grid is not rebuilt, so changed data does not reach the existing cells.
	 */
	public void updateDataAndView() {
		repaint();
	}

}
