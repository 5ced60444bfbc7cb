/*
 * Wraps a TransitionMatrixPane in a window whose title depends on whether a TMatrix is given. The
 * same headings label both rows and columns. Key presses and releases on the frame hand the
 * control key state to the pane. Closing the window removes it from the main window's frame
 * manager.
 */
package gui.transitionmatrix;

import quariRix.data.TMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;

import main.Controller;

/**
 * Window showing a square matrix in a {@link TransitionMatrixPane}: a time x time plot of
 * transition counts (TT plot) when no type matrix is given.
 */
public class TransitionFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	final TransitionMatrixPane pane;

	public TransitionFrame(final Controller c, Number[][] data, ArrayList<String> headings, TMatrix m) {
		String[] names = headings.toArray(new String[0]);
		setTitle(m == null ? "Transition TT plot" : "Transition matrix");
		// The names array serves as both row and column labels; the nulls and false are passed to
		// the pane as they stand.
		pane = new TransitionMatrixPane("Transitions", data, names, names, null, null, c, false, m);
		pane.setOpaque(true);
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 500));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// the panes do not read the keyboard: the control key state is handed to them
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				pane.setControlpressed(e.isControlDown());
			}

			@Override
			public void keyReleased(KeyEvent e) {
				pane.setControlpressed(e.isControlDown());
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				// Runs in windowClosing, so the frame leaves the manager before DISPOSE_ON_CLOSE
				// disposes it.
				c.getMainWindow().getFrameManager().removeFrame(TransitionFrame.this);
			}
		});
		pack();
		setVisible(true);
	}

}
