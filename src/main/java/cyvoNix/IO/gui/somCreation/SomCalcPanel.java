/*
 * Trains self-organizing maps (SOMs) on the active project's loaded data model and shows the
 * active map as a grid of one panel per cell, with training settings and render options on the
 * right of a split pane. The constructor loads the data and builds only the settings side.
 * refresh() or a finished training is what fills the grid, by setting the som field and calling
 * buildGridPanel(). Checkbox and button actions come back through actionPerformed, which rebuilds
 * the grid with the selected renderers. Pressing a cell that has mapped objects opens a
 * SomCellDetailFrame for it.
 */
package cyvoNix.IO.gui.somCreation;

import fv2.model.DataModel;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.IO.file.ExportForPeter;
import cyvoNix.IO.gui.MainFrame;
import cyvoNix.IO.gui.StatusPanel;
import cyvoNix.IO.gui.somRenderer.BufferedImageRenderer;
import cyvoNix.IO.gui.somRenderer.CellColorer;
import cyvoNix.IO.gui.somRenderer.CustomRendererExample;
import cyvoNix.IO.gui.somRenderer.DensRenderer;
import cyvoNix.IO.gui.somRenderer.TwoDColormapRenderer;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;
import cyvoNix.util.som.TrainSom;
import cyvoNix.util.som.UMatrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Listens to its own checkboxes, buttons and combo box as ActionListener, and to every cell panel
 * as MouseListener; only mousePressed does anything.
 */
public class SomCalcPanel extends JPanel implements ActionListener, MouseListener {

	JPanel configPanel;
	JPanel gridPanel;

	private DataModel dm;

	private int xDim;
	private int yDim;

	private JTextField xSize;
	private JTextField ySize;

	private JTextField iter;
	private JTextField rad;
	private JTextField rate;

	private JTextField iterI;
	private JTextField radI;
	private JTextField rateI;


	/**
	 * One panel per SOM cell in row-major order; each renderer in buildGridPanel takes this array
	 * and returns the array that is then shown.
	 */
	private JPanel[] somPanels;

	private MainFrame m;

	private JSplitPane jsp;

	/**
	 * True once the project has an active SOM; buildConfigPanel reads it to choose between the
	 * single training button and the add/override pair.
	 */
	boolean run = false;

	boolean dr_boolean = false;
	boolean bir_boolean= false;
	private String[] colorMaps;
	
	JCheckBox dr_b;
	JCheckBox bir_b;
	JCheckBox cr_b;

	JComboBox engines;
	JComboBox colmap;

	/**
	 * Stays 0 until buildGridPanel has run once; actionPerformed ignores every render-option and
	 * export command while it is 0, so those controls do nothing before a grid exists.
	 */
	private int hash = 0;

	BufferedImageRenderer bir;
	DensRenderer dr;

	FV2Data dat;
	Som som;
	Project p;
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param mf
	 */

	public SomCalcPanel(MainFrame mf) {

		m = mf;
		System.out.println("active p: " + ProjectCoordination.getActiveProject());
		// Loads the active model of the active project; dm then supplies the element count that
		// sizes the default map and iteration counts.
		p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		dat = p.models.get(p.aktiveModel);
		dat.load();
		dm = dat.dm;
		run = p.getActiveSom() != -1;

		// Default map is about 3:2 and scales with the square root of the element count, e.g.
		// 10000 elements give di = 20, xDim = 60, yDim = 40; under 25 elements it truncates to 0.
		double di = Math.sqrt(dm.getElementCount()) / 5;
		xDim = (int) (di * 3);
		yDim = (int) (di * 2);

		jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);


		buildConfigPanel();

		// Empty placeholder with the grid's size; the cell grid only appears once refresh() or a
		// training calls buildGridPanel().
		gridPanel = new JPanel();
		gridPanel.setPreferredSize(new Dimension(m.frame.getWidth() - 320, m.frame.getHeight() - 100));
		jsp.setLeftComponent(gridPanel);


