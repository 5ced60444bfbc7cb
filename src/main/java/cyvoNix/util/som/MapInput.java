/*
 * Assigns each data entry to its nearest prototype and can then cap how many entries one neuron
 * holds. calculate adds the WinnerNeuron class and DistanceToWinner feature, then runs a
 * MapInputThread per object id one after another, each writing both values into the shared
 * DataModel. shift needs those values and repeatedly moves the farthest entry off each over-full
 * neuron to the nearest neuron not marked forbidden.
 */
package cyvoNix.util.som;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import cyvoNix.som.Som;

import java.util.ArrayList;
import java.util.Vector;

public class MapInput {
	
	/**
	 * One prototype row per neuron; the row index is the neuron number written as WinnerNeuron.
	 */
	private double[][] s; 
	
	DataModel dm = new DataModel();
	ArrayList<String> fl = new ArrayList<String>();
	/**
	 * Neurons that ever held more than max entries; never cleared, so it grows across passes and
	 * calls of shift.
	 */
	ArrayList<Integer> forbidden = new ArrayList<Integer>();
	Vector<Integer> featureIds = new Vector<Integer>();
	
	String notificationCommand;

	
	/**
	 * featureIds keeps the given names' order minus DistanceToWinner, and its position k is paired
	 * with prototype component k.
	 */
	public MapInput(Som som, DataModel d, ArrayList<String> arrayList){
		this.s=som.getSomData2();
		this.dm = d;
		this.fl = arrayList;
		for(int i=0; i<fl.size(); i++){
			if(!fl.get(i).equals("DistanceToWinner")){
				int id = d.getFeatureIndex(fl.get(i));
				featureIds.add(id);
			}	
		}
	}
	
	public void calculate(){
		ThreadGroup dfGroup = new ThreadGroup("MapInputThreads");
		// Both are added before mapping so each thread can write them.
		dm.addClassification("WinnerNeuron");
		dm.addFeature("DistanceToWinner");

		
		ArrayList<Integer> oids = (ArrayList<Integer>)dm.getObjectIDs(false);

		MapInputThread m;
		long mils = System.currentTimeMillis();
		System.out.println("mapping");
		int x = 0, y=0;
		for(int i = 0; i< oids.size(); i++){
			m = new MapInputThread(dm, s, "MapInputThread"+String.valueOf(i), featureIds, oids.get(i));
			// runs synchronously in the calling thread
			m.run();
			x++;
			y++;
			// Prints progress once every 500 objects.
			if(x==500){
				System.out.println("y: "+y+"/"+oids.size());
				x=0;
			}
		}
		
		System.out.println("mapped");
		long a = System.currentTimeMillis()-mils;
		System.out.println("dauer:"+a);
	}
	
	public void shift(int max){
		boolean toMany;
		// Each pass first marks every over-full neuron forbidden, then moves one entry off each;
		// the loop ends only after a pass finds none over max.
		do {
		toMany = false;
		ArrayList<String> winner =  (ArrayList<String>)dm.getClassificationCharacteristics("WinnerNeuron",false);
		
		for(int i =0; i<winner.size(); i++){
			DataModel dw =  dm.getEntriesBy("WinnerNeuron", winner.get(i));
			
			if(dw.getElementCount()> max){
				forbidden.add(Integer.valueOf(winner.get(i)));
			}
		}
		
		
		
		for(int i =0; i<winner.size(); i++){
			// A neuron receiving moved entries may itself go over max; it is then forbidden and
			// drained on the next pass.
			DataModel dw =  dm.getEntriesBy("WinnerNeuron", winner.get(i));
			
			
			
			if(dw.getElementCount()> max){
				toMany =true;
				ArrayList<Double> dis =(ArrayList<Double>)dw.getFeatureValues("DistanceToWinner",false);
				ArrayList<Integer> ids = (ArrayList<Integer>) dw.getObjectIDs(false);
				
				Double maxD = 0.0;
				int idD=0;
				
				// entry farthest from its winner neuron
				for(int i1 = 0; i1< dis.size(); i1++){
					if(dis.get(i1).doubleValue() > maxD){
						maxD = dis.get(i1);
						
						idD =  ids.get(i1).intValue();
					}
				}
				
				DataEntry da = dw.get(1L, idD);
				
				int w2 = findNeuron(da, forbidden);
				
				// findNeuron has already stored the new DistanceToWinner, so the next pass ranks
				// this entry by its distance to the new neuron.
				dm.setEntryClassCharacteristic(1L, idD, "WinnerNeuron", String.valueOf(w2));			
			}
		}
		} while(toMany);
	}
	
	private int findNeuron(DataEntry de, ArrayList<Integer> forbidden){
		int winner = 0;
		double distance = 99999999.0;
		System.out.println(forbidden.toString());
		
		ArrayList features = de.getFeatures();
		double sum;
		
		
		for(int i = 0; i< s.length; i++){
			double[] n = s[i];
			
			sum = 0.0;
			double a,b,dis;
			int featureNumber;
			String featureName;
			
			int nlength = n.length;
			
			for(int i2 = 0; i2< nlength; i2++){
				a = n[i2];
				
				// Prototype component i2 is paired with the feature at position i2 of featureIds,
				// so DistanceToWinner takes no slot. featureIds therefore needs at least n.length
				// entries.
				featureNumber = featureIds.get(i2).intValue();
				featureName = dm.getFeatureName(featureNumber);
				
				b= ((Double)features.get(featureNumber)).doubleValue();
				
				if(!featureName.equals("DistanceToWinner"))sum += Math.pow(a-b, 2.0);
			}
			
			dis=Math.sqrt(sum);
			System.out.println("-----------------------------------------------------------------------------------------");
			// Forbidden neurons are passed over; strict < keeps the lowest index on ties.
			if(dis < distance && !forbidden.contains(Integer.valueOf(i))){
				distance = dis;
				winner = i;
			}
		}
		System.out.println("w "+winner+" of Cluster " + de.getObjectID()+" distance: "+distance);
		dm.setEntryFeatureValue(1L, de.getObjectID(), "DistanceToWinner", distance);
		
		return winner;
	}
	
}
