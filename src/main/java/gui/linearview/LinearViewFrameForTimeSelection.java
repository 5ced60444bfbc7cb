/*
 * Shows which time IDs belong to each threshold key of a sorted map, and offers four menu actions
 * that turn the row pressed in the pane into a time-moment selection in the main window. The pane
 * records the pressed row in selectedBorderID. Each action reads that row index, resolves it to
 * the row's time list (and, for two actions, its key) by walking the map in ascending key order,
 * and may filter the list through RemoveInterTimePoints. It then converts time IDs to time-step
 * indices with getMMS and hands them to showtimes. Closing the window passes the main window's ITP
 * frame to the frame manager's removeFrame.
 */
package gui.linearview;

import quariRix.RemoveInterTimePoints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import main.Controller;

import model.DataModel;

public class LinearViewFrameForTimeSelection extends JFrame implements MouseListener {
	private static final long serialVersionUID = 2161064024574487589L;
	LinearViewPaneForTimeSelection lp;
	private final Controller controller;
	/**
	 * Shared by reference with the pane, so pane row i and the i-th key here refer to the same
	 * entry; getA and getBorder rely on that order.
	 */
	private final TreeMap<Double, ArrayList<Long>> itps;
	DataModel dm;
	/**
	 * Handed to the peak and matrix menu items as usemax; only the matrix action passes it on to
	 * RemoveInterTimePoints.
	 */
	private final boolean usesum;

