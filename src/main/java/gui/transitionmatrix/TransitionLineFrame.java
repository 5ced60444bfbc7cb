/*
 * Computes the transition matrix of the controller's selected class with CalculateMatrix, either
 * over the whole data or over the selected time points only, and shows it in a scrolled
 * TransitionMatrixLinePane. initview builds the counts and swaps in a new content panel.
 * updateDataAndView reruns initview, so the frame can follow changes to the data or the selection.
 * The control key state goes to the pane, and closing the window removes it from the frame
 * manager.
 */
package gui.transitionmatrix;

import quariRix.CalculateMatrix;
import quariRix.data.TMatrix;

import gui.linechart.LineChartObserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import main.Controller;

import model.DataModel;

/**
 * Window with the transition matrix of the selected class: one cell per pair of types, holding
 * the line chart of that transition's counts over the time steps.
 */
public class TransitionLineFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private Controller controller;
	private TransitionMatrixLinePane matrixPane;
	private TMatrix matrix;
	Number[][] data;
	ArrayList<String> names;
	private JPanel contentpane = new JPanel(new BorderLayout());
	private final boolean logged;
	private final int interval;
	private final boolean useSelectedTPs;
	private boolean uselocalscaleinlinechart = false;

	public TransitionLineFrame(Controller c, int interval, boolean logged) {
		this(c, interval, logged, false);
	}

	/**
	 * interval and logged go unchanged to CalculateMatrix and to the pane; useSelectedTPs chooses
	 * both the CalculateMatrix constructor and the title.
	 */
	public TransitionLineFrame(Controller c, int interval, boolean logged, boolean useSelectedTPs) {
		this.controller = c;
		this.interval = interval;
		this.logged = logged;
		this.useSelectedTPs = useSelectedTPs;
		// initview has to run before the key listener can fire, because the listener dereferences
		// matrixPane, which initview assigns.
		initview();
		setTitle(useSelectedTPs ? "Transition matrix for selected time points" : "Transition matrix");
		setPreferredSize(new Dimension(600, 600));
		// The constructor neither packs nor shows the frame.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// the panes do not read the keyboard: the control key state is handed to them
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				matrixPane.setControlpressed(e.isControlDown());
			}

			@Override
			public void keyReleased(KeyEvent e) {
				matrixPane.setControlpressed(e.isControlDown());
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				controller.getMainWindow().getFrameManager().removeFrame(TransitionLineFrame.this);
			}
		});
	}

	/** Computes the matrix of the selected class; counts [i][j] go from type i to type j in reversed type order. */
	private void initview() {
		String curclass = controller.getDataStorage().getClassNames().get(controller.getSelectedClassId());
		DataModel dm = controller.getDataStorage().getDataModel();
		CalculateMatrix cama = useSelectedTPs ? new CalculateMatrix(dm, curclass, interval, true, controller)
				: new CalculateMatrix(dm, curclass, interval);
		matrix = cama.getMatrix();
		ArrayList<String> types0 = controller.getDataStorage().getTypeNames(curclass);
		names = new ArrayList<String>();
		// Reverses the type list: with types A, B, C the axes read C, B, A, so data[0][2] holds
		// the count from C to A.
		for (int i = types0.size() - 1; i >= 0; i--)
			names.add(types0.get(i));
		data = new Number[names.size()][names.size()];
		for (int i = 0; i < names.size(); i++)
			for (int j = 0; j < names.size(); j++)
				data[i][j] = matrix.getCount(names.get(i), names.get(j));
		String[] n = names.toArray(new String[0]);
		// uselocalscaleinlinechart is always false here, because nothing in this class assigns it.
		matrixPane = new TransitionMatrixLinePane(new LineChartObserver(false, false, false, false), "Transition matrix",
				data, n, n, null, null, controller, matrix, logged, uselocalscaleinlinechart);
		// Removing the old panel before adding a fresh one keeps repeated calls from stacking
		// panels; on the first call the panel was never added, and Container.remove ignores a
		// component that is not its child.
		remove(contentpane);
		contentpane = new JPanel(new BorderLayout());
		contentpane.add(new JScrollPane(matrixPane), BorderLayout.CENTER);
		add(contentpane);
		// validate lays out the replaced panel and repaint redraws it, which is needed when the
		// frame is already on screen.
		validate();
		repaint();
	}

	/** Rebuilds the matrix from the current data and selection. */
	public void updateDataAndView() {
		initview();
	}

}
