package edu.sc.geography.cancermapping;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EmpiricalBayesSmootherPanel extends JPanel {
	private static final long serialVersionUID = -6781584112258066242L;
	private JPanel mainPanel = new JPanel();
	private JTextField minpopField;
	private JComboBox popOptions;
	
	/**
	 * constructor
	 * 
	 * @param controlOptions - control population options
	 */
	public EmpiricalBayesSmootherPanel(String[] controlOptions) {
		setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		// This grid replaces the panel configured above; labels and fields fill it row by row.
		mainPanel = new JPanel(new GridLayout(2, 2));
		
		JLabel minpopLabel = new JLabel(" Minimum population: ");
		// The default 0 selects contiguity neighbourhoods in EmpiricalBayesSmoother.calNeighbor.
		minpopField = new JTextField("0");
		popOptions = new JComboBox<String>(controlOptions);
		mainPanel.add(new JLabel(" Control population: "));
		mainPanel.add(popOptions);
		mainPanel.add(minpopLabel);
		mainPanel.add(minpopField);
		
		// controlOptions must not be empty, or setSelectedIndex(0) throws
		// IllegalArgumentException.
		popOptions.setSelectedIndex(0);
		
		add(mainPanel);
	}
	
	/**
	 * get min pop
	 * 
	 * @return the minimum population entered in the text field
	 */
	public double getMinPop() {
		// Parsed as a float: text that is not a number throws NumberFormatException, and large
		// values are rounded (16777217 becomes 16777216).
		return Float.valueOf(minpopField.getText()).floatValue();
	}

	/**
	 * get control population index
	 * 
	 * @return the selected index of the control population options
	 */
	public int getControlPopIndex() {
		// Is -1 when nothing is selected.
		return popOptions.getSelectedIndex();
	}
	
}