	public LinearViewFrameForTimeSelection(Controller c, DataModel cdm, TreeMap<Double, ArrayList<Long>> itps1, boolean usesum){
		controller =c;
		dm = cdm;
		itps = itps1;
		setLayout(new BorderLayout());
		lp = new LinearViewPaneForTimeSelection(controller, dm, itps);
		lp.setOpaque(true);
		this.usesum=usesum;
		add(getMenu(), BorderLayout.NORTH);
		add(lp,BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 500));
		validate();
		pack();
		// Placed after pack so the frame opens at 50,50 at its packed size.
		setLocation(50, 50);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{ 
				controller.getMainWindow().getFrameManager().removeFrame(controller.getMainWindow().getITPFrame2());
			}
		});
	}

	
	private Component getMenu() {
		JMenuBar m = new JMenuBar();
		JMenuItem mi = getShowAllRelevantTimePoints();
		m.add(mi);
		JMenuItem mi2 = getShowSimplyFilteredRelevantTimePoints();
		m.add(mi2);
		JMenuItem mi3 = getShowFilteredRelevantTimePoints(usesum);
		m.add(mi3);
		JMenuItem mi4 = getShowFilteredRelevantTimePointsNachMatrix(usesum);
		m.add(mi4);
		return m;
	}


	private JMenuItem getShowSimplyFilteredRelevantTimePoints() {
		JMenuItem mi = new JMenuItem(" show start-end of periods");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// selectedBorderID is -1 before any press and after a press outside every row, so
				// the range check makes the action do nothing then.
				int border = lp.selectedBorderID;
				if (border>=0&&border<itps.keySet().size()){
					ArrayList<Long> a = getA(border);
					if (a!=null){
						// Filtering uses the controller's current data model rather than the dm
						// given to the constructor.
						RemoveInterTimePoints removeITP = new RemoveInterTimePoints(controller, controller.getDataStorage().getDataModel(), a);
						// The result is not sorted here, so time steps reach showtimes in the
						// order the filter returned them.
						ArrayList<Long> fa= removeITP.getsimplyremovedTimes();

						ArrayList<Integer> tmms = getMMS(fa);

						showtimes(tmms);
					}
				}
			}
		});
		return mi;
	}


	private JMenuItem getShowFilteredRelevantTimePoints(boolean usemax) {
		JMenuItem mi = new JMenuItem(" show  peak-filtered time points");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int borderid = lp.selectedBorderID;
				if (borderid>=0&&borderid<itps.keySet().size()){
					int i =0;
					ArrayList<Long> a = getA(borderid);
					Double border  = getBorder(borderid);
					if (a!=null){
						RemoveInterTimePoints removeITP = new RemoveInterTimePoints(controller, controller.getDataStorage().getDataModel(), a);
						// Peak times and the simple start-end times are merged through a HashSet,
						// which drops duplicates but loses order. For fa=[5,9] and fa2=[9,2], the
						// set holds 2, 5 and 9 in hash order, which is why tmms is sorted before
						// display.
						ArrayList<Long> fa = removeITP.getPeaks(a, itps);

						RemoveInterTimePoints removeITP2 = new RemoveInterTimePoints(controller, controller.getDataStorage().getDataModel(), a);
						ArrayList<Long> fa2= removeITP2.getsimplyremovedTimes();

						System.out.println("fa2 size "+fa2.size()+ " disjoint "+Collections.disjoint(fa, fa2));
						System.out.println("fa "+fa.toString());
						System.out.println("fa2 "+fa2.toString());
						Set<Long> s= new HashSet<Long>();
						s.addAll(fa);
						s.addAll(fa2);
						ArrayList<Long> fas = new ArrayList<Long>(); 
						fas.addAll(s);

						System.out.println("fas "+fas.toString());

						ArrayList<Integer> tmms = getMMS(fas);

						System.out.println("tmms "+tmms.toString());
						Collections.sort(tmms);
						System.out.println("tmms "+tmms.toString());

						showtimes(tmms);
					}
				}
			}
		});
		return mi;
	}
	
	private JMenuItem getShowFilteredRelevantTimePointsNachMatrix(boolean usemax) {
		JMenuItem mi = new JMenuItem(" show  matrix-filtered time points");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int borderid = lp.selectedBorderID;
				if (borderid>=0&&borderid<itps.keySet().size()){
					int i =0;
					ArrayList<Long> a = getA(borderid);
					Double border  = getBorder(borderid);
					if (a!=null){
						RemoveInterTimePoints removeITP = new RemoveInterTimePoints(controller, controller.getDataStorage().getDataModel(), a);
						// The class name comes from controller.getSelectedClassId, which is then
						// used to index the storage's class names.
						String classname = controller.getDataStorage().getClassNames().get(controller.getSelectedClassId());
						// border is the map key of the selected row, the threshold that produced
						// list a.
						ArrayList<Long> fa = removeITP.getRemovedTimesFromMatrix(usemax,border,dm, classname);

						RemoveInterTimePoints removeITP2 = new RemoveInterTimePoints(controller, controller.getDataStorage().getDataModel(), a);
						ArrayList<Long> fa2= removeITP2.getsimplyremovedTimes();

						// The same union and sort as the peak action, here combining
						// matrix-filtered times with the simple start-end times.
						Set<Long> s= new HashSet<Long>();
						s.addAll(fa);
						s.addAll(fa2);
						ArrayList<Long> fas = new ArrayList<Long>(); 
						fas.addAll(s);
						
						ArrayList<Integer> tmms = getMMS(fas);

						System.out.println("tmms "+tmms.toString());
						Collections.sort(tmms);
						System.out.println("tmms "+tmms.toString());

						showtimes(tmms);
					}
				}
			}
		});
		return mi;
	}

	private void showtimes(ArrayList<Integer> tmms) {
		// After the selection is set, the canvas, navigation and view are refreshed so every view
		// shows it.
		controller.selectTimeMoments(tmms, false);
		controller.getMainWindow().updateCanvasAndNavi();
		controller.getMainWindow().updateView();
	}
	
	/**
	 * Counts keys in ascending order and returns the list at position border, or null when border
	 * is past the last key. For keys 0.1, 0.5 and 0.9, border 1 yields the list for 0.5. The loop
	 * runs over every key even after a match.
	 */
	private ArrayList<Long> getA(int border){
		ArrayList<Long> a = null;
		int i=0;
		for (Double d : itps.keySet()){
			if (i==border){
				a = itps.get(d);
			}
			i++;
		}
		return a;
	}
	
	/**
	 * Returns the key itself at position border, using the same ascending walk as getA, or null
	 * when out of range.
	 */
	private Double getBorder(int border){
		ArrayList<Long> a = null;
		int i=0;
		for (Double d : itps.keySet()){
			if (i==border){
				return d;
			}
			i++;
		}
		return null;
	}

	private JMenuItem getShowAllRelevantTimePoints() {
		JMenuItem mi = new JMenuItem(" show time points");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int border = lp.selectedBorderID;
				if (border>=0&&border<itps.keySet().size()){
					int i =0;
					ArrayList<Long> a = getA(border);
					if (a!=null){

						// The whole row is shown without filtering.
						ArrayList<Integer> tmms = getMMS(a);

						showtimes(tmms);
					}
				}
			}
		});
		return mi;
	}

	/**
	 * Time IDs for which getTimeStep gives null are dropped, so the result can be shorter than a;
	 * input order is kept.
	 */
	private ArrayList<Integer> getMMS(ArrayList<Long> a) {
		ArrayList<Integer> tmms = new ArrayList<Integer>();
		for (Long l: a){
			Integer lid = controller.getDataStorage().getTimeStep(l);
			if (lid!=null) tmms.add(lid);
		}
		return tmms;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		System.out.println(" frame mouse pressed");
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
