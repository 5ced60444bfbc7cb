/*
 * Shows the objects mapped to one SOM cell in a horizontal split pane: the left side is a
 * scrolling grid of bordered panels, one per object id of the cell, and the frame constructor also
 * adds a fixed-width empty right panel. The frame constructor also looks up a display name for
 * each object in the active project's data model. The panels get content only when
 * addBufferdImageRenderer or refresh runs renderLeft and then buildLeft. renderLeft fills them
 * with the project renderer's images, or else with text panes. buildLeft then lays them out three
 * per row.
 */
package cyvoNix.IO.gui.somCreation;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.IO.gui.somRenderer.BufferedImageRenderer;
import cyvoNix.control.ProjectCoordination;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

public class SomCellDetailPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private SomData sd;
	private JSplitPane jsp;
	private JPanel right;
	private JScrollPane left;
	private boolean bir_b = false;
	private JPanel[] jps;
	private BufferedImageRenderer bir;
	private JFrame f = null;
	int cellID;
	private Dimension d;
	private DataModel dm;

	/**
	 * One display name per object id of the cell, in the same order as the id list; only the frame
	 * constructor fills it.
	 */
	ArrayList<String> names = new ArrayList();

	/**
	 * Creates a cell detail panel for a given cell within a given SOM.
	 * 
	 * @param sd
	 *            somData Object
	 * @param f
	 *            the JFrame containing this panel
	 * @param cellID
	 *            id number of the selected cell
	 */
	public SomCellDetailPanel(SomData sd, JFrame f, int cellID) {
		this.cellID = cellID;
		this.sd = sd;
		this.f = f;
		// Names come from the active project's active model, while addBufferdImageRenderer takes
		// its renderer from sd.ProjectName.
		String activePro = ProjectCoordination.getActiveProject();
		Project pr = ProjectCoordination.getProject(activePro);
		String activeMd = pr.aktiveModel;
		FV2Data fvd = pr.models.get(activeMd);
		dm = fvd.dm;

		ArrayList<Integer> oids = sd.CellsObjectIds.get(cellID);
		for (int i = 0; i < oids.size(); i++) {
			// Characteristic 0 of each entry is used as the object's display name.
			DataEntry de = dm.get(1L, oids.get(i).intValue());
			names.add(de.getCharacteristicOfClassification(0));
		}

		// Index i of jps matches index i of the cell's id list, which renderCell and the text
		// fallback both rely on.
		jps = new JPanel[oids.size()];

		for (int i = 0; i < jps.length; i++) {
			jps[i] = new JPanel();
			jps[i].setBorder(BorderFactory.createLineBorder(Color.black));
		}

		jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// buildRight reads the frame's height, so only this constructor calls it; the left
		// component is set later by buildLeft.
		buildRight();

		jsp.setVisible(true);
		add(jsp);
		setVisible(true);
	}

	/**
	 * Here no names are looked up and no right component is set; d supplies the size that
	 * addBufferdImageRenderer uses when f is null.
	 */
	public SomCellDetailPanel(SomData sd, Dimension d, int cellID) {
		this.cellID = cellID;
		this.sd = sd;
		this.d = d;

		ArrayList<Integer> oids = sd.CellsObjectIds.get(cellID);
		jps = new JPanel[oids.size()];

		for (int i = 0; i < jps.length; i++) {
			jps[i] = new JPanel();
			jps[i].setBorder(BorderFactory.createLineBorder(Color.black));
		}
		jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jsp.setVisible(true);
		add(jsp);
		setVisible(true);

	}

	/**
	 * Uses the BufferedImageRenderer of the SOM's project to fill the detail panel. The passed renderer is ignored.
	 * 
	 */
	public void addBufferdImageRenderer(BufferedImageRenderer bir) {
		this.bir = ProjectCoordination.getProject(sd.ProjectName).getBufferedImageRenderer();
		bir_b = this.bir.hasImages();

		if (f != null) {
			// Example: a 1000x700 frame renders into 760x700 and calls buildLeft with 820x660,
			// which gives the scroll pane a preferred size of 640x620.
			renderLeft(f.getWidth() - 240, f.getHeight());
			buildLeft(3, f.getWidth() - 180, f.getHeight() - 40);
		} else {
			renderLeft((int) d.getWidth(), (int) d.getHeight());
			buildLeft(3, (int) d.getWidth(), (int) d.getHeight());
		}
	}

	private void renderLeft(int x, int y) {
		// reset jps
		for (int i = 0; i < jps.length; i++) {
			jps[i] = new JPanel();
			jps[i].setBorder(BorderFactory.createLineBorder(Color.black));
		}

		if (bir_b && bir.hasImages()) {
			jps = bir.renderCell(sd.CellsObjectIds.get(cellID), jps, x, y, names.isEmpty() ? null : names);
		} else {
			ArrayList<Integer> c = sd.CellsObjectIds.get(cellID);
			for (int i = 0; i < c.size(); i++) {
				JTextPane tf = new JTextPane();
				tf.setEditable(false);
				// With no names, as after the Dimension constructor, the pane shows the object id
				// instead.
				tf.setText(i < names.size() ? names.get(i) : String.valueOf(c.get(i)));
				jps[i].add(tf);
			}
		}
	}

	private void buildRight() {
		right = new JPanel();
		right.setVisible(true);
		right.setPreferredSize(new Dimension(150, (f.getHeight() - 40)));
		jsp.setRightComponent(right);
	}

	private void buildLeft(int cellsPerRow, int x, int y) {
		JPanel j = new JPanel();
		j.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Worked numbers: 7 panels give 3 rows. Panel z sits at row z/3 and column z%3, so panel 4
		// goes to row 1, column 1.
		int rows = (jps.length / cellsPerRow) + 1;

		System.out.println("Objects: " + jps.length + " --> rows: " + rows);

		for (int i = 0; i <= rows; i++) {
			for (int k = 0; k < cellsPerRow; k++) {
				int z = i * 3 + k;
				if (z < jps.length) {
					c.gridx = k;
					c.gridy = i;

					j.add(jps[z], c);
				}
			}
		}
		// Only vertical scrolling is offered, so the row width must fit the pane.
		left = new JScrollPane(j, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		left.setPreferredSize(new Dimension(x - 180, y - 40));
		left.setVisible(true);
		jsp.setLeftComponent(left);
	}

	/**
	 * Builds a new grid for the size x,y: renderLeft gets the width minus 240, and buildLeft gets
	 * x and y unchanged.
	 */
	public void refresh(int x, int y) {
		renderLeft(x - 240, y);
		buildLeft(3, x, y);
	}
}
