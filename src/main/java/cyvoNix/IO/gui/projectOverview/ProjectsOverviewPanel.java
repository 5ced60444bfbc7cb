/*
 * Rebuilds the whole overview from ProjectCoordination on every refresh: one titled box per
 * project, holding the project's reused data file tiles and freshly made SOM tiles. Presses change
 * the active project, file or SOM, and the shared clicks listener then schedules a rebuild so that
 * borders and markings follow.
 */
package cyvoNix.IO.gui.projectOverview;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.IO.gui.MainFrame;
import cyvoNix.control.ProjectCoordination;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Overview of all projects: per project a box with its data files (FV2InfoPanel) and its SOMs
 * (SomInfoPanel). A press on a box makes its project active; a press on a tile also picks the data
 * file or toggles the SOM.
 */
public class ProjectsOverviewPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private MainFrame mf;
	private MouseAdapter clicks = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// invokeLater runs the rebuild after the current press has reached every listener, so
			// the tile's own handler has already changed the selection.
			SwingUtilities.invokeLater(ProjectsOverviewPanel.this::refresh);
		}
	};

	public ProjectsOverviewPanel(MainFrame mf) {
		this.mf = mf;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void refresh() {
		removeAll();
		String active = ProjectCoordination.getActiveProject();
		ArrayList<String> shown = new ArrayList<String>();
		for (String name : ProjectCoordination.getProjectList()) {
			final Project p = ProjectCoordination.getProject(name);
			// Projects that cannot be found or appear twice in the list are skipped, so each
			// project gets exactly one box.
			if (p == null || shown.contains(name))
				continue;
			shown.add(name);
			JPanel pp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(name.equals(active) ? Color.BLUE : Color.GRAY, 2),
					name));
			pp.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					ProjectCoordination.setActiveProject(p.name);
					refresh();
				}
			});
			for (String fn : p.fv2FileNames) {
				FV2Data fd = p.models.get(fn);
				// The data file tiles belong to the data objects and are reused on every rebuild,
				// so clicks is added only once; otherwise each refresh would stack another
				// listener.
				if (!Arrays.asList(fd.dp.getMouseListeners()).contains(clicks))
					fd.dp.addMouseListener(clicks);
				fd.dp.refresh();
				pp.add(fd.dp);
			}
			for (SomData sd : p.soms) {
				SomInfoPanel sip = new SomInfoPanel(sd);
				// Only a SOM of the active project can be marked as chosen.
				sip.choosen = name.equals(active) && p.getActiveSom() == sd.id;
				sip.refresh();
				sip.addMouseListener(clicks);
				pp.add(sip);
			}
			add(pp);
		}
		// With a null frame the navigation bar is left as it is.
		if (mf != null)
			mf.pipePanel.setActiveButton("overview");
		revalidate();
		repaint();
	}
}
