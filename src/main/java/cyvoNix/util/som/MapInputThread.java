/*
 * Finds, for one object, the prototype row nearest in Euclidean distance over the listed features,
 * and writes its index as WinnerNeuron and that distance as DistanceToWinner into the shared
 * DataModel.
 */
package cyvoNix.util.som;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import java.util.ArrayList;
import java.util.Vector;

public class MapInputThread extends Thread{
	private DataModel dm;
	private double[][] s;
	private Vector<Integer> ids = new Vector<Integer>();
	private int id;
	
	public MapInputThread(DataModel d, double[][] som, String name, Vector<Integer> featureIds, int ID){
		dm= d;
		s=som;
		this.ids=featureIds;
		this.id =ID;
	}
	
	@Override
	public void run(){
		DataEntry de = dm.get(1L, id);
		
		int winner = findNeuron(de);
		
		if(String.valueOf(winner).equals("null")){
			System.out.println("Bei "+id+" ist der Gewinner " +winner);
		}
		
		dm.setEntryClassCharacteristic(1L, id, "WinnerNeuron", String.valueOf(winner));
	}
	
	private int findNeuron(DataEntry de){int see = 12;
		
		int winner = 0;
		double distance = 99999999.0;
		
		ArrayList<Double> features = de.getFeatures();
		double sum;
		
		for(int i = 0; i< s.length; i++){
			double[] n = s[i];
			
			sum = 0.0;
			double a,b,c;
			int featureId;
			
			
			// The loop length comes from the feature list, so each prototype row needs at least
			// that many components; component k pairs with feature ids.get(k).
			int nlength = ids.size();
			for(int i2 = 0; i2< nlength; i2++){
				a = n[i2];
				featureId =(int) ids.get(i2);
				b= features.get(featureId).doubleValue();
				
				c=a-b;
				sum += c*c;
			}
			
			// squared distances are compared, the root is taken once for the winner
			if(sum < distance){
				distance = sum;
				// Strict < keeps the lowest neuron index on ties.
				winner = i;
			}
			
		}
		distance = Math.sqrt(distance);
		dm.setEntryFeatureValue(1L, de.getObjectID(), "DistanceToWinner", distance);
		
		return winner;
	}
	
}
