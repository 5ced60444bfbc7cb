/*
 * Static helpers that run interesting-time-point analysis from the GUI for the class currently
 * selected in the Controller. Each public method gets its settings from JOptionPane dialogs or
 * fixed flags and runs a FindInterestingTP or FindInterestingTPBasedOnTransitionMatrix search. It
 * then either selects the found time moments on the controller or opens frames registered with the
 * main window's frame manager. The two threshold-sweep methods set a wait cursor before searching.
 * They reset it either on an empty result or in showtimedistributionwindow, which is why that
 * method runs last. showTTPlot separately lays out transition counts as a time-by-time table.
 */
package quariRix;

import quariRix.data.TransitionFrequencesMatrix;

import gui.linearview.LinearViewFrameForTimeSelection;
import gui.linechart.TimePointDistributionFrame;
import gui.transitionmatrix.TransitionFrame;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import main.Controller;

import model.DataModel;

public class DataUtils {
	public static void calculateandshowtimepoints(DataModel dm, Controller c,
			ArrayList<Integer> preselectedtimesteps) {

		//calculate and show some interesting points

		//show results to user: TP, ausschnitt
		
		
		int interval = 1;
		String curclass = c.getDataStorage().getClassNames().get(c.getSelectedClassId());
		double threshold=1;	
		
		// The answer becomes the interval passed to FindInterestingTP. A non-numeric entry makes
		// Integer.parseInt throw NumberFormatException, while Cancel returns null and ends the
		// method.
		String s= JOptionPane.showInputDialog(c.getMainWindow(), "How many time points should be shown?",new Integer(15));
		
			// dialog cancelled
			if(s==null)return;
			interval=Integer.parseInt(s);
		
			
			
			
			boolean onetp=false;
			// Only YES sets onetp; NO, Cancel or closing the dialog fall back to summing
			// transitions between consecutive time points.
			int restp = JOptionPane.showConfirmDialog(c.getMainWindow(), "Use global transition between two selected time points or sum of transitions between consecutive time points? YES= global, NO= sum");
			
			if(restp==JOptionPane.YES_OPTION){
				onetp=true;
			}
			
		FindInterestingTP fo= new FindInterestingTP(dm, curclass, interval, threshold, onetp);
		// When null, setTimeSteps is skipped and the search keeps its own time steps.
		if(preselectedtimesteps!=null)fo.setTimeSteps(preselectedtimesteps);
		fo.calculateToBorder();
		if(fo.getinterestingTimePoints().size()==0){

			JOptionPane.showMessageDialog(c.getMainWindow(), "No interesting time points for these settings found");
			return;
		}else{
		// With fewer than 20 results, each time id is turned into a step index through
		// getTimeStep, ids without a step are dropped, and the rest are selected. With 20 or more
		// results only a message is shown, reporting threshold and the count found.
		if(fo.getinterestingTimePoints().size()<20){
			ArrayList<Integer> tps=new ArrayList<Integer>();
			
			for(Long l:fo.getinterestingTimePoints()){
				Integer lid = c.getDataStorage().getTimeStep(l);
				if(lid!=null)
					tps.add(lid);
			}
			
			c.selectTimeMoments(tps, false);

		}else{
			JOptionPane.showMessageDialog(c.getMainWindow(), "We were not able to find only " + threshold + " time points. Minimum is "+ fo.getinterestingTimePoints().size());

			
		}
		}
		
		// Views are refreshed after both the selection branch and the too-many branch, but not
		// after the empty-result return.
		c.getMainWindow().updateCanvasView();
		c.getMainWindow().updateView();

	}

