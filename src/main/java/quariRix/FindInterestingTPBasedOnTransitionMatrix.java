/*
 * Picks the time points at which the way objects move between the values of one class column
 * changes markedly. For each pair of consecutive time points, getTransitionMatrix counts how many
 * objects go from each value to each other value, weighted by the controller's weights, with
 * "none" for an object absent at either time. calculate compares each such matrix with the one at
 * the last accepted change and keeps a time point when the summed or largest off-diagonal
 * difference exceeds border. The sweep methods rerun calculate with rising border values and share
 * markedTP, oids and itp through fields.
 */
package quariRix;

import Jama.Matrix;

import quariRix.data.Outlier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class FindInterestingTPBasedOnTransitionMatrix implements IFindInterestingTP {
		
		DataModel dm;
		int interval = 1;	// Differenz zwischen den zeitpunkten
		String className;	// name der klasse
		int classIndex;		// spaltenindex in jeder reihe
		double border;		// norm
		double rborder;		// als ursprungsnorm wenn sie bei der abstandsbasierten methode zb geändert werden soll
		double border2;
		double rborder2;
		
		int basiscountbasedonborder=0;
		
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
		
		/**
		 * Stands for an object with no entry at a time; getTypesNamesToRowIDMap gives it the index
		 * after the last type name.
		 */
		private final String nonetype = "none";
		
		private HashSet<Integer> interestingobjects = new HashSet<Integer>();
		boolean normalize=true;  // ob durch die anzahl der objekte geteilt werden soll 
		private boolean usesumchanges=true; //ob summe oder max genutzt werden soll
		Controller controller;
		
		public FindInterestingTPBasedOnTransitionMatrix(DataModel dm, String className, Controller c) {
			this.dm = dm;
			this.controller=c;
			this.className = className;
			classIndex = dm.getClassIndex(className);
			
			oids = dm.getObjectIDs(false);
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
			if(markedTP==null) this.markedTP = new ArrayList<Long>();
			 else{
				 this.markedTP=markedTP;
			 }
		  Collections.sort(this.markedTP);	
		}
		
		/**
		 * Rows are the value at tRef and columns the value at tAct. Only objects that have an
		 * entry at tRef and are also in oids are counted, so normalize divides by that count; an
		 * empty set leaves the zero matrix.
		 */
		public Matrix getTransitionMatrix(long tRef,long tAct, boolean normalize) {
			ArrayList<String> ty = dm.getTypes(className, true);
			int size=ty.size()+1;
			HashMap<String, Integer> namestorowsmap = getTypesNamesToRowIDMap();
			Matrix res = getInitNullMatrix(size);
			ArrayList<Integer> oids1 = dm.getEntriesBy(tRef).getObjectIDs(false);
			ArrayList<Integer> oids2 = new ArrayList<Integer>();
			for(Integer o:oids1){
				if(oids.contains(o)) oids2.add(o);
			}
			double oidssize = (double) oids2.size();
			
			

			for (int i1=0; i1<oids2.size(); i1++) {
				
				int id = oids2.get(i1);
				
				// get current elements
				DataEntry deAct = dm.get(tAct, id);
				DataEntry deRef = dm.get(tRef, id);
				
				String clAct="";
				String clRef="";
				
				if(deAct==null) clAct=nonetype;
				else clAct = deAct.getTypes().get(classIndex);
				
				if(deRef==null) clRef=nonetype;
				else clRef = deRef.getTypes().get(classIndex);
				
						// Every value met must be a key of the row map; an unknown value makes
						// unboxing the null lookup throw NullPointerException.
						int r = namestorowsmap.get(clRef);
						int c =namestorowsmap.get(clAct);
				
						double gewicht=1;
						int size1 = controller.getDataStorage().getTypeNames(classIndex).size();
						// Weight indices run backwards: with three type names, the name at index 0
						// gives id 3 and so weights row 2, and the name at index 2 gives row 0. A
						// missing name gives indexOf -1 and an id of size1+1, which the test below
						// excludes.
						int id_act = size1 - controller.getDataStorage().getTypeNames(classIndex).indexOf(clAct);
						int id_ref = size1 - controller.getDataStorage().getTypeNames(classIndex).indexOf(clRef);
						
						// an object missing at a time (nonetype) has no weight row: it counts 1
						if(controller.getVo().getWeights()!=null&&id_act<=size1&&id_ref<=size1){
							gewicht=controller.getVo().getWeights()[id_act-1][id_ref-1];
						}

						res.set(r, c, res.get(r, c)+gewicht);
				
			}
			// Example: with 4 objects at tRef, two staying A to A and two moving A to B with
			// weight 1, both cells end at 0.5.
			if(normalize&&oidssize>0)res=res.times(1d/oidssize); 
			return res;
		}



		private Matrix getInitNullMatrix(int size) {
			Matrix res = new Matrix(size, size);
			for(int i =0;i<size;i++){
				for(int j =0;j<size;j++){
					res.set(i, j, 0.0);
				}
			}
			return res;
		}

		/**
		 * Maps each type name to its position in dm.getTypes(className, false) and "none" to the
		 * next index; these indices address rows and columns of the transition matrix.
		 */
		private HashMap<String, Integer> getTypesNamesToRowIDMap() {
			HashMap<String, Integer> namestorowsmap = new HashMap<String, Integer>();
			int i =0;
			for(String s:dm.getTypes(className, false)){
				namestorowsmap.put(s, i);
				i++;
			}
			namestorowsmap.put(nonetype, i);
			
			return namestorowsmap;
		}



		@Override
		public void calculate() {

			// get all time ids
			ArrayList<Long> tp = dm.getTimeIDs(true);
			
			// Marked time points, when given, are the only ones compared, in their stored order;
			// setTimeIDs sorts them but setTimeSteps does not.
			if(!markedTP.isEmpty()) tp=markedTP;
			
			interestingobjects = new HashSet<Integer>();
			
			itp = new ArrayList<Long>();
			// get start point
			long tRef = tp.get(0);
			basiscountbasedonborder =0;
			
			HashSet<Long> itpc= new HashSet<Long>();
			itpc.add(tRef);
			
			// With fewer than two time points there is no transition and itp stays the empty list
			// set above; an empty tp already fails at tp.get(0).
			if(tp.size()<2) return;
			
			// init matrix with time points first+1 and 0
				long tAct2 = tp.get(1);
				long tAct1 = tp.get(0);
				
				boolean includeselftransitions=false;
				// The first transition, tp[0] to tp[1], is the reference, so each later transition
				// is measured against the matrix at the last accepted change rather than just its
				// predecessor.
				Matrix transitionMatrixRef = getTransitionMatrix(tAct1,tAct2,normalize); 
			for (int i=2; i<tp.size(); i++) {
				
				// get current time point
				tAct2 = tp.get(i);
				tAct1 = tp.get(i-1);
				
				Matrix transitionMatrixAct = getTransitionMatrix(tAct1,tAct2,normalize);
				
				Matrix difMatrix = transitionMatrixAct.minus(transitionMatrixRef);
				double distance = 0d;
				if(usesumchanges){//sum of all entries
					distance = getSumMatrix(difMatrix,1,includeselftransitions);
				} else {//norm as max change
					distance = getMaxMatrix(difMatrix,-1,includeselftransitions);
				}
			
				// Strictly greater, so a distance equal to border is no change. Example with tp
				// 10, 20, 30, 40: if the 20 to 30 matrix differs enough from 10 to 20, 30 and 10
				// are added and 20 to 30 becomes the reference for 30 to 40; 40 is added after the
				// loop, so the first and last time points are always in the result.
				if(distance > border){
					itpc.add(tAct2);	
					itpc.add(tRef);
					
					tRef = tp.get(i);
					 transitionMatrixRef = transitionMatrixAct.copy();
				}
			}
			long l = tp.get(tp.size()-1);
			
			itpc.add(l);
			
			itp=new ArrayList<Long>(itpc);
			Collections.sort(itp);
		}

		/**
		 * Largest absolute entry, skipping the diagonal unless usediagonal; starting from 0 gives
		 * 0 for an all-zero difference. Off-diagonal entries 0.2 and -0.3 give 0.3 here and 0.5
		 * from getSumMatrix.
		 */
		private double getMaxMatrix(Matrix difMatrix, int type, boolean usediagonal) {
			double sum=0d;
			for(int i =0; i<difMatrix.getRowDimension();i++){
				for(int j =0; j<difMatrix.getColumnDimension(); j++){
					if(i!=j||usediagonal) sum=Math.max(sum,Math.abs(difMatrix.get(i, j)));
				}
			}
			return sum;
		}
		private double getSumMatrix(Matrix difMatrix, int type, boolean usediagonal) {
			double sum=0d;
			for(int i =0; i<difMatrix.getRowDimension();i++){
				for(int j =0; j<difMatrix.getColumnDimension(); j++){
					if(i!=j||usediagonal) sum+=Math.abs(difMatrix.get(i, j));
				}
			}
			return sum;
		}

		@Override
		public TreeMap<Double, ArrayList<Long>> getInterestingTimePointsForAllBorders() {
			return null;
		}
		
		private TreeMap<Double, HashSet<Integer>> intobjectsforborder = new  TreeMap<Double, HashSet<Integer>>();
		
		/**
		 * Runs calculate once per border, from startborder in steps of borderstep, and maps each
		 * border to a copy of the sorted time points. With manychanges and a negative nrsteps it
		 * starts with two passes and adds one while a result holds more than two time points; as
		 * the first and last are always present, that means at least one inner change point
		 * remains. Otherwise the pass count stays as given, or 2 for a negative value.
		 */
		public TreeMap<Double, ArrayList<Long>> getInterestingTimePointsForAllBorders(double startborder, double borderstep,
				int nrsteps, boolean successivetimepoints, boolean sumofchanges, boolean manychanges, boolean allclasses, ArrayList<Long> timeids, boolean normalize) {
			this.normalize=normalize;
			this.border=startborder;
			this.successivetimepoints=successivetimepoints;
			this.sumofchanges = sumofchanges;
			this.manychanges=manychanges;
			this.allclasses=allclasses;
			int initnrsteps= nrsteps;
			
			TreeMap<Double, ArrayList<Long>> res = new TreeMap<Double, ArrayList<Long>>();
			if(initnrsteps<0) nrsteps=2;
			for(int i=1;i<=nrsteps;i++){        //es wird global iterative gesucht
				// Sorts markedTP in place before each pass, so calculate walks the marked time
				// points in time order.
				setTimeIDs(markedTP);
				if(allclasses)calculate();
				
				ArrayList<Long> list = new  ArrayList<Long>(getinterestingTimePoints());
				res.put(border, list);
				intobjectsforborder.put(border, new HashSet<Integer>(interestingobjects));
				border+=borderstep;
				// bei negativem nrsteps weitersuchen, solange die bedingung erfuellt ist
				if(manychanges&&((manychanges&&list.size()>2&&initnrsteps<0)
						||(!manychanges&&list.size()<40&&border<5.0&&initnrsteps<0))) {
					nrsteps++;
				}
			}
			
			return res;
		}

	/**
	 * Drops the first and last time point from each pass. With manychanges and a negative nrsteps
	 * it returns the inner points of the highest border that still yields any; borders giving [30]
	 * and then an empty list return [30]. At least two time points are needed, else remove(0)
	 * meets an empty list.
	 */
	public ArrayList<Long> getInterestingTimePointsForMaxBorder(double startborder, double borderstep,
			int nrsteps, boolean successivetimepoints, boolean sumofchanges, boolean manychanges, boolean allclasses, ArrayList<Long> timeids, boolean normalize) {
		
		this.normalize=normalize;
		this.border=startborder;
		this.successivetimepoints=successivetimepoints;
		this.sumofchanges = sumofchanges;
		this.manychanges=manychanges;
		this.allclasses=allclasses;
		int initnrsteps= nrsteps;
		
		ArrayList<Long> res = new ArrayList<Long>();
		if(initnrsteps<0) nrsteps=2;
		for(int i=1;i<=nrsteps;i++){        //es wird global iterative gesucht
			setTimeIDs(markedTP);
			if(allclasses)calculate();
			
			ArrayList<Long> list = new  ArrayList<Long>(getinterestingTimePoints());
			
			// first and last time point are always contained
			list.remove(0);
			list.remove(list.size()-1);
						
			intobjectsforborder.put(border, new HashSet<Integer>(interestingobjects));
			border+=borderstep;
			if(manychanges) {
				// stop once the condition fails and return the previous result
				if((manychanges&&list.size()>0&&initnrsteps<0)
						||(!manychanges&&list.size()<40&&border<5.0&&initnrsteps<0)) { 
					nrsteps++;
				} else {
					return res;
				}
			}
			res = list;
		}
		return res;
	}

	@Override
	public TreeMap<Double, HashSet<Integer>> getInterestingObjectsforBorder() {
		return this.intobjectsforborder;
	}

	@Override
	public void calculateToBorder() {
		border=rborder;
		calculate();
		
	}


	@Override
	public ArrayList<Long> getinterestingTimePoints() {
		
		return itp;
	}


	@Override
	public void setTimeSteps(ArrayList<Integer> timeids) {
		// Converts step positions into time ids through the sorted time line, dropping positions
		// outside 0 to size-1 and keeping the order of timeids. clear empties the very list a
		// caller handed to setTimeIDs, since that list is stored itself.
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

}
