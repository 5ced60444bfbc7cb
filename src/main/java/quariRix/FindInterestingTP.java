package quariRix;

import quariRix.data.Outlier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeMap;

import main.Controller;

import model.DataEntry;
import model.DataModel;

/**
 * Picks time points at which the share of objects whose class in column classIndex differs from
 * the reference time point tRef reaches border.
 */
public class FindInterestingTP implements IFindInterestingTP {
		
		
		DataModel dm;
		int interval = 1;	// Differenz zwischen den zeitpunkten
		String className;	// name der klasse
		int classIndex;		// spaltenindex in jeder reihe
		double border;		// norm
		double rborder; // als ursprungsnorm wenn sie bei der abstandsbasierten methode zb geändert werden soll
		
		private ArrayList<Outlier> out = new ArrayList<Outlier>();
		private boolean lookAtNe = false;
		private int numberTP;
		
		ArrayList<Long> itp;
		boolean successivetimepoints=true;
		ArrayList<Long> markedTP = new ArrayList<Long>();
		ArrayList<Integer> oids;
		private boolean sumofchanges=false;
		private boolean manychanges=true;
		private boolean allclasses=true;
		
		private HashSet<Integer> interestingobjects = new HashSet<Integer>();

		private Controller controller;
		
		public FindInterestingTP(DataModel dm, String className) {
			this.dm = dm;
			this.className = className;
			classIndex = dm.getClassIndex(className);
			
			oids = dm.getObjectIDs(false);
		}
		
		public FindInterestingTP(DataModel dm, String className, double border) {
			this.dm = dm;
			this.className = className;
			classIndex = dm.getClassIndex(className);
			this.border = border;
			this.rborder=border;
			
			oids = dm.getObjectIDs(false);
		}

		/**
		 * onetp sets successivetimepoints: when true, each time point is compared with the one
		 * before it; otherwise it is compared with the last picked time point.
		 */
		public FindInterestingTP(DataModel dm, String className, int numberTP, double border, boolean onetp) {
			this.successivetimepoints=onetp;
			this.dm = dm;
			this.className = className;
			classIndex = dm.getClassIndex(className);
			
			oids = dm.getObjectIDs(false);
			this.numberTP=numberTP;
			this.border=border;
			this.rborder=border;
		}
		
		
		public FindInterestingTP(DataModel dm, String curclass, Controller c) {
			this(dm,curclass);
			this.controller=c;
		}

		@Override
		public void setObjectIDs(ArrayList<Integer> oids){
			if(oids==null) this.oids = dm.getObjectIDs(false);
			else{
				this.oids=oids;
			}
		}
		
		@Override
		public void setTimeIDs(ArrayList<Long> markedTP){
			// A null list means no marked time points. The given list is kept and sorted in place,
			// so the caller's list is reordered too, and calculate can walk it in time order with
			// one cursor.
			if(markedTP==null) this.markedTP = new ArrayList<Long>();
			 else{
				 this.markedTP=markedTP;
			 }
		  Collections.sort(this.markedTP);	
		}

