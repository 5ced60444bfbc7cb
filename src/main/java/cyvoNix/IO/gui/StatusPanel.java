/*
 * Bottom log strip: other classes append lines to the shared static text area, which this panel
 * shows in a scroll pane.
 */
package cyvoNix.IO.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Log area at the bottom of the main window. The area is static, so every part of the tool can log.
 */
public class StatusPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public static JTextArea logArea = new JTextArea();

	public StatusPanel() {
		setLayout(new BorderLayout());
		logArea.setEditable(false);
		JScrollPane sp = new JScrollPane(logArea);
		// Preferred height of 70 pixels; the width is stretched by the layout around it.
		sp.setPreferredSize(new Dimension(100, 70));
		add(sp, BorderLayout.CENTER);
	}
}
