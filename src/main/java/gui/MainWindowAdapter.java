package gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** used in {@link MainWindow} to set behavior for closed button of main window*/
public class MainWindowAdapter extends WindowAdapter {
	
	/** instance of {@link MainWindow}*/
	MainWindow mw;
	
	public MainWindowAdapter(MainWindow mainWindow) {
		this.mw = mainWindow;	
	}

	/**
	 * Removes all frames when main window is closed.
	 */
	@Override
	public void windowClosed(WindowEvent e){
		
		// windowClosed fires only once the main window is disposed, so managed frames close with
		// it.
		this.mw.getFrameManager().removeAll();
		
	}
}
