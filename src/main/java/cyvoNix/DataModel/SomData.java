package cyvoNix.DataModel;

import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.util.ArrayList;
import java.util.HashMap;

public class SomData {
	public Som som = null;
	/**
	 * parameter set of som
	 */
	public SomParameterSet parameterSet = null;
	/**
	 * name of DataModel we wont to compare
	 */
	public String DataModelName = null;
	/**
	 * project ID
	 */
	public String ProjectName = null;
	
	/**
	 * time of calculation
	 */
	public long calculationDate = 0;
	
	/**
	 * id of som in project
	 */
	public int id=-1;
	
	/**
	 * each cell in som can handle several objects 
	 * or none!
	 */
	public HashMap<Integer,ArrayList<Integer>> CellsObjectIds = new HashMap<Integer, ArrayList<Integer>>();
	
	/**
	 * winnerNeuronsOfObjects
	 * contain SOM address to each Object ID * 
	 */
	public HashMap<Integer,Integer> winnerNeuronsOfObjects = new HashMap<Integer, Integer>();
	
	/**
	 * max amount of objects per cell
	 */
	public int maxObjectsPerCell = 0;
	
	/**
	 * hash of class to identify
	 */
	public int hashCode;
	/**
	 * contains all object ids
	 */
	public ArrayList<Integer> objectIDs = new ArrayList<Integer>();
	
	/**
	 * returns neuron id for object id
	 */
	public int[] bestMatchingUnit = null;

	/**
	 * The date defaults to construction time; loading from a file overwrites it when the file
	 * holds one.
	 */
	public SomData() {
		this.calculationDate = System.currentTimeMillis();
	}
	
	public void saveSomData() {
		
	}
	
	public void loadSom(String path) {
	}
	
	public void loadSomData(String path) {
	}
}
