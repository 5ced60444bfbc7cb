/*
 * A Swing panel that draws a square matrix of numbers as a grayscale heat map with a legend, and
 * lets the user select cells to drive highlighting elsewhere in the application. A constructor
 * cleans up the values (NaN for missing or zero entries, optionally natural logs) and sets the
 * color-scale bounds, computing them from the data when none are given. paint lays out the legend
 * and grid and stores the cell rectangles in rects. mousePressed and getPressedTransition use
 * rects to turn a click into a {row, column} pair, so a paint must happen before clicks are
 * handled. Left clicks edit the selection in highlightedIDs; other buttons open a popup whose
 * actions pass the selected pairs to the Controller, resolving both indices through rownames.
 */
package gui.transitionmatrix;

import quariRix.DataUtils;
import quariRix.data.TMatrix;

import gui.canvas.CanvasPanel;
import gui.transitionmatrix.color.ColorType;
import gui.transitionmatrix.tools.MathTools;
import gui.transitionmatrix.tools.RectangleSplittingTools;
import gui.transitionmatrix.tools.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import main.Controller;

public class TransitionMatrixPane extends JPanel implements MouseListener{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Lower and upper bounds of the color scale; when logged is true they are on the same log
	 * scale as values.
	 */
	Number min;
	Number max;
	Number[][] values;
	String title;
	/**
	 * Cell rectangles from the latest paint, indexed [row][column], used for hit testing.
	 */
	Rectangle2D[][] rects = null;
	ArrayList<Rectangle2D> highlightedrect = new ArrayList<Rectangle2D>();

	Controller controller;

	String[] rownames = null;
	String[] columnnames = null;
	/**
	 * Selected cells as {row, column} index pairs; a cell can appear more than once.
	 */
	ArrayList<Integer[]> highlightedIDs =new ArrayList<Integer[]>();;

	/**
	 * When true, left clicks add to the selection instead of replacing it; only setControlpressed
	 * changes it.
	 */
	boolean controlpressed = false;

	TMatrix matrix;

	JPopupMenu popup;

	private int interval;
	
	/**
	 * Toggled by the "show/hide values" popup item and passed to the heat map renderer.
	 */
	private boolean drawvalues = false;
	
	/**
	 * True when values hold natural logs, so the popup calls exp to show the original number.
	 */
	boolean logged = false;
	

	/**
	 * Keeps the caller's array and rewrites it in place, so the caller sees the NaN replacements.
	 */
	public TransitionMatrixPane(String title,Number[][] values, String[] colnames,String[] rownames, Number min, Number max, Controller c,TMatrix m,int interval){
		super();
		
		this.title = title;
		this.interval = interval;
		
		this.controller = c;
		
		this.columnnames = colnames;
		this.rownames = rownames;

		this.setBackground(Color.LIGHT_GRAY);
		
		if (title ==null){
			this.title = "";
		}
		
		this.values = values;

		//Treat zero values as missing
		for (int i=0;i<values.length;i++){
			for (int j=0;j<values[i].length;j++){
				// intValue truncates, so any value between -1 and 1 (for example 0.4) also counts
				// as zero and becomes NaN.
				if (this.values[i][j]!=null&&this.values[i][j].intValue()==0){
					this.values[i][j]=Double.NaN;
				}
			}
		}
		
		
		this.matrix = m;
		

		// Bounds computed here come from the array after the NaN replacement.
		this.min = min;
		if (min==null && values != null){
			this.min = MathTools.getMin(this.values);
		}
		this.max = max;
		if (max ==null && values != null){
			this.max = MathTools.getMax(this.values);
		}
	    	    
		this.setBackground(Color.white);
		
		this.addMouseListener(this);
		
		// Built without an event, so it holds only the generic items; a right click rebuilds it
		// with the value line.
		popup = getPopupMenu(null);
	}
	
	private void highlightobjects(){
		// Collects object ids for every selected pair and sends the combined list. Row names are
		// used for both ends of each pair, and duplicates across pairs are kept.
		ArrayList<Integer> oids = new ArrayList<Integer>();;
		for (Integer[] t : highlightedIDs)
			oids.addAll(matrix.getObjectIDs(this.rownames[t[0]], this.rownames[t[1]]));
		controller.setCanvasEmphasizeObjectIDs(oids);
	}
	
