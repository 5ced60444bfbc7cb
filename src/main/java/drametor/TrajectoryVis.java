/*
 * Reads trajectories once from a CSV path into a static field and shows them in a Visualization
 * hosted by an applet, a Swing frame or a NEWT OpenGL window; main uses the NEWT window. Every
 * host first applies the same defaults: trajectories are ordered by their numeric CLUSTER
 * attribute, then by id, and values are coloured in fourteen classes split at 10 to 130.
 */
package drametor;

import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.FPSAnimator;

import ctvt.color.ColorBrewer;
import ctvt.color.ColorMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JApplet;
import javax.swing.JFrame;

import drametor.model.TrajectoriesData;
import drametor.model.Trajectory;
import drametor.model.builder.Reader;
import drametor.visual.Visualization;

public class TrajectoryVis extends JApplet {
	
	private static final long serialVersionUID = -8557546687868029842L;
	
	/**
	 * Initialised when the class loads, so all entry points share one data set.
	 */
	static TrajectoriesData trj = Reader.fromCSV("/data/st_augustin_data.csv"); 
	
	@Override
	public void init() {
		super.init();
		Visualization v = new Visualization(trj);
		initializeDefaultDataSettings(v,trj);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(v,BorderLayout.CENTER);
	}
	
	@Override
	public void start() {
		super.start();
	}
	
	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	public static void main(String[] args) {
		mainNEWT();
	}

	public static void mainAWT() {
		// Initialises the OpenGL profiles before the frame is built on the event thread.
		GLProfile.initSingleton();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Visualization v = new Visualization(trj);
				initializeDefaultDataSettings(v,trj);
				JFrame f = new JFrame("TrajectoryVis");
				f.setSize(1024,680);
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.getContentPane().setLayout(new BorderLayout());
				f.getContentPane().add(v,BorderLayout.CENTER);
				f.setVisible(true);
			}
		});
	}
	
	public static void mainNEWT() {
		Visualization v = new Visualization(trj);
		initializeDefaultDataSettings(v,trj);
		// The window uses the OpenGL capabilities the visualization asks for.
		GLWindow glw = GLWindow.create(Visualization.requestedCapabilities());
		FPSAnimator animator = new FPSAnimator(60);
		glw.setTitle("TrajectoryVis");
		glw.setSize(1024,680);
		glw.addGLEventListener(v);
		glw.addMouseListener(v);
		glw.addKeyListener(v);
		// Closing the window stops the animator, then ends the JVM.
		glw.addWindowListener(new WindowAdapter() {
			@Override
			public void windowDestroyed(WindowEvent e) {
				animator.stop();
				System.exit(0);
			}
		});
		glw.setVisible(true);
		// The animator starts only after all listeners are attached, then redraws the window at up
		// to 60 frames per second.
		animator.add(glw);
		animator.start();
	}
	
	
	/* Ordering and colouring setup for clustering results */

	private static void initializeDefaultDataSettings(Visualization v, TrajectoriesData data) {
		// sort ID's according to clusters
		ArrayList<Trajectory> tr = new ArrayList<>();
		for(Trajectory t : data) tr.add(t);
		// Sorts by numeric CLUSTER value in ascending order, with ties broken by id.
		// Trajectories lacking the attribute come last, ordered by id. A non-numeric CLUSTER value
		// throws ClassCastException.
		Collections.sort(tr, new Comparator<Trajectory>() {
			@Override
			public int compare(Trajectory t1, Trajectory t2) {
				Object o1 = t1.getAttribute("CLUSTER"), o2 = t2.getAttribute("CLUSTER");
				if (o1==null && o2==null)
					return t1.getId().compareTo(t2.getId());
				if (o1==null || o2==null) return o1==null ? 1 : -1;
				double d1 = ((Number)o1).doubleValue(), d2 = ((Number)o2).doubleValue();
				if (d1<d2) return -1; if (d1>d2) return 1;
				return t1.getId().compareTo(t2.getId());
			}
		});
		String order[] = new String[tr.size()];
		// Position i in the order holds the id of the i-th trajectory after sorting.
		for (int i=0; i<order.length; i++) order[i]=tr.get(i).getId();
		v.setOrder(order);

		ColorMapper cm =
				ColorBrewer.getColorMapper("RdYlGn",10,false,true);
		// Thirteen breaks give fourteen classes; class i takes the colour at i/13 along the map,
		// e.g. class 0 at 0.0 and class 13 at 1.0.
		float[] breaks = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 };
		Color[] colors = new Color[breaks.length+1];
		// Every class starts visible.
		boolean[] hiddenClasses = new boolean[breaks.length+1];

		for (int i=0; i<colors.length; i++) {
			colors[i]=cm.getColor((float)i/breaks.length);
			hiddenClasses[i] = false;
		}
		
		v.setClasses(breaks, colors);
		v.setHiddenClasses(hiddenClasses);
	}
}
