package cyvoNix.util.som;

import fv2.model.DataModel;

import cyvoNix.som.Som;

import java.util.ArrayList;
import java.util.Vector;

public class BestMatchingUnit {
	
	Som s;
	DataModel dm;
	int[] bmu;
	
	public BestMatchingUnit(Som som, DataModel dataModel){
		this.s = som;
		this.dm = dataModel;
	}
	
	/**
	 * For each neuron, stores the object ID of its entry with the smallest DistanceToWinner (the
	 * object closest to the prototype), or -1 if no entry names it. This needs WinnerNeuron and
	 * DistanceToWinner already set by MapInput.
	 */
	public void calculate(){
		int idD;
		bmu = new int[s.xdim*s.ydim];	
		ArrayList<String> al2 = (ArrayList) dm.getClassificationCharacteristics("WinnerNeuron",false);

		for(int i = 0; i< (s.xdim*s.ydim); i++){
			if(al2.contains(String.valueOf(i))){
				DataModel temp = dm.getEntriesBy("WinnerNeuron", String.valueOf(i));
				
				Vector<Double> dis =(Vector)temp.getFeatureValues("DistanceToWinner",false);
				// the object of each distance, both in key list order
				Vector<String> ids = temp.getKeylist();
				
				Double maxD = Double.MAX_VALUE;
				idD=0;
				
				for(int i1 = 0; i1< dis.size(); i1++){
					if(dis.get(i1) < maxD){
						maxD = dis.get(i1);
						
						idD =  temp.get(ids.get(i1)).getObjectID();
					}
				}
				
			}else{
				idD=-1;
			}
			bmu[i]=idD;
		}
	}
	
	public int[] getBestMatchingUnit(){
		return bmu;
	}
}
