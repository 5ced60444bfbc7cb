package gui.histogram;

import quariRix.OnlyTransitions;

import gui.transitionmatrix.tools.MathTools;
import gui.transitionmatrix.tools.RectangleSplittingTools;
import gui.transitionmatrix.tools.Renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import main.Controller;

import model.DataModel;

/**
 * Draws a histogram of the entry counts of the elements in the transition
 * data model
 */
public class CellHistPane extends JPanel implements MouseListener,
		ActionListener {

	protected static int bargap = Renderer.defalutBarGap;

	protected Collection<Integer> elements;

	protected static int gap = Renderer.defaultGap;
	protected static Color outlineColor = Color.DARK_GRAY;

	protected boolean drawBarGaps = true;

	protected int bins = 16;

	protected Rectangle2D.Double[][] rgrid;

	protected double mins[];
	protected double maxs[];
	protected double means[];
	protected double stdleft[];
	protected double stdright[];

	private boolean localminmax;
	/**
	 * Per plane, the element ids falling into each bin. This is parallel to histvalues, which
	 * holds the count per bin.
	 */
	private ArrayList<ArrayList<Collection<Integer>>> histaufteilung;
	private ArrayList<double[]> histvalues;
	private boolean localminmaxforbarchart = false;
	private boolean useonerow = true;
	private final boolean showoutliers = true;
	private boolean drawmean = false;
	private boolean drawoutlierline = false;
	// threshold for highlighting of clusters to highlight
	private final int clusterthreshold = 10;
	// should the threshold for highlighting of clusters be used
	@SuppressWarnings("unused")
	private final boolean useHighlightThreshold = false;
	// highlighted columns in the histogram
	private boolean[][] highlightedColumns;

	int vdim = 1;

	ArrayList<Collection<Integer>> clustersMembers = null;

	ArrayList<int[]> clusterBins;

	DataModel dmorig;
	DataModel dmtrans;

	Controller controller;

	private Collection<Integer> pickedElements;

	/**
	 * 
	 * @param [in] elements list of elements for histogram
	 * 
	 */
	public CellHistPane(Collection<Integer> elements, Controller controller) {

		this.controller = controller;
		this.dmorig = this.controller.getDataStorage().getDataModel();
		this.dmtrans = OnlyTransitions.getDataModelOnlyTransitions(controller
				.getDataStorage().getDataModel(), controller
				.getSelectedClassId());
		this.elements = elements;
		// Without given elements, every object id of the transition model is used.
		if (elements == null) {
			this.elements = dmtrans.getObjectIDs(false);
		}
		initialize();
	}

	/**
	 * Construct histogram pane with elements of the image data model
	 * 
	 * @param [in] controller (image) controller for this histogram
	 * 
	 */
	public CellHistPane(Controller controller) {

		this.controller = controller;
		this.dmorig = this.controller.getDataStorage().getDataModel();
		this.dmtrans = OnlyTransitions.getDataModelOnlyTransitions(controller
				.getDataStorage().getDataModel(), controller
				.getSelectedClassId());

		// there are no elements given so we use the complete set
		elements = this.dmorig.getObjectIDs(false);
		initialize();
	}

	/**
	 * 
	 * @param [in] elements list of elements for histogram
	 * @param [in] controller (image) model with this histogram
	 * @param [in] model model of the cell animator
	 * 
	 */
	public CellHistPane(Collection<Integer> elements, Controller controller,
			DataModel dmtrans) {

		// there are no elements given so we use the complete set
		if (elements == null) {
			// Elements are resolved before the fields are set, so this uses the dmtrans parameter
			// directly.
			this.elements = dmtrans.getObjectIDs(false);
		} else
			this.elements = elements;

		this.controller = controller;
		this.dmorig = this.controller.getDataStorage().getDataModel();
		this.dmtrans = dmtrans;
		initialize();
	}

	/**
	 * initialize this histogram pane
	 */
	private void initialize() {

		setBackground(Color.WHITE);
		super.setPreferredSize(new Dimension(950, 800));
		// This overrides the field default of 16.
		bins = MathTools.defaultNrBins;
		// Clicks are only handled when a controller exists, since the highlight action calls it.
		if (controller != null) {
			this.addMouseListener(this);
		}
		localminmax = false;
		vdim = 1;
		this.mins = null;
		this.maxs = null;
		this.means = null;
		this.stdleft = null;
		this.stdright = null;
		mins = new double[vdim];
		maxs = new double[vdim];
		means = new double[vdim];
		stdleft = new double[vdim];
		stdright = new double[vdim];
		histaufteilung = new ArrayList<ArrayList<Collection<Integer>>>();
		histvalues = new ArrayList<double[]>();
		// Without elements the range and histogram stay uncomputed until rendering asks for them.
		if (elements != null)
			calculateMinsMaxs();
	}

	/**
	 * remove cluster information
	 */
	private void deleteClusters() {
		this.clusterBins = null;
		this.clustersMembers = null;
	}

	/**
	 * recalculate the columns which should be highlighted using a threshold
	 */
	private void recalculateHighlightClusterThreshold() {
		this.highlightedColumns = new boolean[vdim][bins];
		// init as false
		for (int i = 0; i < highlightedColumns.length; i++) {
			for (int j = 0; j < highlightedColumns[0].length; j++) {
				highlightedColumns[i][j] = false;
			}
		}
		if (this.histvalues != null) {
			for (int i = 0; i < histvalues.size(); i++) {
				if (i < highlightedColumns.length) {
					double[] values = histvalues.get(i);
					if (values != null) {
						for (int j = 0; j < values.length; j++) {
							if (j < highlightedColumns[i].length
									&& values[j] >= clusterthreshold)
								highlightedColumns[i][j] = true;
						}
					}
				}
			}
		}

	}

	/**
	 * calculates min and max values for the histogram
	 */
	private void calculateMinsMaxs() {
		int vdim = 1;
		mins = new double[vdim];
		ArrayList<Long> times = this.dmtrans.getTimeIDs(true);
		// The histogram range runs from the first to the last time id of the transition model, not
		// from the counts themselves. An empty time list makes get(0) throw.
		mins[0] = times.get(0).longValue();
		maxs = new double[vdim];

		maxs[0] = times.get(times.size() - 1).longValue();

		double duration[] = new double[elements.size()];
		int i = 0;
		for (Integer oid : elements) {
			// Each slot holds the entry count of one element, in the iteration order of elements.
			// The mean and spread are taken over these counts.
			duration[i] = this.dmtrans.getEntriesBy(oid.intValue()).getElementCount();
			i++;
		}

		means = new double[1];
		means[0] = MathTools.getMean(duration);
		double std = MathTools.getStandardVariance(duration);
		for (int plane = 0; plane < vdim; plane++) {
			// The band is mean ± 1.96 standard deviations, e.g. mean 10 and std 2 give 6.08 to
			// 13.92. It writes into the arrays allocated in initialize, which therefore has to run
			// before this method.
			stdleft[plane] = means[0] - 1.96 * std;
			stdright[plane] = means[0] + 1.96 * std;
		}
		calculateHistogram();
	}

	/**
	 * calculates the histogram
	 * 
	 */
	private void calculateHistogram() {
		if (histaufteilung == null)
			histaufteilung = new ArrayList<ArrayList<Collection<Integer>>>();
		if (histvalues == null)
			histvalues = new ArrayList<double[]>();
		int vdim = 1;

		histaufteilung.clear();
		histvalues.clear();

		for (int plane = 0; plane < vdim; plane++) {
			if (elements != null) {
				HashMap<Integer, Double> hmvalues = getHistValues(elements);
				ArrayList<Collection<Integer>> hm = MathTools
						.getHistogramDistribution(hmvalues, bins,
								this.mins[plane], this.maxs[plane]);
				// Nothing is added when the distribution is null, so histvalues can stay empty
				// after this call.
				if (hm != null) {
					histaufteilung.add(hm);
					histvalues.add(MathTools.getIdSizesForHistogram(hm));
				}
			}
		}
	}

	private HashMap<Integer, Double> getHistValues(Collection<Integer> elements) {
		HashMap<Integer, Double> res = new HashMap<Integer, Double>();
		// Values are always taken from the field elements, one entry count per object id.
		for (Integer oid : this.elements) {
			res.put(oid, (double)this.dmtrans.getEntriesBy(oid.intValue()).getElementCount());
		}
		return res;
	}

	/* draw the histogram */
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Graphics2D g2 = (Graphics2D) g;

		int width = getWidth();
		int height = getHeight();

		if (elements != null) {
			// draw histogram of all cells
			// A 5 px margin is left on the right and bottom.
			renderComponentHistograms(g2, elements, new Rectangle2D.Double(0, 0,
					width - 5, height - 5), false, false);

		}
	}

	/**
	 * Render the component histograms
	 * 
	 * @param [in] g2 graphic context to draw in
	 * @param [in] elements list of elements for histograms
	 * @param [in] displayRectangle the pane in which to draw (as rectangle)
	 * @param [in] showTitle flag for drawing the histogram title
	 * 
	 * 
	 */
	private void renderComponentHistograms(Graphics2D g2,
			Collection<Integer> elements, Rectangle2D.Double displayRectangle,
			boolean showTitle, boolean dummy2) {
		int vdim = 1;
		// calculate rectangle of display area which might be less than actual
		// size of display
		Rectangle2D.Double CPARectangle = new Rectangle2D.Double(
				displayRectangle.getX() + 20, displayRectangle.getY() + 20,
				displayRectangle.getWidth() - 30,
				displayRectangle.getHeight() - 40);
		// determine area available for drawing the component histograms
		double aspect_ratio = displayRectangle.getWidth()
				/ displayRectangle.getHeight();

		this.rgrid = null;
		// The grid is rebuilt on every paint, and mouseClicked reads it, so clicks before the
		// first paint find it null.
		rgrid = RectangleSplittingTools.getOptimalRectangleGrid(
				CPARectangle, vdim, aspect_ratio, gap);

		// calculate histogram values
		if (histvalues == null)
			calculateMinsMaxs();
		// An empty result is recomputed once more before histvalues.get(plane) is read below.
		if (histvalues.isEmpty())
			calculateMinsMaxs();

		int plane = 0;
		int cols = rgrid.length;
		int rows = rgrid[0].length;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				// no more planes
				if (plane >= vdim) {
					// This leaves only the inner loop. Later rows break again at once because
					// plane stays at or above vdim.
					break;
				}
				// do nothing if histogram values is null - this should never be
				// the case
				if (histvalues.get(plane) == null) {
					// The plane is still advanced so the next grid cell shows the next plane.
					plane++;
					continue;
				}
				// draw "all data is equal 'min'" if min == max
				if (Math.abs(maxs[plane] - mins[plane]) < 0.000001) {
					Renderer.drawEqualtext(rgrid[x][y], g2, this.mins[plane]);
				} else {
					// plotting the planes
					String title = "";
					double gmax = 0;
					if (localminmaxforbarchart) {
						if (this.elements != null)
							gmax = MathTools.getMax(histvalues.get(plane));
					} else {
						if (this.elements != null)
							gmax = elements.size();
						else
							gmax = 0;
					}
					Renderer.renderBarChart(title, rgrid[x][y],
							histvalues.get(plane), 0, gmax, mins[plane],
							maxs[plane], bargap, Color.blue, g2, true, true);

					if (drawmean) {
						Renderer.drawMeanLine(rgrid[x][y], means[plane],
								mins[plane], maxs[plane], Color.RED, g2, true);

					}
					if (drawoutlierline) {
						Renderer.drawMeanLine(rgrid[x][y], stdleft[plane],
								mins[plane], maxs[plane], Color.GRAY, g2, true);
						Renderer.drawMeanLine(rgrid[x][y], stdright[plane],
								mins[plane], maxs[plane], Color.GRAY, g2, true);
					}

				}
				plane++;
			}
		}// y
	}

	/**
	 * handles the selections/clicks in the context menu
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equalsIgnoreCase("Set Nr. Bins")) {
			String input = JOptionPane.showInputDialog(this,
					"Please choose the number of bins for histogram.", bins);
			try {
				bins = new Integer(input);
			} catch (NumberFormatException ex) {
				return;
			}
			// Order matters. The threshold pass reads the new histvalues and sizes its array with
			// the new bin count. Clusters are dropped because their bin indexes no longer match.
			calculateHistogram();
			recalculateHighlightClusterThreshold();
			deleteClusters();

		}
		if (e.getActionCommand().equalsIgnoreCase("Change minmax")) {

			localminmax = !localminmax;

			// plot the new histogram
			calculateMinsMaxs();

		}
		if (e.getActionCommand().equalsIgnoreCase("Change bar chart minmax")) {

			localminmaxforbarchart = !localminmaxforbarchart;

			// we do not need to recalculate the whole histogram

		}

		if (e.getActionCommand().equalsIgnoreCase("Change Use one row")) {

			useonerow = !useonerow;

			// we do not need to recalculate the whole histogram

		}

		if (e.getActionCommand().equalsIgnoreCase("Draw mean")) {

			drawmean = !drawmean;

			// we do not need to recalculate the whole histogram

		}
		if (e.getActionCommand().equalsIgnoreCase("Draw std")) {

			drawoutlierline = !drawoutlierline;

			// we do not need to recalculate the whole histogram

		}

		if (e.getActionCommand().equalsIgnoreCase("Save as picture...")) {

			System.out.println("saving clicked");

			// With no child components the pane itself is saved. Otherwise each child is saved,
			// and only when a controller is set.
			if (this.getComponentCount() == 0) {
				Renderer.savePicture(this);
				System.err.println("no components to save");
			} else {
				if (controller != null) {
					for (Component comp : this.getComponents()) {
						System.out.println("saving component ");
						Renderer.savePicture(comp);
					}
				}
			}

		}
		if (e.getActionCommand().equalsIgnoreCase(
				"Highlight clicked elements")) {

			// add all given elements to emphasized elements in displays

			if (pickedElements == null)
				return;
			if (pickedElements.isEmpty())
				return;
			// A copy is passed, so the controller does not hold the histogram's bin collection.
			controller.setCanvasEmphasizeObjectIDs(new ArrayList<Integer>(
					pickedElements));
		}

		// Every command ends here, so toggles that change drawing only take effect through this
		// repaint. The highlight command can return early and skip it.
		repaint();

	}

	/**
	 * Handle clicks into histogram area
	 * 
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

		if (e.getButton() == MouseEvent.BUTTON3) {
			System.out.println("right mouse clicked");
		}
		if (e.getButton() == MouseEvent.BUTTON1) {
			System.out.println("left button clicked");
		}

		System.out.println("mouse clicked at x:" + e.getPoint().getX() + " y: "
				+ e.getPoint().getY());
		System.out.println("histogram clicked: "
				+ Renderer.getRGridIDforPicked(e.getPoint(), rgrid));
		Rectangle2D.Double rect = Renderer.getPickedRectangle(e.getPoint(),
				rgrid);
		if (rect == null) {
			System.err.println("rect == null");
			return;
		}
		int component;
		// histogram of this component has been clicked
		component = Renderer.getRGridIDforPicked(e.getPoint(), rgrid);

		// Only one plane exists, so any grid cell other than 0 is rejected before histaufteilung
		// is indexed.
		if (component != 0) {
			// component out of bounds of the histogram
			System.err.println("component " + component + " out of range");
			return;
		}

		int barid = Renderer.getPickedBarIDInBarChart(e.getPoint(), rect, bins,
				bargap);
		// Bar ids outside 0..bins-1 are rejected before they index the bin list.
		if (barid == -1 || barid >= bins) {
			System.err.println("barid " + barid + " out of range");
			return;
		}
		System.out.println("barid clicked " + barid);

		// The selection is kept in a field because the "Highlight clicked elements" menu action
		// reads it later.
		pickedElements = histaufteilung.get(component).get(barid);
		if (pickedElements != null) {
			System.out.println("found elements " + pickedElements.size());
			// The menu is attached to the pane rather than shown here. Swing displays it on a
			// later popup trigger.
			setComponentPopupMenu(setSettingsPopupMenu(pickedElements,
					component, barid));

		} else {
			System.out.println("no elements found");
			setComponentPopupMenu(setSettingsPopupMenu(null, component, barid));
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
	 * renders the context menu
	 */
	private JPopupMenu setSettingsPopupMenu(
			Collection<Integer> pickedElements, int component, int barid) {

		JPopupMenu popup = new JPopupMenu();
		fillSettingsPopUp(popup, pickedElements, component, barid);
		return popup;

	}

	/**
	 * adds the settings entries to the context menu
	 */
	private void fillSettingsPopUp(JPopupMenu popup,
			Collection<Integer> pickedElements, int component, int barid) {

		JMenuItem saveMenuItem = new JMenuItem("Save as picture...");
		saveMenuItem.addActionListener(this);
		popup.add(saveMenuItem);

		JMenuItem binsMenuItem = new JMenuItem("Set Nr. Bins");
		binsMenuItem.addActionListener(this);
		popup.add(binsMenuItem);

		JMenuItem localminmaxMenuItem = new JMenuItem("Change minmax");
		localminmaxMenuItem.addActionListener(this);
		popup.add(localminmaxMenuItem);

		JMenuItem barchartminmaxMenuItem = new JMenuItem(
				"Change bar chart minmax");
		barchartminmaxMenuItem.addActionListener(this);
		popup.add(barchartminmaxMenuItem);

		JMenuItem onerowchartminmaxMenuItem = new JMenuItem(
				"Change Use one row");
		onerowchartminmaxMenuItem.addActionListener(this);
		popup.add(onerowchartminmaxMenuItem);

		JMenuItem outlierMenuItem = new JMenuItem("Highlight clicked elements");
		outlierMenuItem.addActionListener(this);
		popup.add(outlierMenuItem);

		JMenuItem drawmeanMenuItem = new JMenuItem("Draw mean");
		drawmeanMenuItem.addActionListener(this);
		popup.add(drawmeanMenuItem);

		JMenuItem stdMenuItem = new JMenuItem("Draw std");
		stdMenuItem.addActionListener(this);
		popup.add(stdMenuItem);

	}

	/**
	 * builds an info menu with the number of picked elements and the range
	 */
	@SuppressWarnings("unused")
	private JPopupMenu getPopupMenu(Collection<Integer> pickedElements,
			double mini, double maxi, int component, int barid) {
		JPopupMenu popup = new JPopupMenu();

		// pickedElements must not be null here.
		JMenuItem info = new JMenuItem("Elements " + pickedElements.size());
		JMenuItem info2 = new JMenuItem("Min " + mini);
		JMenuItem info3 = new JMenuItem("Max " + maxi);
		popup.add(info);
		popup.add(info2);
		popup.add(info3);
		popup.addSeparator();

		return popup;
	}

}
