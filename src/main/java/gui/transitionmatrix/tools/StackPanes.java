package gui.transitionmatrix.tools;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class StackPanes extends JPanel{
	private static final int xPad = 5;
	private static final int yPad = 5;
	private static final int initialX = 0;
	private static final int initialY = 0;
	
	public StackPanes(SpringLayout springLayout, ArrayList<JComponent> panes, int width, int height, int matrixw, int matrixh){
				
		super(springLayout);

		// i counts the given panes. Empty panels then fill the rest, up to matrixw * matrixh cells
		// in total, and none are added if the panes already fill the grid.
		int i=0;
		
		for(JComponent p: panes){
			
			p.setPreferredSize(new Dimension(width, height));
			this.add(p);
			i++;

		}
		//add empty panes if the number of panes is smaller than the grid size (matrixw x matrixh)
	    for (int j = i+1; j <= matrixw*matrixh; j++) {
	        JPanel pp = new JPanel();
			pp.setPreferredSize(new Dimension(width, height));
	        this.add(pp);
	    }

		//Lay out the panel.
		SpringUtilities.makeGrid(this,
		                         matrixh, matrixw, //rows, cols
		                         initialX, initialY,        //initX, initY
		                         xPad, yPad);       //xPad, yPad
		System.out.println("Makegrid done");

	}
	
	public StackPanes(LayoutManager layout) {
		super(layout);
	}
	
	public StackPanes(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	public StackPanes(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

}
