/*
 * Builds and drives the main window. The File menu and the navigation bar both send view names and
 * commands here, and setView swaps the one centre component. Call the constructor first, then
 * setWindowListener if wanted, then openFrame, which lays out the frame and shows the overview.
 * Every view decision reads the active project from ProjectCoordination, so menu actions change
 * that shared state first and then call setView to show it.
 */
package cyvoNix.IO.gui;

import cyvoNix.DataModel.Project;
import cyvoNix.IO.file.MyImageIO;
import cyvoNix.IO.file.OpenFV;
import cyvoNix.IO.file.SOMFilter;
import cyvoNix.IO.gui.projectOverview.ProjectsOverviewPanel;
import cyvoNix.IO.gui.somComparison.SomComparisonPanel;
import cyvoNix.IO.gui.somCreation.SomCalcPanel;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.control.Status;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Main window of the SOM tool: navigation bar on top, the current view in the middle (project
 * overview "overview", SOM calculation "calcSOM", SOM comparison "compare") and the log at the
 * bottom. The frame is sized from Config when it is created.
 */
public class MainFrame implements ActionListener {

	public JFrame frame;
	public ProjectsOverviewPanel loadPanel;
	public PipePanel pipePanel;

	/**
	 * Fixed holder in the frame's centre; setView only replaces its child, so the frame's own
	 * layout is built once.
	 */
	private JPanel viewPanel = new JPanel(new BorderLayout());
	/**
	 * The scroll pane shown now; export paints this one, so it always reflects the last setView.
	 */
	private Component view;
	private SomCalcPanel somCalcPanel;
	/**
	 * Project name and data file the cached somCalcPanel was built for, joined as "project/file".
	 */
	private String calcKey;

	public MainFrame() {
		frame = new JFrame("cyvoNix SOM");
		frame.setSize(Config.xresolution, Config.yresolution);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Both panels get this frame so their buttons and tiles can call setView; the overview
		// panel stays empty until setView or a press refreshes it.
		pipePanel = new PipePanel(this);
		loadPanel = new ProjectsOverviewPanel(this);
	}

	public void setWindowListener(WindowListener wl) {
		frame.addWindowListener(wl);
	}

	public void openFrame() {
		JMenuBar mb = new JMenuBar();
		JMenu file = new JMenu("File");
		// Each pair is menu label and action command; actionPerformed branches on the command, so
		// a new entry needs a matching branch there.
		String[][] items = { { "New project", "new" }, { "Open FV2", "openFV2" }, { "Open SOM", "openSOM" }, { "Save", "save" },
				{ "Export image", "export" }, { "Exit", "exit" } };
		for (String[] it : items) {
			JMenuItem mi = new JMenuItem(it[0]);
			mi.setActionCommand(it[1]);
			mi.addActionListener(this);
			file.add(mi);
		}
		mb.add(file);
		frame.setJMenuBar(mb);

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(pipePanel, BorderLayout.NORTH);
		frame.getContentPane().add(viewPanel, BorderLayout.CENTER);
		frame.getContentPane().add(new StatusPanel(), BorderLayout.SOUTH);
		setView("overview");
		frame.setVisible(true);
	}

	/**
	 * Shows a view. A view whose input is missing (no active project or data file, no active SOM)
	 * falls back to the project overview.
	 */
	public void setView(String name) {
		Project p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		if (name.equals("calcSOM") && p != null && p.models.get(p.aktiveModel) != null) {
			String key = p.name + "/" + p.aktiveModel;
			// The calculation panel is kept while the same file of the same project stays active,
			// and rebuilt when either changes; for project A and file x.fv2 the key is A/x.fv2, so
			// returning to that view keeps the panel's state.
			if (somCalcPanel == null || !key.equals(calcKey)) {
				somCalcPanel = new SomCalcPanel(this);
				calcKey = key;
			}
			// Refreshed only when the project has an active SOM, that is when getActiveSom() is 0
			// or more.
			if (p.getActiveSom() >= 0)
				somCalcPanel.refresh();
			view = new JScrollPane(somCalcPanel);
		} else if (name.equals("compare") && p != null && p.getActiveSom() >= 0) {
			view = new JScrollPane(new SomComparisonPanel(this));
		} else {
			if (!name.equals("overview"))
				StatusPanel.logArea.append("view " + name + " needs an active project, data file or SOM\n");
			// Overwritten so that Status.View and the marked button name the view that is really
			// shown.
			name = "overview";
			loadPanel.refresh();
			view = new JScrollPane(loadPanel);
		}
		Status.View = name;
		pipePanel.setActiveButton(name);
		// Removing the old child first keeps a single view in the holder; validate and repaint
		// make Swing lay out and draw the swap.
		viewPanel.removeAll();
		viewPanel.add(view, BorderLayout.CENTER);
		frame.validate();
		frame.repaint();
	}

	public SomCalcPanel getSomCalcPanel() {
		return somCalcPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		Project p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		if (c.equals("new")) {
			String name = JOptionPane.showInputDialog(frame, "Name of the new project");
			// Cancel (null), a blank name or a name already in use leaves everything unchanged;
			// the name is stored trimmed.
			if (name != null && name.trim().length() > 0 && ProjectCoordination.getProject(name.trim()) == null) {
				p = new Project();
				p.creatProject(name.trim());
				ProjectCoordination.addProject(p);
				ProjectCoordination.setActiveProject(p.name);
				setView("overview");
			}
		} else if (c.equals("openFV2") || c.equals("openSOM")) {
			if (p == null) {
				JOptionPane.showMessageDialog(frame, "Create or choose a project first.");
			} else if (c.equals("openFV2")) {
				// OpenFV does the opening with the frame, overview panel and project; afterwards,
				// if the project had no active data file, the last entry of fv2FileNames becomes
				// active.
				new OpenFV(frame, loadPanel, p);
				if (p.aktiveModel == null && !p.fv2FileNames.isEmpty())
					p.aktiveModel = p.fv2FileNames.get(p.fv2FileNames.size() - 1);
				setView("overview");
			} else {
				JFileChooser fc = new JFileChooser();
				// The chooser starts in Config.path and lists what SOMFilter accepts; the chosen
				// path is added to the project and the overview is rebuilt to show it.
				fc.setCurrentDirectory(new File(Config.path));
				fc.setFileFilter(new SOMFilter());
				if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
					p.addSom(fc.getSelectedFile().getPath());
					setView("overview");
				}
			}
		} else if (c.equals("save")) {
			ProjectCoordination.save();
			StatusPanel.logArea.append("projects saved\n");
		} else if (c.equals("export")) {
			// At least 1 by 1 because BufferedImage rejects a zero size, which a view not yet laid
			// out has; the current view then paints itself into the image.
			BufferedImage img = new BufferedImage(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), BufferedImage.TYPE_INT_RGB);
			view.paint(img.getGraphics());
			MyImageIO io = new MyImageIO();
			io.setSavePath(Config.path);
			// The name joins the view name and the current time in milliseconds, so exports of the
			// same view at different moments get different names.
			String key = Status.View + "_" + System.currentTimeMillis();
			io.save(img, key);
			StatusPanel.logArea.append("image saved: " + new File(Config.path, key + ".jpg") + "\n");
		} else if (c.equals("exit")) {
			// Sending WINDOW_CLOSING runs the listeners added through setWindowListener, and
			// DISPOSE_ON_CLOSE then disposes the frame, the same path as closing the window by
			// hand.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
	}
}
