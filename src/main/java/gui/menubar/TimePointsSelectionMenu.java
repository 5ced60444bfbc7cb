/*
 * Every menu item fetches the data model and the selected class name from the controller when it
 * is clicked, so each action follows the selection current at that moment. The work itself goes to
 * DataUtils, to a distribution frame, to FindSimilarTP, or to the menu bar for typed-in points.
 * The similarity action changes the controller's selection of time moments and then refreshes the
 * canvas, the navigation and the view.
 */
package gui.menubar;

import quariRix.DataUtils;
import quariRix.FindSimilarTP;

import gui.linechart.TimePointDistributionFrameBasedOnTransitionMatrix;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import main.Controller;

import model.DataModel;

/**
 * Menu to select time points: interesting time points (by transitions or by the transition matrix),
 * time points similar to the first selected one, and time points typed in by label or time id.
 */
public class TimePointsSelectionMenu extends JMenu {

	private static final long serialVersionUID = 1L;
	private final Controller controller;

	public TimePointsSelectionMenu(Controller c) {
		super("Time points");
		this.controller = c;
		item("Show interesting time points", e -> DataUtils.calculateandshowtimepoints(dm(), controller, null));
		item("Select interesting time points", e -> DataUtils.calculateandselectInterestingTimePoints(dm(), controller, null));
		item("Select interesting time points based on transition matrix",
				e -> DataUtils.calculateandselectInterestingTimePointsBasedOnMatrix(dm(), controller, null));
		item("Distribution of interesting time points based on transition matrix", e -> {
			// The new frame is registered with the main window's frame manager; its numeric and
			// boolean arguments are passed as they stand.
			TimePointDistributionFrameBasedOnTransitionMatrix f = new TimePointDistributionFrameBasedOnTransitionMatrix(dm(),
					className(), null, controller, 0.1, 0.1, -1, false, false, true, true, 0, 0, 0);
			controller.getMainWindow().getFrameManager().addFrame(f);
		});
		item("Select time points similar to the first selected one", e -> selectSimilar());
		item("Add time points (labels or ids)", e -> userChosen(true));
		item("Remove time points (labels or ids)", e -> userChosen(false));
	}

	/**
	 * Each item gets exactly one listener and is appended in call order, which fixes the order of
	 * the menu entries.
	 */
	private void item(String label, java.awt.event.ActionListener l) {
		JMenuItem mi = new JMenuItem(label);
		mi.addActionListener(l);
		add(mi);
	}

	private DataModel dm() {
		return controller.getDataStorage().getDataModel();
	}

	private String className() {
		// Uses the selected class id as an index into the storage's class names; the matrix and
		// similarity calculations receive this name.
		return controller.getDataStorage().getClassNames().get(controller.getSelectedClassId());
	}

	private void userChosen(boolean add) {
		// The dialog returns null on Cancel, and that value is passed on unchanged; the add flag
		// chooses between adding and removing.
		String res = JOptionPane.showInputDialog(controller.getMainWindow(), " Time points (comma separated labels or ids) ");
		((MenuBar) controller.getMainWindow().getJMenuBar()).addUserchosenTimePoints(res, add);
	}

	/** Keeps the first selected time point and adds the ones whose share of changed objects is smallest. */
	private void selectSimilar() {
		ArrayList<Integer> sel = controller.getSelectedTimeMoments();
		// Without a selected time moment there is no reference point, so the action does nothing.
		if (sel.isEmpty())
			return;
		String s = JOptionPane.showInputDialog(controller.getMainWindow(), "How many similar time points?", 4);
		if (s == null)
			return;
		int n = Integer.parseInt(s.trim());
		// The selection holds time step indices, while FindSimilarTP works with time ids, so the
		// first selection is converted to its TimeID.
		long start = controller.getDataStorage().getTimeID(sel.get(0));
		TreeMap<Long, Double> sim = new FindSimilarTP(dm(), className(), start, controller).getSimilarityForAllTimePoints(true);
		ArrayList<Map.Entry<Long, Double>> byScore = new ArrayList<Map.Entry<Long, Double>>(sim.entrySet());
		// The sort is stable and ascending, so ties keep the TreeMap's TimeID order: with scores
		// {10: 0.3, 20: 0.1, 30: 0.1} and n = 2, time ids 20 and 30 are added.
		byScore.sort(Map.Entry.comparingByValue());
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(sel.get(0));
		// Stops at n entries or at the end of the scores, whichever comes first, and maps each
		// TimeID back to a time step index.
		for (int i = 0; i < n && i < byScore.size(); i++)
			ids.add(controller.getDataStorage().getTimeStep(byScore.get(i).getKey()));
		controller.selectTimeMoments(ids, false);
		controller.getMainWindow().updateCanvasAndNavi();
		controller.getMainWindow().updateView();
	}
}
