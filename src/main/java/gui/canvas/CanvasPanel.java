package gui.canvas;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

import main.Controller;

/** Container which contains all bars and edges. */
public class CanvasPanel extends JPanel {

	private static final long serialVersionUID = -2085909112967191390L;
	public static final int GROUP = 0;
	public static final int OBJECTS = 1;
	/** highlight type for bars */
	public static final int HIGHLIGHT = 2;
	public static final int TRANSITION = 3;

	/** highlight direction of edges */
	public static final int SOURCE = 0;
	/**
	 * The edge directions reuse values 0 to 2 of the bar highlight types above, so a value alone
	 * does not tell the two sets apart.
	 */
	public static final int DESTINATION = 1;
	public static final int EDGECOLORBOTH = 2;

	/** main {@link Controller} */
	private Controller c;
	/** panel which contains all the bars */
	private final BarEdgePanel barsEdges;

	/**
	 * CanvasPanel constructor
	 * 
	 * @param c main controller
	 */
	public CanvasPanel(final Controller c) {
		setBackground(Color.white);
		this.c = c;
		this.setBackground(c.getBackgroundColor());

		setLayout(new BorderLayout());

		this.barsEdges = new BarEdgePanel(this.c);
		this.add(this.barsEdges, BorderLayout.CENTER);
	}

	/**
	 * @return the bars
	 */
	public BarEdgePanel getBarsContainer() {
		return this.barsEdges;
	}

	/**
	 * updates data of bars and edges
	 */
	public void updateData() {
		// Rebuilds bars and edges from the data; updateView only re-lays out the existing bars for
		// the current selection.
		this.barsEdges.updateData();
	}

	/**
	 * updates view of bars and edges
	 */
	public void updateView() {
		this.barsEdges.updateView();
	}

}