	/**
	 * Sweeps thresholds for the criterion picked in the option dialog and shows the resulting
	 * threshold-to-time-ids map in two frames. Option 0 compares non-successive times for many
	 * transitions, option 1 compares successive times for many, and option 2 compares successive
	 * times for few. Closing the dialog returns -1, which keeps the option-0 settings.
	 */
	public static void calculateandselectInterestingTimePoints(DataModel dm, Controller c, ArrayList<Long> timeids) {
		boolean successive=false;
		
		Object[] options = {"Relevant times",
		                    "Many transitions",
		                    "Outliers"};
		int n = JOptionPane.showOptionDialog(c.getMainWindow(),
										"Which criterion do you want to choose for selecting interesting time points?",
										"A Silly Question",
										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE,
										null,
										options,
										options[2]);
		boolean allclasses=true;
		boolean usesum=false;
		boolean many=true;

		if(n==0){
			successive=false;
			usesum=false;
			many=true;
		}
		if(n==1){
			successive=true;
			usesum=false;
			many=true;
		}
		if(n==2){
			successive=true;
			usesum=false;
			many=false;
		}
			
		String curclass = c.getDataStorage().getClassNames().get(c.getSelectedClassId());
		
		double start=0;
		double step=1;
		
		// Many transitions start at threshold 10 and rise by 1; few transitions start at 0.05 and
		// rise by 0.05.
		if(many){ //viele transitions
			start=10;
			step=1;
		}else{	//wenig transitions
			start=0.05;  //dann versuche weniger punkte, > 0 zu finden indem start kleiner gesetzt wird
			step=0.05;
		}
		
		
		if(many && !successive && usesum){
			start=10;
			step=10;
		}
		
		//werden Gewichte verwendet?
		if(c.getVo().getWeights()!=null && many){
			start = start/c.getVo().getMaximumWeight();
			step = step/c.getVo().getMaximumWeight();
		}
		
		if(c!=null)
			c.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		FindInterestingTP fip=new FindInterestingTP(dm, curclass,  c);
		int numberofsteps=-1;

		
		// numberofsteps is -1 and timeids is passed through unchanged; the result maps each
		// threshold to the time ids found for it.
		TreeMap<Double,ArrayList<Long>>itps= fip.getInterestingTimePointsForAllBorders(start, step,numberofsteps,
				successive, usesum, many,allclasses, timeids);

		// The wait cursor is reset here because showtimedistributionwindow, which normally resets
		// it, is not reached.
		if(itps.isEmpty()){
			if(c!=null)
				c.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			System.err.println(" empty itps!!!");
			return;
		}
		
		showLinearSelectionview(dm, c, usesum, itps);
				
			
	showtimedistributionwindow(c, many, fip,start,step,itps);

	}

	/**
	 * The view receives the filtered map, so thresholds whose result size does not change from the
	 * previous one are left out.
	 */
	private static void showLinearSelectionview(DataModel dm, Controller c,
			boolean usesum, TreeMap<Double, ArrayList<Long>> itps) {
		//reduce the number of items in itps!
		TreeMap<Double, ArrayList<Long>> itpsfiltered = getFilteredITPS(itps);
		
		//show Linear selection View with the filteredItps
		LinearViewFrameForTimeSelection f = new LinearViewFrameForTimeSelection(c, dm,
				itpsfiltered, usesum);
		
		f.pack();
		f.setVisible(true);
		c.getMainWindow().getFrameManager().addFrame(f);
		
		
		f.setAlwaysOnTop(true);
		
		
	}

	/**
	 * Keeps a threshold only when its list size differs from the size at the previous threshold in
	 * ascending key order. The first key is never kept, because the NaN start finds no entry. For
	 * example, {1: 5 ids, 2: 5 ids, 3: 3 ids, 4: 2 ids} yields {3: 3 ids, 4: 2 ids}, and if all
	 * sizes are equal the result is empty.
	 */
	private static TreeMap<Double, ArrayList<Long>> getFilteredITPS(
			TreeMap<Double, ArrayList<Long>> itps) {
		
	    //filtere aus itsps 
		TreeMap<Double,ArrayList<Long>>itpsfiltered=new TreeMap<Double, ArrayList<Long>>();

		Double oldd=Double.NaN;
		for(Double d:itps.keySet()){
			if((d.doubleValue()!=oldd.doubleValue())
					&& (itps.get(oldd)!=null)
					&& (itps.get(d).size()!=itps.get(oldd).size())){
				
				itpsfiltered.put(d, itps.get(d));
				
			}
			

			
			
			oldd=d;
			
		}

		
		return itpsfiltered;
	}

