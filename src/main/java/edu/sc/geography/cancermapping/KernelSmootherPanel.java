package edu.sc.geography.cancermapping;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class contains the Kenrel Smoothing related widgets to select the model
 * parameters.
 */
public class KernelSmootherPanel extends JPanel {

	private static final long serialVersionUID = -6781584112258066242L;
	//main panel
	private JPanel mainPanel = new JPanel();
	//parameters entry
	private JTextField paraField;
	//kernel smoothing model name
	private JComboBox smOptions;
	//control population 
	private JComboBox popOptions;

	public KernelSmootherPanel(String[] variables) {
		setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		// set up widgets for population choices as provided as method input
		popOptions = new JComboBox(variables);

		// Starts at "5". getMinPop parses this text.
		paraField = new JTextField("5");

		//combo box
		JLabel smLabel = new JLabel(" Kernel Model: ");
		// These strings are the model names tested in KernelSmoother.kernel_weight.
		String[] model = { "gaussian", "triangular", "uniform", "quadratic",
				"quartic" };
		smOptions = new JComboBox(model);

		//main panel
		mainPanel = new JPanel(new GridLayout(2, 2));
		mainPanel.add(popOptions);
		mainPanel.add(paraField);
		mainPanel.add(smLabel);
		mainPanel.add(smOptions);

		add(mainPanel);

	}

	public String getModelName() {
		return (String) smOptions.getSelectedItem();
	}

	public double getMinPop() {
		// Non-numeric text throws NumberFormatException. The value passes through float, so it
		// keeps only float precision.
		return Float.valueOf(paraField.getText()).floatValue();
	}

	/**
	 * Get the index of the attribute to be used as the control population
	 */
	public int getControlPopIndex() {
		return popOptions.getSelectedIndex();
	}
}// end of KernelSmootherPanel class
