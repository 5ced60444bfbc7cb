/*
 * Builds the File menu from eight items in a fixed order: open, save, save and load settings, save
 * and load weights, reset and quit. Opening and loading go through OpenFileActionListener and
 * saving data or weights through SaveFileActionListener, each given a mode constant; the rest call
 * the Controller directly. Every listener acts on the controller passed to the constructor.
 */
package gui.menubar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import main.Controller;

/**
 * Menu to select and save files.
 */
class FileMenu extends JMenu {
	private static final long serialVersionUID = 6303829862046679476L;
	
	private static final String LABEL_TITLE = "File";
	private static final String LABEL_OPEN = "Open File";
	private static final String LABEL_SAVE = "Save File";
	private static final String LABEL_SAVESETTINGS = "Save Settings";
	private static final String LABEL_LOADSETTINGS = "Load Settings";
	private static final String LABEL_SAVEWEIGHTS = "Save Weights";
	private static final String LABEL_LOADWEIGHTS = "Load Weights";
	private static final String LABEL_RESET = "Reset";
	private static final String LABEL_QUIT = "Quit";
	private final Controller controller;

	/**
	 * Item order in the menu follows the order of these calls.
	 */
	public FileMenu(Controller controller){
		super(LABEL_TITLE);
		this.controller=controller;
		addOpen();
		addSaveFile();
		addSaveSettings();
		addLoadSettings();
		addSaveWeights();
		addLoadWeights();
		addReset();
		addQuit();
	}


	private void addOpen() {
		JMenuItem mi_open = new JMenuItem(LABEL_OPEN);
		mi_open.addActionListener(new OpenFileActionListener(controller, OpenFileActionListener.DATA));
		add(mi_open);
	}
	
	private void addLoadSettings() {
		JMenuItem mi_saveSettings = new JMenuItem(LABEL_LOADSETTINGS);
		mi_saveSettings.addActionListener(new OpenFileActionListener(controller, OpenFileActionListener.SETTINGS));
		add(mi_saveSettings);
	}

	private void addLoadWeights() {
		JMenuItem mi_loadWeights = new JMenuItem(LABEL_LOADWEIGHTS);
		mi_loadWeights.addActionListener(new OpenFileActionListener(controller, OpenFileActionListener.WEIGHTS));
		add(mi_loadWeights);
	}

	private void addQuit() {
		JMenuItem mi_quit = new JMenuItem(LABEL_QUIT);
		mi_quit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Quit only hides and disposes the main window; nothing is saved first.
				controller.getMainWindow().setVisible(false);
				controller.getMainWindow().dispose();
			}
		});
		add(mi_quit);
	}
	
	private void addReset() {
		JMenuItem mi_reset = new JMenuItem(LABEL_RESET);
		mi_reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reset clears the view state and then reloads data so the display matches it.
				controller.resetView();
				controller.updateData();
			}
		});
		add(mi_reset);
	}
	
	private void addSaveSettings() {
		JMenuItem mi_saveSettings = new JMenuItem(LABEL_SAVESETTINGS);
		mi_saveSettings.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.getDataStorage().saveSettings();
			}
		});
		add(mi_saveSettings);
	}
	
	private void addSaveFile(){
		JMenuItem mi_open = new JMenuItem(LABEL_SAVE);
		mi_open.addActionListener(new SaveFileActionListener(controller, SaveFileActionListener.DATA));
		add(mi_open);
	}
	
	private void addSaveWeights() {
		JMenuItem mi = new JMenuItem(LABEL_SAVEWEIGHTS);
		mi.addActionListener(new SaveFileActionListener(controller, SaveFileActionListener.WEIGHTS));
		add(mi);
	}
}
