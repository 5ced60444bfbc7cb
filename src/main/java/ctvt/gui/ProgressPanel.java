/*
 * Shows the progress of tasks run by a SwingWorkerScheduler and lets the user cancel them. The
 * constructor builds the widgets and then registers the panel as the scheduler's
 * ProgressIndicator. From then on the scheduler drives the panel through setProgress, setMessage
 * and setPendingTasks. The cancel button is enabled only while the pending-task count is nonzero,
 * and pressing it calls cancelTask on the scheduler.
 */
package ctvt.gui;

import ctvt.threading.ProgressIndicator;
import ctvt.threading.SwingWorkerScheduler;
import ctvt.util.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JComponent implements ProgressIndicator {
	
	private JPanel jPanel = null;
	
	public JProgressBar progressBar = null;
	
	private JButton cancelBtn = null;

	private SwingWorkerScheduler sws = null;
	
	/**
	 * Creates the panel and registers it as the scheduler's progress indicator.
	 */
	public ProgressPanel(SwingWorkerScheduler sws) {
		super();
		// The widgets are built before the panel registers with the scheduler, so any callback
		// that arrives finds them ready.
		initialize();
		this.sws = sws;
		this.sws.setProgressIndicator(this);
	}

	private void initialize() {
		this.setSize(274, 113);
		this.setLayout(new BorderLayout());
		this.add(getJPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			JPanel p = new JPanel();
			BorderLayout bl = new BorderLayout();
			bl.setHgap(2);
			p.setLayout(bl);
			p.add(getProgressBar(), BorderLayout.CENTER);
			p.add(getCancelBtn(), BorderLayout.EAST);
			jPanel.add(p, BorderLayout.NORTH);
		}
		return jPanel;
	}

	/**
	 * This method initializes progressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setStringPainted(true);
			// This is the same text that setPendingTasks(0) restores, so the idle state looks
			// identical before and after work.
			progressBar.setString("Idle");
			progressBar.setFont(progressBar.getFont().deriveFont(10f));
			progressBar.setMinimumSize(new java.awt.Dimension(20,20));
			progressBar.setPreferredSize(new java.awt.Dimension(2000,20));
			progressBar.setMaximumSize(new java.awt.Dimension(2000,20));
		}
		return progressBar;
	}

	@Override
	public void setProgress(int progress) {
		// A negative value means the amount of progress is unknown and switches the bar to its
		// animated mode. Otherwise the value is shown within the bar's range, which defaults to
		// 0..100, so setProgress(40) shows 40%.
		if(progress<0) {
			getProgressBar().setIndeterminate(true);
		} else {
			getProgressBar().setIndeterminate(false);
			getProgressBar().setValue(progress);

		}
	}

	@Override
	public void setMessage(String msg) {
		getProgressBar().setString(msg);
	}

	@Override
	public void setPendingTasks(int i) {
		// When no tasks are left, the bar resets to 0 and "Idle" and cancelling is disabled. Any
		// other count, including a negative one, enables the cancel button.
		if(i==0) {
			setProgress(0);
			setMessage("Idle");
			getCancelBtn().setEnabled(false);
		} else {
			if(!getCancelBtn().isEnabled())
				getCancelBtn().setEnabled(true);
		}
	}
	
	
	/**
	 * This method initializes cancelBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelBtn() {
		if (cancelBtn == null) {
			cancelBtn = new JButton();
			cancelBtn.setEnabled(false);
			cancelBtn.setToolTipText("Cancel task");
			cancelBtn.setIcon(Icons.Icon.CROSS.get());
			cancelBtn.setMinimumSize(new Dimension(20,20));
			cancelBtn.setPreferredSize(new Dimension(20,20));
			cancelBtn.setMaximumSize(new Dimension(20,20));
			cancelBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The listener reads sws at the moment of the click, so assigning it after
					// initialize() in the constructor is fine.
					sws.cancelTask();
				}
			});
		}
		return cancelBtn;
	}
}
