/*
 * Stores one SOM as two files named by its hashCode: <hash>.sd with tab-separated key lines and
 * <hash>.som with the codebook. openSomData reads them back and rebuilds the parameter set and
 * per-cell object lists, which are not stored as such. The path is joined directly to the hash, so
 * it must end with a separator.
 */
package cyvoNix.IO.file;

import cyvoNix.DataModel.SomData;
import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;
import cyvoNix.util.TextIO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SomDataIO {
	private String path;
	TextIO tio;
	
	public SomDataIO(String path){
		this.path = path;
		tio = new TextIO();
	}

	/**
	 * If <hash>.sd is missing, the returned SomData carries only the hash, with som null and
	 * maxObjectsPerCell 0; ProjectIO.loadProject drops such entries because of that zero.
	 */
	public SomData openSomData(String hash) {
		SomData sd = new SomData();
		// A hash that is not a decimal int makes Integer.valueOf throw NumberFormatException
		// before any file is touched.
		sd.hashCode = Integer.valueOf(hash);
		
		System.out.println("try to load: "+path+hash+".sd");
		File file = new File(path+hash+".sd");
		if (file.exists()){
			ArrayList<String> lines = tio.readFile(path+hash+".sd");
			
			double LearningDistanceFinal = 0;
			double LearningRateInitial = 0;
			int GlobalIterationst = 0;
			//load som
			Som som = null;
			try {
				som = new Som(path+hash+".som");
				sd.som = som;
			} catch (IOException e) {
				// without its .som file the SOM is left out, as without its .sd file
				e.printStackTrace();
				return sd;
			}
			// Indices that are absent from the file keep Java's default of 0, and an index of
			// xdim*ydim or more throws ArrayIndexOutOfBoundsException.
			int[] bmu = new int[som.xdim*som.ydim];
			
			// Keys are matched line by line in any order and unknown keys are skipped, so the
			// Xdim, Ydim, Vdim and LinInit lines are never read back. Only the order of the
			// winnerNeuronsOfObjects lines matters, because it becomes the order of objectIDs.
			for(int i=0;i<lines.size(); i++) {
				String[] line = lines.get(i).split("\t");
				//DataModelName
				if(line[0].equals("DataModelName")){
					sd.DataModelName = line[1];
				//ProjectName
				} else if(line[0].equals("ProjectName")){
					sd.ProjectName = line[1];
				//calculationDate
				} else if(line[0].equals("calculationDate")){
					sd.calculationDate = Long.valueOf(line[1]);
				//winnerNeuronsOfObjects
				} else if(line[0].equals("winnerNeuronsOfObjects")){
					sd.winnerNeuronsOfObjects.put(Integer.valueOf(line[1]), Integer.valueOf(line[2]));
					sd.objectIDs.add(Integer.valueOf(line[1]));
				//maxObjectsPerCell
				} else if(line[0].equals("maxObjectsPerCell")){
					sd.maxObjectsPerCell = Integer.valueOf(line[1]);

				//GlobalIterationst
				} else if(line[0].equals("parameterSet") && line[1].equals("GlobalIterationst")){
					GlobalIterationst = Integer.valueOf(line[2]);

				//LearningDistanceFinal
				} else if(line[0].equals("parameterSet") && line[1].equals("LearningDistanceFinal")){
					LearningDistanceFinal = Double.valueOf(line[2]);

				//LearningRateInitial
				} else if(line[0].equals("parameterSet") && line[1].equals("LearningRateInitial")){
					LearningRateInitial = Double.valueOf(line[2]);
				//bestMatchingUnit
				} else if(line[0].equals("bestMatchingUnit")){
					bmu[Integer.valueOf(line[1])] = Integer.valueOf(line[2]);
				}
			}
			
			//create SomParameterSet
			//parameterSet
			SomParameterSet parameters = new SomParameterSet(som.xdim, som.ydim, som.vdim, GlobalIterationst, 0, 3.0, LearningDistanceFinal, LearningRateInitial);
			
			/**
			 * transferred values
			 */
			sd.bestMatchingUnit = bmu;
			// Dimensions come from the loaded .som rather than the .sd; of the stored parameters,
			// only the iterations, the final learning distance and the initial learning rate are
			// taken over.
			sd.parameterSet = parameters;
			
			//create CellsObjectIds
			HashMap<Integer,ArrayList<Integer>> cellObjectIds = new HashMap<Integer,ArrayList<Integer>>();
			// Objects are grouped by neuron in file order, e.g. {1→5, 2→5, 3→7} gives {5:[1,2], 7:[3]}.
			for(int i : sd.objectIDs) {
				// Each id in objectIDs was added together with its winner entry, so this lookup
				// finds a value.
				int neuron = sd.winnerNeuronsOfObjects.get(i);
				ArrayList<Integer> ids;
				if(cellObjectIds.containsKey(neuron)) {
					ids = cellObjectIds.get(neuron);
				} else {
					ids = new ArrayList<Integer>();	
				}
				
				ids.add(i);
				cellObjectIds.put(neuron, ids);
			}
			sd.CellsObjectIds = cellObjectIds;
		}
		return sd;
	}
	
	/**
	 * sd.som, sd.parameterSet and sd.bestMatchingUnit must be set before this is called; a SOM
	 * with the same hash as an earlier one overwrites its files.
	 */
	public void saveSomData(SomData sd) {
		tio = new TextIO();
		ArrayList<String> out = new ArrayList<String>();
		
		/**
		 * writes sd values to hard drive
		 */
		//DataModelName
		out.add("DataModelName"+"\t"+sd.DataModelName);
		
		//ProjectName
		out.add("ProjectName"+"\t"+sd.ProjectName);
		
		//calculationDate
		out.add("calculationDate"+"\t"+sd.calculationDate);
		
		//winnerNeuronsOfObjects
		int x =0;
		for( int i=0; i<sd.objectIDs.size();i++) {
			int oid = sd.objectIDs.get(i);
			out.add("winnerNeuronsOfObjects"+"\t"+oid+"\t"+sd.winnerNeuronsOfObjects.get(oid));
			x++;
		}
		
		//bestMatchingUnit
		for( int i=0; i<sd.bestMatchingUnit.length;i++) {
			// Every index is written, including the -1 placeholders from SomData.loadSom, so
			// openSomData can refill the whole array.
			out.add("bestMatchingUnit"+"\t"+i+"\t"+sd.bestMatchingUnit[i]);
		}

		
		//maxObjectsPerCell
		out.add("maxObjectsPerCell"+"\t"+sd.maxObjectsPerCell);
		
		//parameterSet
		out.add("parameterSet"+"\t"+"Xdim"+"\t"+sd.parameterSet.getXdim());
		out.add("parameterSet"+"\t"+"Ydim"+"\t"+sd.parameterSet.getYdim());
		out.add("parameterSet"+"\t"+"Vdim"+"\t"+sd.parameterSet.getVdim());
		out.add("parameterSet"+"\t"+"LinInit"+"\t"+sd.parameterSet.getLinInit());
		out.add("parameterSet"+"\t"+"LearningRateInitial"+"\t"+sd.parameterSet.getLearningRateInitial());
		out.add("parameterSet"+"\t"+"LearningDistanceFinal"+"\t"+sd.parameterSet.getLearningDistanceFinal());
		out.add("parameterSet"+"\t"+"GlobalIterationst"+"\t"+sd.parameterSet.getGlobalIterations());
		
		String hash = String.valueOf(sd.hashCode);
		
		tio.saveFile(out, path+hash+".sd");
		
		tio = new TextIO();
		out = new ArrayList<String>();

		/**
		 * write som to haddrive
		 */
		double matrix[][] = sd.som.getSomData2();
		
		// The header is "<vector length> rect <xdim> <ydim> gaussian"; LoadSOM reads tokens 0, 2
		// and 3 of this line as length, xdim and ydim.
		out.add(matrix[0].length+" rect "+sd.som.xdim +" " +sd.som.ydim +" gaussian");
		
		for(int row = 0; row < matrix.length; row++) {
			String line = "";
			// Each value is followed by a space, so every line ends with one.
			for(int i = 0; i < matrix[0].length; i++) {
				line+= matrix[row][i]+ " " ;
			}
			out.add(line);
		}
		System.out.println(path+hash+".som");
		tio.saveFile(out, path+hash+".som");
	 	
	 	
	}
}