	/**
	 * Switches the canvas to transition emphasis, then replaces the emphasized transitions with
	 * the selected index pairs.
	 */
	private void highlighttransitions(){
		controller.setCanvasEmphasizeMode(CanvasPanel.TRANSITION);
		controller.resetEmphasizeTransition();
		for (Integer[] t : highlightedIDs){
			controller.addEmphasizeTransition(t[0],t[1]);
		}
	}
	
	/**
	 * When the event lands on a cell, the first item shows "from->to: value". Null and NaN are
	 * shown as 0, and a logged value of 0.693 shows as about 2.0. The remaining items depend on
	 * whether a TMatrix is attached; the show/hide toggle is always added.
	 */
	private JPopupMenu getPopupMenu(MouseEvent arg0) {
		JPopupMenu p = new JPopupMenu();
		if (arg0!=null){
			Integer[] t = this.getPressedTransition(arg0);
			if (t != null){
				JMenuItem m0 = new JMenuItem("");
				Number v = this.values[t[0]][t[1]];
				if (v==null)
					v=0;
				if (Double.isNaN(v.doubleValue()))
					v=0;
				if (logged){
					v=Math.exp(v.doubleValue());
				}
				String title = rownames[t[0]]+"->"+rownames[t[1]]+": "+v;
				m0.setText(title);
				p.add(m0);
			}
		}
		
		if (matrix!=null){
		
			JMenuItem m1 = new JMenuItem("highlight transitions in current view");
			m1.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					highlightobjects();
					highlighttransitions();
					controller.updateView();
				}
				
			});
			p.add(m1);
			
			JMenuItem m2 = new JMenuItem("highlight objects that participate in these transitions");
			m2.addActionListener(new ActionListener(){
				
				@Override
				public void actionPerformed(ActionEvent e) {
					controller.resetEmphasizeTransition();
					highlightobjects();
					controller.setCanvasEmphasizeMode(CanvasPanel.OBJECTS);
					controller.updateView();
				}
				
			});
			p.add(m2);
			
			JMenuItem m3 = new JMenuItem("auto-select interesting time points that include selected transitions ");
			m3.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					highlighttransitions();
					// For each time step index tid, the sorted time ids at tid and tid+1 are both
					// added, covering both ends of the transition; for example, tid 3 adds ti[3]
					// and ti[4].
					ArrayList<Long> timeids = new ArrayList<Long>();
					ArrayList<Long> ti = controller.getDataStorage().getDataModel().getTimeIDs(true);
					Collections.sort(ti);
					for (Integer[] t : highlightedIDs){
						ArrayList<Integer> tids = matrix.getTimeSteps(rownames[t[0]],rownames[t[1]]);
						for (Integer tid : tids){
							Long lid = ti.get(tid);
							if (lid!=null)
								timeids.add(lid);
							lid =  ti.get(tid.intValue()+1);
							timeids.add(lid);
						}
					}
					DataUtils.calculateandselectInterestingTimePoints(controller.getDataStorage().getDataModel(), controller,timeids);
					
				}
			});
			p.add(m3);
			
			JMenuItem m4 = new JMenuItem("show time points with selected transitions");
			m4.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					highlighttransitions();
					ArrayList<Integer> timeids = new ArrayList<Integer>();
					for (Integer[] t : highlightedIDs){
						ArrayList<Integer> tids = matrix.getTimeSteps(rownames[t[0]],rownames[t[1]]);
						timeids.addAll(tids);
					}
					// Selections spanning more than 20 time steps are refused with a message, and
					// so is an empty result.
					if (timeids.size()>20){
						JOptionPane.showMessageDialog(controller.getMainWindow(), "Too many selected time points "+timeids.size());
						return;
					}
					if (timeids.isEmpty()){
						JOptionPane.showMessageDialog(controller.getMainWindow(), "No selected time points "+timeids.size());
						return;
					}
					
					controller.selectTimeMoments(timeids, false);
					controller.getMainWindow().updateCanvasAndNavi();
					controller.getMainWindow().updateView();
				}
			});
			p.add(m4);
			
			JMenuItem m5 = new JMenuItem("show TT plots with selected transitions");
			m5.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					for (Integer[] t : highlightedIDs){
						String fromtype = rownames[t[0]];
						String totype = rownames[t[1]];
						DataUtils.showTTPlot(controller,fromtype,totype);
					}
					
				}
			});
			p.add(m5);
		}else{
			// Without a TMatrix the row and column indices are treated directly as positions in
			// the time id list.
			JMenuItem m4 = new JMenuItem("show only selected time point - transitions");
			m4.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					ArrayList<Integer> timeids = new ArrayList<Integer>();
					ArrayList<Long> times = controller.getDataStorage().getDataModel().getTimeIDs(true);
					for (Integer[] ids : highlightedIDs){
						int fromid = ids[0];
						int toid = ids[1];
						// Pairs whose index exceeds the list, or whose time has no time step in
						// storage, are skipped rather than aborting.
						if (fromid >= times.size()){
							continue;
						}
						if (toid >= times.size()){
							continue;
						}
						
						Long fromtime = times.get(fromid);
						Long totime = times.get(toid);
						Integer fromtid = controller.getDataStorage().getTimeStep(fromtime);
						Integer totid = controller.getDataStorage().getTimeStep(totime);
						if (fromtid ==null || totid == null){
							continue;
						}
						
						timeids.add(fromid);
						timeids.add(toid);
					}
					if (timeids.isEmpty())
						return;
					controller.selectTimeMoments(timeids, false);
					controller.getMainWindow().updateCanvasAndNavi();
					controller.getMainWindow().updateView();
				}
			});
			p.add(m4);
		}
		
		JMenuItem m0 = new JMenuItem("show/hide values");
		m0.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				drawvalues=!drawvalues;
				repaint();
			}
			
		});
		p.add(m0);
		
		
		return p;
	}

	/**
	 * Returns the first cell whose rectangle contains the point, or null. rects.length bounds both
	 * loops, so the grid is treated as square.
	 */
	private Integer[] getPressedTransition(MouseEvent arg0) {
		for (int i=0;i<rects.length;i++){
			for (int k=0;k<rects.length;k++){
				if (rects[i][k].contains(arg0.getPoint())){
					Integer[] ids = new Integer[2];
					ids[0]=i;
					ids[1]=k;
					return ids;
				}
			}
		}
		return null;
	}
	

	/**
	 * Copies into a new array, so the caller's array is left unchanged. Unlike the other
	 * constructor, it builds no popup here.
	 */
	public TransitionMatrixPane(String title,Number[][] values, String[] colnames,String[] rownames, Number min, Number max, Controller c,boolean logdata,TMatrix m){
		super();
		this.title = title;
		this.matrix = m;
		this.controller = c;
		
		this.columnnames = colnames;
		this.rownames = rownames;
		
		this.logged=logdata;

		this.setBackground(Color.LIGHT_GRAY);
		
		if (title ==null){
			this.title = "";
		}
		
		// The copy is sized from the first row, so every row is expected to have that length.
		this.values = new Number[values.length][values[0].length];
		
		//Missing and negative values become NaN; with logdata, zeros become NaN and the rest are logged
		for (int i=0;i<values.length;i++){
			for (int j=0;j<values[i].length;j++){
				if (values[i][j]==null){
					this.values[i][j]=Double.NaN;
				}else{
					if (values[i][j].intValue()<0){
						this.values[i][j]=Double.NaN;
					}else{
						if (logdata){
							if (values[i][j].intValue()==0){
								this.values[i][j]=Double.NaN;
							}else{
								this.values[i][j]=Math.log(values[i][j].doubleValue());
								
							}
						}else{
							this.values[i][j]=values[i][j];
						}
					}
				
				}
			}
		}
		

		// A supplied min is put on the log scale when logdata is set: 1 becomes 0, and anything at
		// or below 0 is clamped to 0. A computed min comes from values that are already logged, so
		// no log is applied to it.
		this.min = min;
		if (min==null && values != null){
			this.min = MathTools.getMin(this.values);
		}else{
			if (logdata){
				if (this.min.intValue()<=0)
					this.min = 0;
				else{
					this.min = Math.log(min.doubleValue());
				}
			}
		}
		this.max = max;
		if (max ==null && values != null){
			this.max = MathTools.getMax(this.values);
		}else{
			// For example, a supplied max of 100 becomes about 4.605.
			if (logdata)
				this.max = Math.log(max.doubleValue());
		}
	    	    
		this.setBackground(Color.white);
		
		this.addMouseListener(this);
	}
	
	
	@Override
	public void paint(Graphics g){
		
		super.paint(g);

		if (values == null)
			return;
		
		// Bounds still missing are computed lazily; if they remain null, nothing is drawn.
		if (max == null)
			max = MathTools.getMax(values);
		if (min == null)
			min = MathTools.getMin(values);
		
		if (min==null)
			return;
		if (max == null)
			return;
		
		Graphics2D g2 = (Graphics2D)g;

		int width = this.getWidth();
		int height = this.getHeight();

		g2.setColor(Color.black);
		g2.setFont(Renderer.defaultTextFont);

		// Layout: 15px top margin and 30px left margin, with the legend as a 15px strip 10px above
		// the bottom. For a 400x300 panel, the legend is 340x15 at (30,275) and the grid area is
		// 370x245 at (30,15).
		int defabstand=15;
		int curry  = defabstand;
		int currx  = defabstand*2;

		int colormapheight=15;
		Rectangle2D.Double colorLegendRectangle = new Rectangle2D.Double(currx, height-colormapheight-10, width-2*currx,colormapheight);
		
		//now draw a color legend rectangle
		g2.setColor(Color.black);
		g2.setFont(Renderer.defaultTextFont);
		
		String minstr = "min";
		String maxstr = "max";
		minstr= min.toString();
		maxstr = max.toString();
		
		Renderer.drawColormap(ColorType.GrayScale,0.7f, colorLegendRectangle,g2,false,minstr,maxstr);
		
		//***draw matrix***
		Rectangle2D.Double displayrect = new Rectangle2D.Double(currx, curry, width-curry*2,height-2*curry-10-colormapheight);
		
		Rectangle2D[][] cplaneCells = RectangleSplittingTools.getRectangleMatrix(displayrect, values.length, values[0].length,0);
		
		//draw clusterColors
		for (int i=0;i<columnnames.length;i++){
			if (matrix != null){
				Color color = this.controller.getColorFactory().getColor((Integer) ((Hashtable) this.controller.getDataStorage().getDataIndices().get(this.controller.getDataStorage().getClassNames().get(this.controller.getVo().getSelectedClassId()))).get(columnnames[i]),columnnames.length);
				Rectangle2D c1= cplaneCells[0][i];
				Rectangle2D c0= cplaneCells[i][0];
				Rectangle2D r0 = new Rectangle2D.Double(c0.getX(), 0d, c1.getWidth(),c1.getMinY());
				Rectangle2D r1 = new Rectangle2D.Double(0d,c1.getY(),c1.getMinX(), c1.getHeight());
				g2.setColor(color);
				g2.fill(r0);
				g2.fill(r1);
			}
		}
		
		ColorType colortype = ColorType.GrayScale;
		float color = 0.7f;
		// rects is replaced on every paint, so hit testing always matches the latest layout and
		// panel size.
		rects = Renderer.drawHeatMap(title,rownames, columnnames,displayrect, values, g2, colortype, color, min, max,drawvalues,logged);

		//draw selected cells
		g2.setColor(Color.black);
		Stroke s = g2.getStroke();
		// Selected cells are outlined with a 3px stroke, and the previous stroke is restored
		// afterwards.
		g2.setStroke(new BasicStroke(3f));
		
		if (!highlightedIDs.isEmpty()){
			for (Integer[] ids: highlightedIDs)
				g2.draw(rects[ids[0]][ids[1]]);
		}
		
		g2.setStroke(s);
		
	}

	
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		// A left click without control clears the selection and the canvas edge emphasis, then
		// adds every cell containing the point. Any other button rebuilds the popup with this
		// event so it includes the clicked cell's value.
		if (arg0.getButton()==MouseEvent.BUTTON1){
			
			if (this.controlpressed==false){
				this.highlightedrect.clear();
				this.highlightedIDs.clear();
				this.controller.setCanvasEmphasizeEdgeIDs(new ArrayList<>());
			}
			
			for (int i=0;i<rects.length;i++){
				for (int k=0;k<rects.length;k++){
					if (rects[i][k].contains(arg0.getPoint())){
						Integer[] ids = new Integer[2];
						ids[0]=i;
						ids[1]=k;
						this.highlightedIDs.add(ids);
					}
				}
			}
	
			this.repaint();
			this.repaint();
		}else{
			this.popup = this.getPopupMenu(arg0);
			popup.show(arg0.getComponent(), arg0.getX(), arg0.getY());
		}
		
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	
	}

	/**
	 * The control state is set from outside; the mouse event's modifiers are never read.
	 */
	public void setControlpressed(boolean value) {
		this.controlpressed = value;
	}

	/**
	 * Only repaints; values and bounds fixed at construction are not reloaded.
	 */
	public void updateDataAndView() {
		this.repaint();
	}
}
