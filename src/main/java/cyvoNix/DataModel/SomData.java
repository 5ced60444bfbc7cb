package cyvoNix.DataModel;

import cyvoNix.IO.file.SomDataIO;
import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;
import cyvoNix.util.som.BestMatchingUnit;
import cyvoNix.util.som.MapInput;
import fv2.model.DataModel;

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
	 * Maps the objects of dm onto som, as after training: each object's winner cell, the objects of
	 * each cell, the largest cell population and each cell's prototype object.
	 */
	public void mapData(DataModel dm) {
		// Mapping runs before the WinnerNeuron characteristics are read below.
		MapInput mi = new MapInput(som, dm, dm.getFeaturenames());
		mi.calculate();
		
		// Builds cell -> object IDs (ec), object ID -> cell (won) and the largest cell
		// population (max). Values equal to the string "null" are skipped; all others must
		// parse as integers.
		ArrayList<String> al = (ArrayList<String>) dm.getClassificationCharacteristics("WinnerNeuron",false);
		HashMap<Integer, ArrayList<Integer>> ec = new HashMap<Integer, ArrayList<Integer>>();

		HashMap<Integer, Integer> won = new HashMap<Integer, Integer>();

		int max = 0;
		for (int i = 0; i < al.size(); i++) {
			if (!al.get(i).equals("null")) {

				DataModel dmTemp;
				dmTemp = dm.getEntriesBy("WinnerNeuron",al.get(i)); 

				ArrayList<Integer> oids = (ArrayList<Integer>) dmTemp.getObjectIDs(false);

				ec.put(Integer.valueOf(al.get(i)), oids);

				for (int i1 = 0; i1 < oids.size(); i1++) {
					won.put(oids.get(i1), Integer.valueOf(al.get(i)));
				}

				if (dmTemp.getElementCount() > max) max = dmTemp.getElementCount();
			}
		}
		
		for(int i = 0; i < dm.getElementCount(); ++i){
			dm.getFeaturenames();
		}
		
		BestMatchingUnit bmu = new BestMatchingUnit(som,dm);
		bmu.calculate();		
		
		objectIDs = (ArrayList<Integer>) dm.getObjectIDs(false);
		CellsObjectIds = ec; 
		winnerNeuronsOfObjects = won; 
		maxObjectsPerCell = max;
		bestMatchingUnit = bmu.getBestMatchingUnit();
	}
	
	/**
	 * Loads a SOM_PAK codebook file. No objects are mapped to it (Project.addSom maps the active
	 * data), so maxObjectsPerCell stays 0; som stays null if the file cannot be read.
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
