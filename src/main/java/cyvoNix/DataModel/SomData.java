package cyvoNix.DataModel;

import cyvoNix.IO.file.SomDataIO;
import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
	
	/**
	 * Loads a SOM_PAK codebook file. No objects are mapped to it, so maxObjectsPerCell stays 0 and
	 * the tool shows it as broken.
	 */
	public void loadSom(String path) {
		try {
			som = new Som(path);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		parameterSet = new SomParameterSet(som.xdim, som.ydim, som.vdim, 0, 0, 0, 0, 0);
		bestMatchingUnit = new int[som.xdim * som.ydim];
		Arrays.fill(bestMatchingUnit, -1);
		hashCode = hashCode();
	}
	
	/**
	 * Loads a SOM saved by the tool, from its .sd file (the .som file lies beside it).
	 */
	public void loadSomData(String path) {
		File f = new File(path);
		String dir = (f.getParent() == null) ? "" : f.getParent() + File.separator;
		SomData sd = new SomDataIO(dir).openSomData(f.getName().split("[.]")[0]);
		som = sd.som;
		parameterSet = sd.parameterSet;
		DataModelName = sd.DataModelName;
		calculationDate = sd.calculationDate;
		CellsObjectIds = sd.CellsObjectIds;
		winnerNeuronsOfObjects = sd.winnerNeuronsOfObjects;
		maxObjectsPerCell = sd.maxObjectsPerCell;
		hashCode = sd.hashCode;
		objectIDs = sd.objectIDs;
		bestMatchingUnit = sd.bestMatchingUnit;
	}
}
