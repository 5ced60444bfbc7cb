/*
 * Tile for one data file in the project overview. It shows the file's counts once its data are
 * loaded and a border that tells its state. A press makes the file and its project active through
 * ProjectCoordination and the project's aktiveModel.
 */
package cyvoNix.IO.gui.projectOverview;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Overview tile of one data file: icon, name, feature count (co) and object count (r). A press
 * makes the file the active data of its project and the project the active one.
 */
public class FV2InfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Counts as text; they stay "?" until fd.dm is set and refresh reads them.
	 */
	public String co = "?";
	public String r = "?";

	private FV2Data fd;
	private JLabel count_l = new JLabel();

	public FV2InfoPanel(FV2Data fd) {
		this.fd = fd;
		setLayout(new GridLayout(0, 1));
		// When the icon cannot be read, the tile simply has no icon row.
		try {
			add(new JLabel(new ImageIcon(ImageIO.read(new File(Config.ownPath + "/applicationData/icons/file_fv2.PNG")))));
		} catch (IOException e) {
			// no icon, the labels still show the file
		}
		add(new JLabel("Name: " + fd.name));
		add(count_l);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				Project p = ProjectCoordination.getProject(FV2InfoPanel.this.fd.projectName);
				if (p != null) {
					ProjectCoordination.setActiveProject(p.name);
					p.aktiveModel = FV2InfoPanel.this.fd.name;
				}
				// This listener redraws only this tile's border.
				refresh();
			}
		});
		refresh();
	}

	public void refresh() {
		if (fd.dm != null) {
			co = String.valueOf(fd.getFeatureCount());
			r = String.valueOf(fd.getObjectCount());
		}
		count_l.setText("Features: " + co + ", objects: " + r);
		Project p = ProjectCoordination.getProject(fd.projectName);
		boolean active = p != null && p.name.equals(ProjectCoordination.getActiveProject()) && fd.name.equals(p.aktiveModel);
		// Active means its project is the active one and this file is that project's aktiveModel:
		// blue, 3 px. Otherwise the border is 1 px, gray when fd.avaliable and red when not.
		setBorder(BorderFactory.createLineBorder(active ? Color.BLUE : (fd.avaliable ? Color.GRAY : Color.RED), active ? 3 : 1));
	}
}