	/**
	 * Follows the same flow as calculateandselectInterestingTimePoints, but with fixed flags
	 * (non-successive, no sum, many transitions, all classes) and the transition-matrix search.
	 */
	public static void calculateandselectInterestingTimePointsBasedOnMatrix(DataModel dm, Controller c, ArrayList<Long> timeids) {
		boolean successive=false;
		boolean usesum=false;
		boolean many=true;
		boolean allclasses=true;
		
		
		String curclass = c.getDataStorage().getClassNames().get(c.getSelectedClassId());
		
		
		
	
		if(c!=null)
			c.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		FindInterestingTPBasedOnTransitionMatrix fip=new FindInterestingTPBasedOnTransitionMatrix(dm, curclass,  c);
		
		// normalize is fixed to true, so the sweep runs over fractional thresholds 0.1, 0.2, 0.3
		// and so on, and the same flag is passed to the search.
		boolean normalize=true;
		
		double start=0;
		double step=1;
		if(!normalize){
			 start=1;
			 step=1;
		}else{
				start=0.1;
				step=0.1;
			}
		int numberofsteps=-1;
		TreeMap<Double,ArrayList<Long>>itps= fip.getInterestingTimePointsForAllBorders(start, step,numberofsteps,
				successive, usesum, many,allclasses, timeids,normalize);
		
		
		if(itps.isEmpty()){
			if(c!=null)
				c.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			System.err.println(" empty itps!!!");
			return;
		}
		
		//reduce the number of items in itps!
		showLinearSelectionview(dm, c, usesum, itps);
		
		
		showtimedistributionwindow(c, many, fip,start,step,itps);

		
	}

	/**
	 * The frame is packed and registered with the frame manager; this is where the wait cursor set
	 * by both sweep methods returns to default.
	 */
	private static void showtimedistributionwindow(Controller c, boolean many,
			IFindInterestingTP fip, double start,double step, TreeMap<Double,ArrayList<Long>>itps)  {
		TimePointDistributionFrame f2= new TimePointDistributionFrame(c, start, step, many,fip,itps);

		f2.pack();
		c.getMainWindow().getFrameManager().addFrame(f2);
		
		if(c!=null)
				c.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	}

	/**
	 * Builds a time-by-time table of transition counts for the selected class and opens it in a
	 * TransitionFrame. The from-to range is used when both bounds are given, and all times
	 * otherwise.
	 */
	public static void showTTPlot(Controller controller,String from, String to) {
		
		controller.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		String curclass = controller.getDataStorage().getClassNames().get(controller.getSelectedClassId());
		TransitionFrequencesMatrix tm = null;
		if(from!=null && to!=null)
			tm = new TransitionFrequencesMatrix(controller.getDataStorage().getDataModel(), curclass,from,to,controller);

		else
			tm = new TransitionFrequencesMatrix(controller.getDataStorage().getDataModel(), curclass,controller);
		ArrayList<HashMap<Long, Integer>> f = tm.getFreq();
				
		if(f==null)return;
		if(f.isEmpty())return;
		
		ArrayList<String> headings = new ArrayList<String>();
		ArrayList<Long> times = controller.getDataStorage().getDataModel().getTimeIDs(true);
		for(int i=0;i<times.size();i++){
			headings.add(controller.getDataStorage().getTimeLabel(times.get(i)));
		}
		
		// The table is square, with one row and one column per time id in the same order as
		// headings; cells that are not filled stay null.
		Number data1[][] = new Number[headings.size() ][headings.size() ];
		for(int i=0;i<data1.length;i++){
			for(int j=0;j<data1[i].length;j++){
				data1[i][j]=null;
			}
		}
		
		// Map i can only fill rows for columns after i, so an N by N table holds at most N-1 maps
		// and the plot is abandoned beyond that.
		if(f.size()>headings.size()-1){
			System.err.println(" error creating TT data table");
			return;
		}
				
		for(int i=0;i<f.size();i++){
			HashMap<Long, Integer> tf = f.get(i);
			for(Long l :tf.keySet()){
				// Time ids that are not among the sorted time ids are reported and skipped.
				int j = times.indexOf(l);
				
				if(j<0){
					System.err.println(" not found");
					
				}else{
					// Map i puts the count for column j in row j-i-1; for example, i=1 and j=4
					// land in data1[2][4]. Columns j at or before i give a negative row and are
					// dropped.
					int t = j-i-1;
					if (t>=0)
						data1[t][j]= tf.get(l);
				}
				
				
			}
		}
				
	     TransitionFrame tf = new TransitionFrame(controller, data1, headings, null);
	     tf.pack();     
	     
	     
	     
	     controller.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	     controller.getMainWindow().getFrameManager().addFrame(tf);

		
	}

}
