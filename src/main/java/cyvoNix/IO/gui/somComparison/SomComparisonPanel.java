/*
 * Lets the user compare the active SOM of the active project with its other SOMs. The active SOM
 * is drawn large as a grid of per-cell panels, rendered by the project's BufferedImageRenderer and
 * then a DensRenderer. Each other SOM gets a RenderMarkedObjectsSomPanel showing object counts.
 * Clicking a cell of the large grid takes that cell's object ids and has every small panel shade
 * the cells where those objects landed.
 */
package cyvoNix.IO.gui.somComparison;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.IO.gui.MainFrame;
import cyvoNix.IO.gui.somCreation.SomCellDetailPanel;
import cyvoNix.IO.gui.somRenderer.BufferedImageRenderer;
import cyvoNix.IO.gui.somRenderer.DensRenderer;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.som.Som;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SomComparisonPanel extends JPanel implements MouseListener{

	private static final long serialVersionUID = 1L;
	private JPanel mainSomPanel;
	private JPanel massSomPanel;
	private JPanel leftPanel = new JPanel();
	private JPanel scdp;
	private Som mainSom;
	private SomData mainSomData;
	private BufferedImageRenderer bir;
	private Project p;
	private JPanel jps[];
	private RenderMarkedObjectsSomPanel soms[];
	private int hash;
	private JCheckBox bir_b;
	private JCheckBox dr_b;
	private DensRenderer dr;
	private int maxWidth;

	public SomComparisonPanel(MainFrame m){
		// Width budget for one row of small SOM panels, 500 pixels less than the main frame.
		maxWidth = m.frame.getWidth()-500;
		
		p = ProjectCoordination.getProject(ProjectCoordination.getActiveProject());
		mainSom = p.soms.get(p.getActiveSom()).som;
		mainSomData = p.soms.get(p.getActiveSom());
		p.models.get(p.aktiveModel);		
		// One panel for each SOM but the active one.
		soms = new RenderMarkedObjectsSomPanel[p.soms.size()-1];
		scdp = new JPanel();
		buildLeftPanel();
		add(leftPanel);
		setVisible(true);
	}

	private void buildLeftPanel(){
		leftPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		buildMainSomPanel();
		c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
		leftPanel.add(mainSomPanel,c);

		c.gridx = 1; c.gridy = 0; c.gridwidth = 1;
		c.ipadx = 300; 
		c.ipady = 300;
		// Fills soms, which buildMassSomPanel reads next; reordering these calls would leave null
		// entries there.
		buildOtherSoms();


		c.gridwidth = 2; c.gridx = 0; c.gridy = 1;
		buildMassSomPanel();
		leftPanel.add(massSomPanel,c);
	}


	private void buildMainSomPanel(){
		bir_b = new JCheckBox();
		dr_b = new JCheckBox();

		bir_b.setSelected(true);
		dr_b.setSelected(true);
		
		mainSomPanel = new JPanel();
		mainSomPanel.setAlignmentY(0);
		
		jps = new JPanel[mainSom.xdim*mainSom.ydim];
		for(int i = 0; i<mainSom.xdim*mainSom.ydim; i++){
			JPanel j = new JPanel();
			// The cell index is stored as the component name so mouseClicked can recover it.
			j.setName(String.valueOf(i));
			j.addMouseListener(this);			
			jps[i]=j;
		}

		// A new DensRenderer is created whenever the project's hash code differs from the stored
		// one.
		if(p.hashCode() != hash){
			dr = new DensRenderer();
			hash = p.hashCode();
		}

		bir = p.getBufferedImageRenderer();

		mainSomPanel.setLayout(new GridLayout(mainSom.ydim, mainSom.xdim));
		
		// Both boxes are selected just above, so both renderers run, and the BufferedImageRenderer
		// output is passed into the DensRenderer.
		if(bir_b.isSelected())
			jps = bir.renderSOM(jps, p.soms.get(p.getActiveSom()), 300, 300);

		if(dr_b.isSelected())
			jps=dr.renderSOM(jps, mainSomData);

		for(int i = 0; i<mainSom.xdim*mainSom.ydim; i++){
			mainSomPanel.add(jps[i]);
		}

		mainSomPanel.setVisible(true);
	}

	private void buildOtherSoms(){
		// i walks project SOM indices and k walks panel slots, and i steps over the active SOM.
		// Example: with 4 SOMs and SOM 1 active, slots 0 to 2 take SOMs 0, 2 and 3.
		for(int i=0, k=0; k<soms.length; k++, i++){
			if(i == p.getActiveSom())
				i++;
			SomData somd = p.soms.get(i);
			FV2Data fvd = p.models.get(somd.DataModelName);
			RenderMarkedObjectsSomPanel rmo = new RenderMarkedObjectsSomPanel(somd, fvd);
			soms[k] = rmo;
			soms[k].renderUnmarked();
		}
	}

	private void buildSomCellDetailPanel(int cell){		
		
		Dimension d = new Dimension(300,300);
		scdp = new SomCellDetailPanel(mainSomData, d, cell);
		((SomCellDetailPanel) scdp).addBufferdImageRenderer(p.getBufferedImageRenderer());
		scdp.setVisible(true);
		
	}

	private void buildMassSomPanel(){
		massSomPanel = new JPanel();
		massSomPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		int ypos = 0;
		int curWidth = 0;
		// Panels go left to right. Once the summed width passes maxWidth the row index grows, so
		// the panel that crosses the limit still stays on the current row.
		for(int i=0; i<soms.length; i++){
			c.gridx = -1;
			c.gridy = ypos;
			soms[i].setBorder(BorderFactory.createLineBorder(Color.black));
			// Padding by wid and hei sizes each panel to its SOM grid.
			c.ipadx = soms[i].wid;
			c.ipady = soms[i].hei;
			massSomPanel.add(soms[i],c);
			
			curWidth += soms[i].wid;
			if(curWidth > maxWidth){
				ypos ++;
				curWidth = 0;
			}
		}
	}



	public void refresh(){}

	@Override
	public void mouseClicked(MouseEvent me) {
		// The name set in buildMainSomPanel gives the cell index. Cells holding no objects yield
		// null ids, which renderMarked ignores.
		int cell = Integer.valueOf(me.getComponent().getName());

		ArrayList<Integer> ids = mainSomData.CellsObjectIds.get(cell);

		for(int i=0; i<soms.length; i++){
			soms[i].renderMarked(ids);
		}

		validate();
	}

	@Override
	public void mouseEntered(MouseEvent event) {

	}

	@Override
	public void mouseExited(MouseEvent event) {

	}

	@Override
	public void mousePressed(MouseEvent event) {

	}

	@Override
	public void mouseReleased(MouseEvent event) {

	}

}
