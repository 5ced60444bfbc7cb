/*
 * Navigation bar whose buttons send their view name to MainFrame.setView; setView then calls
 * setActiveButton back, so the bar marks the view really shown and enables only the steps whose
 * input exists.
 */
package cyvoNix.IO.gui;

import cyvoNix.DataModel.Project;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.control.Status;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Navigation bar of the main window: one button per view, in working order (projects, SOM
 * calculation, SOM comparison). The button of the shown view is marked. The calculation needs an
 * active project with an active data file, the comparison an active SOM (Status.CompareSOM).
 */
public class PipePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private MainFrame mf;
	/**
	 * Keyed by view name in insertion order, which is also the button order on screen;
	 * setActiveButton looks the buttons up by these names.
	 */
	LinkedHashMap<String, JButton> buttons = new LinkedHashMap<String, JButton>();

	public PipePanel(MainFrame mf) {
		this.mf = mf;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		addButton("overview", "Projects");
		addButton("calcSOM", "Calculate SOM");
		addButton("compare", "Compare SOMs");
	}

	private void addButton(String view, String label) {
		JButton b = new JButton(label);
		b.setActionCommand(view);
		b.addActionListener(this);
		buttons.put(view, b);
		add(b);
	}

	/**
	 * Marks the button of the given view (an unknown name marks none) and enables the steps that
	 * can be taken now.
	 */
	public void setActiveButton(String view) {
		Project p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		// Calculation needs an active project with an active data file; comparison also needs an
		// active SOM and Status.CompareSOM set.
		buttons.get("calcSOM").setEnabled(p != null && p.aktiveModel != null);
		buttons.get("compare").setEnabled(p != null && p.getActiveSom() >= 0 && Status.CompareSOM);
		// The shown view's label turns blue and all others black.
		for (String v : buttons.keySet())
			buttons.get(v).setForeground(v.equals(view) ? Color.BLUE : Color.BLACK);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mf.setView(e.getActionCommand());
	}
}
