/*
 * Shows one SOM of a project as a clickable tile: an icon reflecting its state, its hash code as
 * the name and its grid size. The broken, disabled and choosen flags decide the icon through
 * getIcon, and refresh reapplies the icon and name after any change. A mouse press makes the SOM's
 * project the active one. If the tile is neither broken nor disabled, the press also toggles
 * selection, writing this SOM's id, or the previously active id, back to the project as its active
 * SOM.
 */
package cyvoNix.IO.gui.projectOverview;

import cyvoNix.DataModel.SomData;
import cyvoNix.config.Config;
import cyvoNix.control.ProjectCoordination;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SomInfoPanel extends JPanel implements MouseListener{
	private static final long serialVersionUID = 1L;

	boolean choosen = false;		//true if this object is "clicked"
	boolean disabled = false;
	boolean broken = false; //no cell holds any object
	BufferedImage [] bi;
	private JLabel j;
	private JLabel name2_l;
	private SomData sd;
	public String n;
	/**
	 * Id of the SOM that was active before this tile was selected. It stays -1 until a different
	 * SOM has been seen active, and it is restored as the active SOM on deselection.
	 */
	int beforeActive = -1;

	public SomInfoPanel(SomData sd) {
		this.sd = sd;
		n = String.valueOf(sd.hashCode);
		// A SOM whose cells hold no objects is marked broken, which fixes its icon and hides its
		// dimension value.
		if(sd.maxObjectsPerCell == 0)
			broken = true;
		
		bi = new BufferedImage[4];

		// Slot order matters because getIcon indexes 0 normal, 1 chosen, 2 disabled, 3 broken. A
		// failing read prints the trace and leaves its own slot and all later slots null.
		try {
			bi[0]=ImageIO.read(new File(Config.ownPath + "/applicationData/icons/file_som.PNG"));
			bi[1]=ImageIO.read(new File(Config.ownPath + "/applicationData/icons/file_som_choosen.PNG"));
			bi[2]=ImageIO.read(new File(Config.ownPath + "/applicationData/icons/file_som_disabled.PNG"));
			bi[3]=ImageIO.read(new File(Config.ownPath + "/applicationData/icons/file_som_broken.PNG"));
		} catch (IOException e) {
			e.printStackTrace();
		}


		this.addMouseListener(this);
		buildPanel();		
	}


	private void buildPanel(){
		this.setLayout(new GridBagLayout());
		
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		GridBagConstraints c = new GridBagConstraints();

		j = new JLabel(getIcon());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 2;
		this.add(j,c);

		c.weightx = 1;
		// gridx -1 is GridBagConstraints.RELATIVE, so each following label is placed right after
		// the previous one in its row.
		c.gridx=-1;


		JLabel name_l = new JLabel("Name: ");
		name_l.setFont(new Font("Arial", Font.PLAIN, 12));
		c.gridy = 1;
		this.add(name_l, c);

		name2_l = new JLabel(n);
		name2_l.setFont(new Font("Arial", Font.PLAIN, 12));
		this.add(name2_l,c);

		JLabel dimension_l = new JLabel("Dimension: ");
		dimension_l.setFont(new Font("Arial", Font.PLAIN, 12));
		c.gridy = 2;

		this.add(dimension_l,c);

		if(!broken){
			JLabel dimension2_l = new JLabel(sd.som.xdim + "," + sd.som.ydim);
			dimension2_l.setFont(new Font("Arial", Font.PLAIN, 12));
	
			this.add(dimension2_l,c);
		}

		this.repaint();
		this.setVisible(true);
	}



	/**
	 * Broken wins over disabled and disabled over chosen, so a broken tile always shows the broken
	 * icon.
	 */
	private ImageIcon getIcon(){
		BufferedImage b;		

		//pick the icon matching the current state
		if(broken)
			b = bi[3];
		else if (disabled)
			b = bi[2];
		else if(choosen)
			b = bi[1];
		else 
			b = bi[0];

		return new ImageIcon(b);
	}


	public void refresh(){
		j.setIcon(getIcon());
		name2_l.setText(n);
	}


	public void setDisabled(boolean b){
		// Broken tiles ignore this call, and the icon is only rebuilt when the flag actually
		// changes.
		if(disabled != b && !broken){
			disabled = b;
			refresh();
		}
	}


	public boolean choosen(){ return choosen; }

	@Override
	public void mouseClicked(MouseEvent event) {}


	@Override
	public void mouseEntered(MouseEvent event) {}

	@Override
	public void mouseExited(MouseEvent event) {}


	@Override
	public void mouseReleased(MouseEvent event) {}


	@Override
	public void mousePressed(MouseEvent event) {
		// The project becomes active on every press, even when the tile itself cannot be toggled.
		ProjectCoordination.setActiveProject(sd.ProjectName);
		
		//if som is broken or disabled don't activate it
		if(!broken && !disabled){
			choosen = !choosen;

			if(choosen){
				// Example: SOM 3 is active and this tile has id 5. Pressing stores 3 in
				// beforeActive and activates 5, and pressing again reactivates 3. If this SOM was
				// already active, beforeActive keeps its old value.
				int bev = ProjectCoordination.getProject(sd.ProjectName).getActiveSom();
				if(bev != sd.id)
					beforeActive = bev;
				ProjectCoordination.getProject(sd.ProjectName).setActiveSom(sd.id);
			}else{
				ProjectCoordination.getProject(sd.ProjectName).setActiveSom(beforeActive);
			}

			refresh();
		}		

	}

}