		@Override
		public void calculate() {

			// get all time ids
			ArrayList<Long> tp = dm.getTimeIDs(true);
			
			interestingobjects = new HashSet<Integer>();
			
			double score=0.0;
			int actMarked =0;
			double weightednumberofgroupchanges =0;
			itp = new ArrayList<Long>();
			// get start point
			long tRef = tp.get(0);
			
			HashSet<Long> itpc= new HashSet<Long>();
			HashSet<Integer> ioc= new HashSet<Integer>();
			// Without successive comparison the first time point is always in the result, since it
			// is the first reference.
			if(!successivetimepoints) itpc.add(tRef);

			for (int i=0; i<tp.size(); i++) {
				
				// get current time point
				long tAct = tp.get(i);
				
				// Without sumofchanges the weighted count restarts at every time point; with it,
				// changes add up until a time point is picked.
				if(!sumofchanges){
					weightednumberofgroupchanges=0.0;
				}
				// for all object ids
				for (int i1=0; i1<oids.size(); i1++) {
					
					int id = oids.get(i1);
					
					// get current elements
					DataEntry deAct = dm.get(tAct, id);
					DataEntry deRef = dm.get(tRef, id);
					
					
					if (deAct != null && deRef != null) {

						String clAct = deAct.getTypes().get(classIndex);
						String clRef = deRef.getTypes().get(classIndex);
						
						// check
						if (!clAct.equalsIgnoreCase(clRef)) {
							weightednumberofgroupchanges = updatenumberofchanges(weightednumberofgroupchanges, clAct, clRef, controller, classIndex, manychanges);
							ioc.add(id);
						
						}
					} else {
						// An object present at only one of the two time points counts as one
						// change of weight 1; one absent at both counts nothing.
						if(!(deAct==null && deRef==null)){
							weightednumberofgroupchanges++;
						}
					}
					// Score is a percentage of all objects: 3 weighted changes over 60 objects
					// give 5.0. The object loop stops once score reaches border, so ioc may not
					// hold every changed object of that step.
					score=weightednumberofgroupchanges/(double)oids.size()*100d;
					
					//try to break if too many changes
					if(score>=border)
						break;
				}
				
				if(!manychanges){
				}
				
				//TP muss bei manychanges gewählt werden
				if ((manychanges&&score >= border)||(!manychanges&&score<border&&score>0.0)) {
					
					// With manychanges a time point is picked when score reaches border; otherwise
					// when score is above zero but below border. The old reference is added too,
					// and this time point becomes the new reference.
					itpc.add(tAct);
					weightednumberofgroupchanges=0;
					
					interestingobjects.addAll(ioc);
					ioc.clear();
					if(actMarked<markedTP.size() && markedTP.get(actMarked)==tAct) actMarked++;
					itpc.add(tRef);
					tRef=tp.get(i);
					
				} else { if(actMarked<markedTP.size() && markedTP.get(actMarked)==tAct){
					// Marked time points are taken even if the score does not pick them. The
					// cursor advances only on a match, here or above, so a marked time point that
					// is missing from tp keeps all later marked ones from matching.
					itpc.add(tAct);
					weightednumberofgroupchanges=0;
					tRef=tp.get(i);
					actMarked++;
				}}
					
				
				// Successive mode moves the reference to every time point, overriding the
				// reference set above.
				if(successivetimepoints) tRef = tp.get(i);
			}
			long l = tp.get(tp.size()-1);
			if(!successivetimepoints){
				itpc.add(l);
			}
			
			// The set drops duplicates from adding both tAct and tRef; sorting restores time
			// order.
			itp=new ArrayList<Long>(itpc);
			Collections.sort(itp);
		}

		/**
		 * Adds one class change to the count. Weight rows are counted from the end of
		 * getTypeNames: id = size - index, so with 4 names the name at index 0 uses row 3. With
		 * manychanges the weight is added; otherwise 1 is added only when the weight is positive.
		 * Without weights each change adds 1.
		 */
		public static double updatenumberofchanges(double numberofgroupchanges, String clAct, String clRef, Controller controller, int classIndex, boolean manychanges) {
			//wenn weights im controller sind die nehmen 
			//falls nicht 1 anstatt weights[.][.]
			// without a controller (no weights) every change counts 1
			if(controller==null) return numberofgroupchanges+1;
			int size = controller.getDataStorage().getTypeNames(classIndex).size();
			int id_act = size - controller.getDataStorage().getTypeNames(classIndex).indexOf(clAct);
			int id_ref = size - controller.getDataStorage().getTypeNames(classIndex).indexOf(clRef);
			

			if(manychanges){
			if(controller.getVo().getWeights()!=null){
				numberofgroupchanges+=controller.getVo().getWeights()[id_act-1][id_ref-1];
			} else {
				numberofgroupchanges++;
			}
			}else{
				if(controller.getVo().getWeights()!=null){
					if( controller.getVo().getWeights()[id_act-1][id_ref-1]>0){
						numberofgroupchanges++;
					}
					
				}else numberofgroupchanges++;
			}
			
			return numberofgroupchanges;
		}
		