		this.add(jsp);

	}


	/**
	 * Rebuilds the whole grid from the active SomData; needs an active SOM index other than -1 and
	 * the som field set, because tooltips read som.getSomData2().
	 */
	private void buildGridPanel() {


		gridPanel = new JPanel();
		gridPanel.setPreferredSize(new Dimension(m.frame.getWidth() - 320, m.frame.getHeight() - 100));

		/*
		 * 1 Panel pro Zelle def.
		 */

		System.out.println(p.getActiveSom());
		int somx = p.soms.get(p.getActiveSom()).som.xdim;
		int somy = p.soms.get(p.getActiveSom()).som.ydim;

		int panelCount = somx * somy;

		somPanels = new JPanel[panelCount];
		for (int i = 0; i < panelCount; i++) {
			JPanel j = new JPanel();
			// The name is the cell index as text; mousePressed parses it back to look the cell up.
			j.setName(String.valueOf(i));
			j.addMouseListener(this);
			// Tooltip shows the first two values of row i of getSomData2().
			String strin = String.valueOf(som.getSomData2()[i][0]) + "," + String.valueOf(som.getSomData2()[i][1]);
			j.setToolTipText(strin);
			somPanels[i] = j;

		}

		// Renderer init
		if (p.hashCode() != hash) {
			// The density renderer is only recreated when the project's hash code differs from the
			// stored one, so it is kept across rebuilds for the same project.
			dr = new DensRenderer();
			hash = p.hashCode();
		}

		cellColorer = new CellColorer();
		c2rend = new TwoDColormapRenderer();
		bir = p.getBufferedImageRenderer();

		// Rows = somy, columns = somx, and panels are added in index order, so with somx = 60
		// panel 75 lands in row 1, column 15.
		gridPanel.setLayout(new GridLayout(somy, somx));

		//	renderers

		if (dr_b.isSelected())
			somPanels = dr.renderSOM(somPanels, p.soms.get(p.getActiveSom()));

		// If both 2D colormap boxes are ticked, the linear one is rendered and the nonlinear one
		// is cleared.
		if (c2lin_b.isSelected() || c2nonlin_b.isSelected()) {

			somPanels = c2rend.renderSOM(somPanels, p.soms.get(p.getActiveSom()), c2lin_b.isSelected());
			if (c2lin_b.isSelected())
				c2nonlin_b.setSelected(false);
			else
				c2lin_b.setSelected(false);
		}
		
		if (color_b.isSelected()){

			SomData sd = p.soms.get(p.getActiveSom());
			// Every feature gets weight 1, so the U-matrix distances weigh all vdim components
			// equally.
			double[] weights = new double[sd.som.vdim];
			for (int i = 0; i < weights.length; ++i) {
				weights[i] = 1;
			}
			UMatrix uM = new UMatrix();
			double[][] distances = uM.calculateUMatrix(sd.som, weights);

			cellColorer.setDistanceMatrix(distances);
			somPanels = cellColorer.renderSOM(somPanels, sd);
		}
		

		if (bir_b.isSelected()) {
			// The image renderer is given the grid's preferred size in pixels, derived from the
			// main frame size minus 320 by 100.
			somPanels = bir.renderSOM(somPanels, p.soms.get(p.getActiveSom()), (int) gridPanel.getPreferredSize().getWidth(), (int) gridPanel.getPreferredSize().getHeight());
		}

		if (cr_b.isSelected()) {
			CustomRendererExample cre = new CustomRendererExample();
			somPanels = cre.renderSOM(somPanels, p.soms.get((p.getActiveSom())));
		}

		// Added only after all renderers ran, so the panels shown are those returned by the last
		// enabled renderer.
		for (int i = 0; i < panelCount; i++) {
			gridPanel.add(somPanels[i]);
		}

		// Replaces whatever grid was on the left of the split pane.
		jsp.setLeftComponent(gridPanel);
		gridPanel.setVisible(true);



	}

	JCheckBox color_b;
	JCheckBox c2lin_b;
	JCheckBox c2nonlin_b;

	boolean color_boolean = true;
	boolean c2lin_boolean = false;
	boolean c2nonlin_boolean = false;

	CellColorer cellColorer = null;
	TwoDColormapRenderer c2rend = null;;

	/**
	 * Builds a new settings panel on each call and puts it on the right of the split pane,
	 * replacing the old one; field defaults come from the current xDim, yDim and dm.
	 */
	private void buildConfigPanel() {

		int xc = 0;
		int yc = 0;

		configPanel = new JPanel();
		configPanel.setLayout(new BorderLayout(5, 0));
		configPanel.setPreferredSize(new Dimension(120, m.frame.getHeight() - 100));
		JLabel header = new JLabel("SOM Configuration");

		JPanel optionPanel = new JPanel();
		optionPanel.setSize(220, 100);
		optionPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = xc;
		c.gridy = yc;
		c.ipadx = 2;

		optionPanel.add(header, c);

		c.ipadx = 1;
		yc++;

		xSize = new JTextField(String.valueOf(xDim), 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(xSize, c);
		JLabel xSize_l = new JLabel("X Size");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(xSize_l, c);

		yc++;

		ySize = new JTextField(String.valueOf(yDim), 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(ySize, c);
		JLabel ySize_l = new JLabel("Y-Size");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(ySize_l, c);
		yc++;



		// Defaults scale with the element count: 100 iterations per element for the initial phase
		// and 200 for the main phase, e.g. 10000 elements give 1000000 and 2000000.
		int iterationI = 100 * dm.getElementCount();

		iterI = new JTextField(String.valueOf(iterationI), 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(iterI, c);
		JLabel iterI_l = new JLabel("Ini. Iterations");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(iterI_l, c);
		yc++;

		// Initial radius is half of yDim and the main radius a third, each at least 2; yDim = 40
		// gives 20 and 13, yDim = 2 gives 1 and 0, both raised to 2.
		int radiusI = yDim / 2;

		if (radiusI < 2)
			radiusI = 2;

		radI = new JTextField(String.valueOf(radiusI), 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(radI, c);
		JLabel radI_l = new JLabel("Ini. Learning Radius");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(radI_l, c);
		yc++;

		rateI = new JTextField("0.05", 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(rateI, c);
		JLabel rateI_l = new JLabel("Ini. Learning Rate");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(rateI_l, c);
		yc++;


		int iteration = 200 * dm.getElementCount();

		iter = new JTextField(String.valueOf(iteration), 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(iter, c);
		JLabel iter_l = new JLabel("Iterations");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(iter_l, c);
		yc++;

		int radius = yDim / 3;

		if (radius < 2)
			radius = 2;

		rad = new JTextField(String.valueOf(radius), 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(rad, c);
		JLabel rad_l = new JLabel("Learning Radius");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(rad_l, c);
		yc++;
		



		rate = new JTextField("0.03", 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(rate, c);
		JLabel rate_l = new JLabel("Learning Rate");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = yc;
		optionPanel.add(rate_l, c);
		yc++;



		/*
		 * auswahl der engines
		 */

		String somEngines[] = { "SomPack", "Bernd" };
		// Index 0 makes training call calculateT(), any other index calculateJ().
		engines = new JComboBox(somEngines);
		engines.setSelectedIndex(0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(engines, c);
		yc++;


		/*
		 * DR Render
		 */

		dr_b = new JCheckBox("Dense Renderer");
		dr_b.setSelected(dr_boolean);
		dr_b.setActionCommand("dr_c");
		dr_b.addActionListener(this);
		c.gridx = 0;
		c.gridy = yc;

		optionPanel.add(dr_b, c);
		yc++;
		
		c2lin_b = new JCheckBox("Linear 2D coloring");
		c2lin_b.setSelected(c2lin_boolean);
		c2lin_b.setActionCommand("lin_c");
		c2lin_b.addActionListener(this);
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(c2lin_b, c);		
		yc++;

		c2nonlin_b = new JCheckBox("Nonlinear 2D coloring");
		c2nonlin_b.setSelected(c2nonlin_boolean);
		c2nonlin_b.setActionCommand("nonlin_c");
		c2nonlin_b.addActionListener(this);
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(c2nonlin_b, c);
		yc++;
		
		/*
		 * Coloring + Distances
		 */
		
		color_b = new JCheckBox("Coloring + distances");
		color_b.setSelected(color_boolean);
		color_b.setActionCommand("color+dist");
		color_b.addActionListener(this);
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(color_b, c);
		yc++;

		/*
		 * Image Renderer
		 */

		bir_b = new JCheckBox("Image Renderer");
		bir_b.setSelected(bir_boolean);
		bir_b.setActionCommand("bir_c");
		bir_b.addActionListener(this);
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(bir_b, c);
		yc++;

		/*
		 * custom Renderer
		 */
		cr_b = new JCheckBox("Custom Renderer");
		cr_b.setSelected(false);
		// This box shares the image renderer's command, so toggling it takes the bir_c branch in
		// actionPerformed, which also rebuilds the grid.
		cr_b.setActionCommand("bir_c");
		cr_b.addActionListener(this);
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(cr_b, c);
		yc++;


		// Without an active SOM there is nothing to override, so only one training button is
		// offered.
		if (!run) {

			JButton train_b = new JButton("start Training");
			train_b.addActionListener(this);
			train_b.setActionCommand("train");
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = yc;
			optionPanel.add(train_b, c);

		}

		else {

			JButton traina_b = new JButton("start & add");
			traina_b.addActionListener(this);
			traina_b.setActionCommand("train_a");
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = yc;
			optionPanel.add(traina_b, c);

			JButton traino_b = new JButton("start & override");
			traino_b.addActionListener(this);
			traino_b.setActionCommand("train_o");
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 1;
			c.gridy = yc;
			optionPanel.add(traino_b, c);

		}

		yc++;

		JButton efp_b = new JButton("EfP");
		efp_b.addActionListener(this);
		efp_b.setToolTipText("Exports Cell-Cell Distances for Anton");
		efp_b.setActionCommand("efp_c");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(efp_b, c);

		yc++;

		// The index chosen here is used to look up the same array when writing Config.colorMap.
		colorMaps = new String[]{"HE", "CIELab", "XYZ"};

		colmap = new JComboBox(colorMaps);
		colmap.setSelectedIndex(0);
		colmap.setActionCommand("colmap_ac");
		colmap.addActionListener(this);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = yc;
		optionPanel.add(colmap, c);
		yc++;
		
		
		configPanel.add(optionPanel, BorderLayout.NORTH);
		// Re-adds the component registered through addComponentToConfigPanel, so it survives each
		// rebuild of this panel.
		if(extraComponent!=null)
			configPanel.add(extraComponent, BorderLayout.SOUTH);

		configPanel.setVisible(true);
		jsp.setRightComponent(configPanel);

	}

	/**
	 * Sollte gerufen werden wenn sich die Datenbasis ändert.
	 */
	public void refresh() {

		// Re-reads the active project and model, resets the default map size from the new element
		// count and rebuilds the settings; the grid is rebuilt only if the project has an active
		// SOM.
		p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		dat = p.models.get(p.aktiveModel);
		dat.load();
		dm = dat.dm;

		double di = Math.sqrt(dm.getElementCount()) / 5;
		xDim = (int) (di * 3);
		yDim = (int) (di * 2);

		buildConfigPanel();

		if (p.getActiveSom() != -1) {
			som = p.soms.get(p.getActiveSom()).som;

			buildGridPanel();
		}


	}
	
	protected Component extraComponent = null;
	
	/**
	 * Accepts one extra component below the options; returns false for null or when one is already
	 * registered, true otherwise.
	 */
	public boolean addComponentToConfigPanel(Component comp){
		if (comp==null)
			return false;
		
		if(extraComponent!=null)
			return false;
		
		extraComponent = comp;
		// When the panel is on screen it is hidden, changed, invalidated and shown again so the
		// new component gets laid out.
		if (configPanel.isShowing()){
			configPanel.setVisible(false);
			configPanel.add(extraComponent, BorderLayout.SOUTH);
			configPanel.invalidate();
			configPanel.setVisible(true);
		}
		else
			configPanel.add(extraComponent, BorderLayout.SOUTH);
		
		return true;
	}

	/**
	 * Gibt die JPanel[]{} zurück, mit denen die SOM gerendert wurde
	 * 
	 * @return
	 */
	public JPanel[] getSomPanels() {
		return somPanels;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Each command is checked by its own if, so at most one branch matches a given command
		// string.
		String et = e.getActionCommand();

		
		// Farbmap wuurde ausgewählt
		if (et.equals("colmap_ac") && hash != 0) {
			
			int i = colmap.getSelectedIndex();
			// Only stores the map name in the global config; no rebuild is triggered here.
			Config.colorMap = colorMaps[i];
		}
		
		
		// BufferedImage-Renderer wurde ausgewählt
		if (et.equals("bir_c") && hash != 0) {

			bir_boolean = bir_b.isSelected();
			buildGridPanel();

		}
		
		//	dens Renderer
		if (et.equals("dr_c") && hash != 0) {
			
			dr_boolean = dr_b.isSelected();
			buildGridPanel();
		}

		if (et.equals("efp_c") && hash != 0) {
			// Exports the current som field; after a training that is the newly trained map.
			ExportForPeter evp = new ExportForPeter(som);
			evp.export();
		}
		
		// coloring lin
		if ((et.equals("lin_c") || et.equals("nonlin_c")) && hash != 0){
			
			// Makes the two 2D colormap boxes behave as alternatives: ticking one clears the
			// other, unticking leaves both as they are.
			if (et.equals("lin_c") && c2lin_b.isSelected())
				c2nonlin_b.setSelected(false);
			
			else
				if (et.equals("nonlin_c") && c2nonlin_b.isSelected())
					c2lin_b.setSelected(false);
			
			c2lin_boolean = c2lin_b.isSelected();
			c2nonlin_boolean = c2nonlin_b.isSelected();
			buildGridPanel();
		}
		
		
		// Coloring + Distances
		if (et.equals("color+dist") && hash != 0) {
			
			color_boolean = color_b.isSelected();
			buildGridPanel();
		}
		
		// SOM train befehl
		
		if (et.equals("train") || et.equals("train_a") || et.equals("train_o")) {

			// Checkbox states are copied into the fields before buildConfigPanel recreates the
			// boxes from them, so they keep their state.
			dr_boolean = dr_b.isSelected();
			bir_boolean = bir_b.isSelected();
			c2lin_boolean = c2lin_b.isSelected();
			c2nonlin_boolean = c2nonlin_b.isSelected();
			color_boolean = color_b.isSelected();

			// Integer.valueOf and Double.valueOf throw NumberFormatException on text that is not a
			// number, which ends this handler before training.
			xDim = Integer.valueOf(xSize.getText());
			yDim = Integer.valueOf(ySize.getText());

			// without the DistanceToWinner of an earlier training, which TrainSom leaves out
			int vDim = dm.getFeatureCount() - (dm.getFeatureIndex("DistanceToWinner") < 0 ? 0 : 1);
			System.out.println("vdim: " + vDim);
			int iterationsGlobal = Integer.valueOf(iter.getText());
			int learningDistanceFinal = Integer.valueOf(rad.getText());
			double learningRateInitial = Double.valueOf(rate.getText());



			SomParameterSet sps = new SomParameterSet( xDim, yDim, vDim,  iterationsGlobal,  0, 3.0,  learningDistanceFinal,  learningRateInitial);
			// Initial-phase iterations, radius and rate come from the three Ini. fields; the
			// radius text is parsed as a double.
			sps.setInitialPhase(Integer.valueOf(iterI.getText()), Double.valueOf(radI.getText()), Double.valueOf(rateI.getText()));
			final ArrayList<SomParameterSet> sps_a = new ArrayList<SomParameterSet>();
			sps_a.add(sps);


			StatusPanel.logArea.append("SOM calculation started\n");
			m.frame.validate();
			
			final TrainSom ts = new TrainSom(dm, sps_a);
			

			// Training runs inside this handler and returns before the results are read below.
			if (engines.getSelectedIndex() == 0)
				ts.calculateT();

			else
				ts.calculateJ();
			
			StatusPanel.logArea.append("SOM calculation finished \n");
			StatusPanel.logArea.append("Mapping input Data to SOM started \n");
			// One parameter set was passed in, so the first result is the only map.
			som = ts.getResults().get(0);
			SomData sd = new SomData();
			sd.som = som;
			sd.mapData(dm);
			System.out.println("after vdim " + som.vdim);
			StatusPanel.logArea.append("Mapping input Data to SOM finished \n");

			sd.DataModelName = dat.name;
			sd.parameterSet = sps;
			// The hash is computed after the model name and parameters are set, so it reflects
			// them.
			sd.hashCode = sd.hashCode();

			
			int old = p.getActiveSom();
			// Override needs an active index of 0 or more; set returns the SomData it replaced,
			// which leaves the unsaved list while the new one is added, and the index stays
			// active. All other cases add the map as a new SomData.
			if (et.equals("train_o") && old >= 0) {
				// "start & override" puts the new SOM in the place of the active one
				sd.ProjectName = p.name;
				sd.id = old;
				p.unsavedSoms.remove(p.soms.set(old, sd));
				p.unsavedSoms.add(sd);
				p.setActiveSom(old);
			} else
				p.addSomData(sd, false);
			m.pipePanel.setActiveButton("dummi");
			run = true;
			// Rebuilt because run is now true, which turns the single training button into the
			// add/override pair.
			buildConfigPanel();
			buildGridPanel();
			System.out.println("som id: " + sd.id);
			System.out.println("winsize: " + sd.winnerNeuronsOfObjects.size());
			
		}
	}

	@Override
	public void mouseClicked(MouseEvent me) {

	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	@Override
	public void mousePressed(MouseEvent me) {

		// Cells without an entry in CellsObjectIds (no mapped objects) are ignored; the name is
		// the index set in buildGridPanel.
		String name = me.getComponent().getName();
		if (!p.soms.get(p.getActiveSom()).CellsObjectIds.containsKey(Integer.valueOf(name)))
			return;

		// Passes the image renderer from the last grid build, so the detail view can use the same
		// images.
		JFrame j = new SomCellDetailFrame(name, p.soms.get(p.getActiveSom()), bir);
		j.setVisible(true);

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {

	}

}
