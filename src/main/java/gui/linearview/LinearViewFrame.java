/*
 * Wraps a LinearViewPane in a 500 by 500 frame with an empty menu bar above it, and passes object,
 * time and refresh requests straight through to the pane. Closing the window hands the main
 * window's selection table to the frame manager's removeFrame.
 */
package gui.linearview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import main.Controller;

public class LinearViewFrame extends JFrame {
	private static final long serialVersionUID = 2161064024574487589L;
	LinearViewPane lp;
	private final Controller controller;

	/**
	 * A null or empty filteredObjects or selectedTimeIDs is replaced inside the pane by the
	 * filtered data model's IDs.
	 */
	public LinearViewFrame(Controller c, ArrayList<Integer> filteredObjects, ArrayList<Long> selectedTimeIDs){
		controller =c;
		setLayout(new BorderLayout());
		lp = new LinearViewPane(controller,filteredObjects, selectedTimeIDs);
		lp.setOpaque(true);
		add(getMenu(), BorderLayout.NORTH);
		add(lp,BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 500));
		// pack sizes the frame from the preferred 500 by 500 set just above.
		validate();
		pack();
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{ 
				controller.getMainWindow().getFrameManager().removeFrame(controller.getMainWindow().getSelectionTable());
			}
		});
	}
	
	public void updateDataandView(){
		lp.updatedataandview();
	}

	private Component getMenu() {
		return new JMenuBar();
	}
	
	public void setFilteredObjects(ArrayList<Integer> filOID) {
		lp.setFilteredObjects(filOID);
	}

	public void setSelectedTime(ArrayList<Long> tids) {
		lp.setSelectedTime(tids);
	}
}