		/**
		 * Works like calculate, but always includes the first and last time point and does not
		 * record interesting objects.
		 */
		private void calculateoneclass() {

			ArrayList<Long> tp = dm.getTimeIDs(true);
			double score=0.0;
			int actMarked =0;
			double weightednumberofgroupchanges =0;
			itp = new ArrayList<Long>();
			// get start point
			long tRef = tp.get(0);
			
			HashSet<Long> itpc= new HashSet<Long>();
			itpc.add(tRef);

			for (int i=0; i<tp.size(); i++) {
				
				// get current time point
				long tAct = tp.get(i);
				
				if(!sumofchanges){
					weightednumberofgroupchanges=0.0;
				}
				// for all object ids
				for (int i1=0; i1<oids.size(); i1++) {
					
					int id = oids.get(i1);
					
					// get current elements
					DataEntry deAct = dm.get(tAct, id);
					DataEntry deRef = dm.get(tRef, id);
					
					if (deAct != null && deRef != null) {
						String clAct = deAct.getTypes().get(classIndex);
						String clRef = deRef.getTypes().get(classIndex);
						if (!clAct.equalsIgnoreCase(clRef)) {
							weightednumberofgroupchanges = updatenumberofchanges(weightednumberofgroupchanges, clAct, clRef, controller, classIndex, manychanges);
						}
					} else {
						//neue Kontrolle wenn objekt erzeugt oder gelöscht wird als änderung zählen
						if(!(deAct==null && deRef==null)){
							weightednumberofgroupchanges++;
						}
						
					}
					//TODO weightnumberchanges anpassen an tatsächliche gewichte evtl wenig änderungen ermöglichen und am Anfang
					score=weightednumberofgroupchanges/(double)oids.size()*100d;
					
					//try to break if to many changes
					if(score>=border)
						break;
				}
				
				if ((manychanges&&score >= border)||(!manychanges&&score<border&&weightednumberofgroupchanges>0.0)) {
					itpc.add(tAct);
					itpc.add(tRef);
					if(actMarked<markedTP.size() && markedTP.get(actMarked)==tAct) actMarked++;
					 
					weightednumberofgroupchanges=0;
					
					tRef=tp.get(i);
					
					
				} else if(actMarked<markedTP.size() && markedTP.get(actMarked)==tAct){
						itpc.add(tAct);
						weightednumberofgroupchanges=0;
						tRef=tp.get(i);
						actMarked++;
				
					} 
				
				if(successivetimepoints) tRef = tp.get(i);
			}
			long l = tp.get(tp.size()-1);
			
				itpc.add(l);
			
			itp=new ArrayList<Long>(itpc);
			Collections.sort(itp);
		}
		private TreeMap<Double, HashSet<Integer>> intobjectsforborder = new  TreeMap<Double, HashSet<Integer>>();
		
		/**
		 * Runs the search nrsteps times, raising border by borderstep each time, and maps each
		 * border to its sorted time points. A negative nrsteps starts with 2 steps and adds one
		 * more while, with manychanges, more than two time points besides the marked ones
		 * remain, or, without manychanges,
		 * border stays below 5.
		 */
		public TreeMap<Double, ArrayList<Long>> getInterestingTimePointsForAllBorders(double startborder, double borderstep,
				int nrsteps, boolean successivetimepoints, boolean sumofchanges, boolean manychanges, boolean allclasses, ArrayList<Long> timeids) {
			this.border=startborder;
			this.successivetimepoints=successivetimepoints;
			this.sumofchanges = sumofchanges;
			this.manychanges=manychanges;
			this.allclasses=allclasses;
			int initnrsteps= nrsteps;
			
			TreeMap<Double, ArrayList<Long>> res = new TreeMap<Double, ArrayList<Long>>();
			if(initnrsteps<0) nrsteps=2;
			ArrayList<Long>list =new ArrayList<Long>();
			for(int i=1;i<=nrsteps;i++){        //es wird global iterative gesucht
				setTimeIDs(markedTP);
				if(allclasses)calculate();
				else calculateoneclass();
				list = new ArrayList<Long>(getinterestingTimePoints());
				res.put(border, list);
				intobjectsforborder.put(border, new HashSet<Integer>(interestingobjects));
				border+=borderstep;
				// bei negativem nrsteps weitersuchen, solange die bedingung erfuellt ist
				if((manychanges&list.size()>markedTP.size()+2&&initnrsteps<0)||(!manychanges&&border<5.0&&initnrsteps<0)) nrsteps++;
			}
			return res;
		}

		@Override
		public TreeMap<Double, HashSet<Integer>> getInterestingObjectsforBorder() {
			return intobjectsforborder;
		}

		@Override
		public void calculateToBorder() {
			// Starts again from the border given at construction and raises it by 1 until at most
			// numberTP time points remain, giving up above 200.
			border=rborder;
			calculate();
			while(this.getinterestingTimePoints().size()>numberTP) {
				border+=1;
				if(border>200) break;
				calculate();
			}
		}
		@Override
		public ArrayList<Long> getinterestingTimePoints() {

			return itp;
		}

		@Override
		public void setTimeSteps(ArrayList<Integer> timeids) {
			// Step indices are positions in the sorted time list; indices out of range are skipped
			// without a message.
			markedTP.clear();
			ArrayList<Long> tids = dm.getTimeIDs(true);
			
			for(Integer i:timeids){
				if(i>=0&&i<tids.size()){
					Long tid = tids.get(i);
					if(tid!=null) {
						markedTP.add(tid);
						
					} else System.err.println(" timeid for time step"+i +" not found");
					
				}
			}
		
			
		}
		@Override
		public TreeMap<Double, ArrayList<Long>> getInterestingTimePointsForAllBorders() {
			return null;
		}
	}
