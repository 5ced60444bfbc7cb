/*
 * Turns a DataModel into training vectors and trains one Som per parameter set, each on its own
 * thread, through TrainTSomThread (calculateT) or TrainJSomThread (calculateJ); both block until
 * the threads end, and getResults returns the Soms in parameter-set order.
 */
package cyvoNix.util.som;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.util.ArrayList;
import java.util.Vector;

public class TrainSom {

	DataModel d;
	ArrayList<SomParameterSet> s;
	Vector<double[]> input;
	
	ArrayList<Som> somList = new ArrayList<Som>();
	
	Som som;
	
	/**
	 * Copies each entry's features into a double array, in key-list order; every SOM trains on
	 * this same shared input. DistanceToWinner, which MapInput adds after a training, is left out.
	 */
	public TrainSom(DataModel dm, ArrayList<SomParameterSet> sets){
		Vector<String> keys = dm.getKeylist();
		this.input = new Vector<double[]>();
		this.s = sets;
		int skip = dm.getFeatureIndex("DistanceToWinner");
		
		for(int i=0; i<dm.getElementCount(); i++){
			DataEntry de = dm.get(keys.get(i));
			ArrayList<Double> feat = de.getFeatures();
			// A negative index means the feature is absent; otherwise one slot is dropped, e.g. 5
			// features with DistanceToWinner at 4 give a 4-long vector.
			double[] a = new double[feat.size() - (skip < 0 ? 0 : 1)];
			
			for(int i1 = 0, j = 0; i1<feat.size(); i1++){
				if(i1 != skip)
					a[j++]=feat.get(i1);
			}
			
			input.add(a);
			
		}
		
	}
	
	/**
	 * Calling this and calculateJ, or either twice, appends further Soms to the same list.
	 */
	public void calculateT(){
		Thread t;
		ThreadGroup dfGroup = new ThreadGroup("somThreads");
		
		for(int i = 0; i<s.size(); i++){
			
			som = new Som(s.get(i));
			somList.add(som);
			
			t = new TrainTSomThread(s.get(i), input, somList.get(i), dfGroup, "somThread" + i);
			t.start();
		}
		
		// Checks the group at most every 10 seconds and returns only once no thread in it is
		// active, so the Soms are trained when this method ends.
		synchronized(dfGroup){
			while(dfGroup.activeCount() >0){
				
				try {dfGroup.wait(10000);} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
		
	}
	
	public void calculateJ(){
		Som som;
		Thread t;
		ThreadGroup dfGroup = new ThreadGroup("somThreads");
		
		for(int i = 0; i<s.size(); i++){
			som = new Som(s.get(i));
			somList.add(som);
			t = new TrainJSomThread(s.get(i), input, som, dfGroup, "somThread" + i);
			t.start();
		}
		
		synchronized(dfGroup){
			while(dfGroup.activeCount() >0){
				
				try {dfGroup.wait(10000);} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
		
	}
	
	public ArrayList<Som> getResults(){
		return this.somList;
	}
	
}
