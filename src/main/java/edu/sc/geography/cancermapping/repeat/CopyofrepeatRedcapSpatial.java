/*
 * Runs a Monte Carlo test for spatial clusters of high or low case rates (chosen by hlIdx) in each
 * case-count column of a CSV whose rows are keyed by shape ID. setData loads polygons, centroids,
 * contiguity and populations, then loops over case columns, calling startRegionalization() and
 * then saveRegionalizationResult() for each. startRegionalization() reshuffles cases among people
 * repeatTime times; for each shuffle it builds instances with tempBasicInstanceGenearte(),
 * regionalizes them and keeps the largest capped region likelihood ratio. It then does the same
 * for the real data and turns each region's score into a p-value against those maxima. Most state
 * is held in fields shared by these steps, so setData must run first.
 */
package edu.sc.geography.cancermapping.repeat;

import edu.psu.geovista.datamining.SOM.DataEntries;
import edu.psu.geovista.datamining.data.DataSetByInstances;
import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.data.HD.BasicInstance;
import edu.psu.geovista.datamining.data.InstanceData;
import edu.psu.geovista.datamining.data.ReadCSVFile;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.cancermapping.ArrayOrder;
import edu.sc.geography.cancermapping.EmpiricalBayesSmoother;
import edu.sc.geography.cancermapping.KernelSmoother;
import edu.sc.geography.cancermapping.MeasureMV_LLR;
import edu.sc.geography.cancermapping.TreePartitionFTArtHutest;
import edu.sc.geography.cancermapping.TreePartitionNodeFTArtHutest;
import edu.sc.geography.cancermapping.WeightedRandomGenerator;
import edu.sc.geography.cancermapping.calNeighbor;
import edu.sc.geography.cancermapping.likelihoodRate;
import edu.sc.geography.datamining.map.MapUtil;
import edu.sc.geography.datamining.regionization.ALKDynamicRegionalization;
import edu.sc.geography.datamining.regionization.CLKDynamicRegionalization;
import edu.sc.geography.datamining.regionization.MSTDynamicRegionalization;
import edu.sc.geography.datamining.regionization.MSTStaticRegionalization;
import edu.sc.geography.datamining.regionization.RegUtil;
import edu.sc.geography.datamining.regionization.Regionalization;
import edu.sc.geography.datamining.regionization.WARDRegionalization;
import edu.sc.geography.datamining.regionization.mv.MeasureMV;
import edu.sc.geography.datamining.regionization.mv.MeasureMV_SSD;
import edu.sc.geography.datamining.util.SystemOutput;
import edu.sc.geography.datamining.util.SystemOutputNonstatic;

import java.awt.Shape;
import java.awt.geom.Area;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;


/**
 * Holds the whole pipeline's state in fields; several arrays sized by n are allocated once in
 * setData and then rewritten for each case column and each repetition.
 */
public class CopyofrepeatRedcapSpatial {
	private static final long serialVersionUID = 1L;
	/**
	 * Method used for the current run; setData sets it to regMethods[2], and its toString()
	 * becomes part of the output file names.
	 */
	private Regionalization regMethod;
	
	
	protected Regionalization[] regMethods = new Regionalization[] {
			new WARDRegionalization(),  // 0
			new ALKDynamicRegionalization(),// 1
			new CLKDynamicRegionalization(),// 2
			new MSTDynamicRegionalization(), // 3
			new MSTStaticRegionalization()}; // 4
	
	/**
	 * One table per unit, indexed like the CSV rows and filled by RegUtil.readCCMatrix; its keys
	 * are neighbor indices, which contiguityItem(int, Hashtable[]) parses as ints.
	 */
	protected Hashtable[] contiguity;
	/**
	 * Passed to the tree on each run; setData overrides it to 20.
	 */
	protected int maxNumOfRegions = 10;
	
	protected BasicInstance[] dataused;
	protected BasicInstance[] datausedSmoothed;
	protected BasicInstance[] dataBuildT;// the data used for tree building
	protected BasicInstance[] dataPartitionT;// the data used for tree partitioning
	protected BasicInstance[] temp_dataused;
	protected BasicInstance[] temp_datausedSmoothed;
	
	/**
	 * Minimum region population passed to the tree together with controlpopulation; setData sets
	 * it to 300000.
	 */
	protected float minpop = 0;
	protected SystemOutputNonstatic output = new SystemOutputNonstatic();
	protected int[][] regionalizationResult;// save the regionalization result by levels instead of by Hierarchy
	protected MeasureMV measure = new MeasureMV_SSD();
	/**
	 * Population of each unit, read from column popID and passed to the tree along with minpop.
	 */
	protected double[] controlpopulation;
	protected double[] measureReduction;
	
	public Integer[] selectedLevels;
	protected String[] shapeIDs;
	private String filename;
	
	/**
	 * Maps the shape ID in the CSV's first column to its row index, so readCCMatrix can store
	 * contiguity by row.
	 */
	HashMap<String, Integer> shapeIDtoIndex;
	public DataSetByInstances datainstances;
	public String[] origAttNames;
	public String[] attnames;
	public float[][]  values;
	public float[][]  originalvals;
	public float[][]  smoothedValues;
	public float[][]  smoothedOriginalvals;
	public boolean[] ratetype;
	public float[] rateDenominator;
	
	
	protected double[] cancer;
	protected double[] population;
	
	public BasicInstance[] SmoothedDataCells;
	public BasicInstance[] data_cells;
	public DataEntries dataentries;
	
	protected double[] localEBSRate;
	protected double[] globalEBSRate;
	
	/**
	 * Column of the case counts under test; setData sets it to p+2, so p is the number that
	 * appears in output file names.
	 */
	public int seletedCancer;
	public int popID;
	public int hlIdx;
	private double EBSMinPop;
	/**
	 * Number of units, equal to the CSV row count.
	 */
	private int n;
	/**
	 * Number of attribute dimensions in built instances; fixed at 2, and both hold the same
	 * variable.
	 */
	private  int sdlen;
	/**
	 * Number of permutation repetitions; with 99, p-values move in steps of 1/100.
	 */
	private int repeatTime;
	
	private InstanceData[] instances;
	
	private ShapeFile shp;
	private Shape[] shapes;
	 private double[][] centroids;
	 private int[][] neighbor;
	 
	  private int[] selVar;
	  private int[] selNor;
	  private float[] selWeight;
	  /**
	   * Regions whose population exceeds this percentage of the total population get a score of 0.
	   */
	  private int maxSizePercentage;
	  private int measureIdx;
	  /**
	   * With 1, every level of the tree is scored in each repetition; with 0, only the last level.
	   */
	  private int bottom_flag;
	  
	  /**
	   * Rows are units; the columns hold the p-value at each tree level, then a final column with
	   * the minimum over all levels.
	   */
	  private double[][] unit_p_value;
	  private double[][] temp_unit_var;
	  private double[][] temp_unit_nor;
	  private double[][] unit_var_used;
	  private double[][] unit_nor_used;
	  private double[][] region_attri;
	  
	  private double[][] cumu_weight;
	  /**
	   * Population minus cases for each unit, i.e. the non-case people that random_option 3
	   * shuffles.
	   */
	  private double[][] unit_no_cancer;
	  private ArrayList<Integer> temp_list = new ArrayList<Integer>();
	 private int[][] rad_weight;
	  /**
	   * Largest capped region score of each repetition; the observed region scores are ranked
	   * against these.
	   */
	  private double[] permutate_lambda;
	  private int dimension;
	  private int[] temp_total_var;
	  private int[] temp_total_nor;
	  /**
	   * One slot per person: the unit index of each case comes first, then that of each non-case,
	   * so the length is the integer population total.
	   */
	  private int[] temp_whole_cancer_id;
	  /**
	   * Simulated case count per unit, rebuilt in every repetition of random_option 3.
	   */
	  private int[] temp_cancer;
	  private int smoothType;
	  /**
	   * Built once in setData when smoothType is 2, then reused by every tempBasicInstanceGenearte
	   * call.
	   */
	  private KernelSmoother ks;
	  
	/**
	 * Everything runs from setData; no command-line arguments are read.
	 */
	public static void main (String args[]) {
		CopyofrepeatRedcapSpatial reg = new CopyofrepeatRedcapSpatial();
		reg.setData();
	}
	
	/**
	 * Loads the inputs and then, for each tested case column, runs the permutation test and writes
	 * its two result files. Load failures return without output; only the contiguity read prints a
	 * stack trace.
	 */
	protected void setData(){
		minpop = 300000;
		repeatTime = 99;
		maxSizePercentage = 50;
		measureIdx = 1;// 0 for SSD, 1 for LLR
		bottom_flag = 1;// 0 for top level constraint, 1 for bottom level constraint
		smoothType = 2;// 0 for None, 1 for EB, 2 for Kernel
		EBSMinPop = 0;// if zero, use contiguity
		int kernelK = 5;
		boolean kFixed = false;
		String kernelFunction = "gaussian";
		
		ReadCSVFile csv = null;

		  filename = "C:/_DATA/CancerData/SatScan/NortheeaternUS.shp";
		  String contiguityFilePath = "C:/_DATA/CancerData/SatScan/NortheeaternUS_re_contiguity.ctg";
		  String csvFile = "C:/_DATA/CancerData/SatScan/mult6000/three16_format.csv";
		  popID = 1;
			try {
				
				/* load shapefile */
				shp = new ShapeFile (filename);
				// Polygons are converted to Areas only to get centroids, which the kernel neighbor
				// search and the population-grown neighborhoods both use.
				shapes = MapUtil.createPolygons(shp);
				Area[] shapesAsArea = new Area[shapes.length];
				for (int i = 0; i < shapes.length; i++) {
					shapesAsArea[i] = new Area(shapes[i]);
				}
				centroids = MapUtil.getCentroids(shapesAsArea);
				
				 csv = new ReadCSVFile(csvFile, true);

			      SystemOutput.println(csv.rowCount + " rows and " + csv.colCount + " columns");
			      
			      // Files with more than 50000 rows stop the run before anything is written.
			      if (csv.rowCount > 50000) { //too large
			      	return;
			      }
			      
			      // duplicate shape IDs abort the run
			      shapeIDtoIndex = new HashMap<String, Integer>();
			      shapeIDs = new String[csv.rowCount];
			      for (int i = 0; i < csv.rowCount; i++) {
			    	  
			    	  if (shapeIDtoIndex.containsKey(csv.values[i][0])){
			    		  return;
			    	  }
			    	  shapeIDtoIndex.put(csv.values[i][0], i);
			    	  // shapeIDs keeps row order so the result file can label each row with its
			    	  // shape ID.
			    	  shapeIDs[i] = csv.values[i][0];
			      }
	
			      datainstances = csv.getDataSetByInstances();
			      // Drops the raw string table once the data set has been built from it.
			      csv.values = null;
			      csv = null;
			}catch (Exception e1) {
				return;
			}
			
			hlIdx = 0;
			contiguity = new Hashtable[datainstances.getInstSize()];
			n = datainstances.getInstSize();
	   	  	instances = datainstances.getInstances();
			
	   	  	controlpopulation = new double[n];
	   	  	Arrays.fill(controlpopulation, 1.0);
	   	  	// Both dimensions use the same population column; the two-dimension layout is kept
	   	  	// throughout by duplicating one variable.
	   	  	selNor = new int[] { popID, popID };
	   	  	double[][] tempPOP =new double[n][2];
	   	  for (int i = 0; i < n; i++) {
	   		controlpopulation[i] = instances[i].getOriginalElementValue(selNor[0]);
	   		for (int dim=0; dim<2; dim++) {
	   		  tempPOP[i][dim]= instances[i].getOriginalElementValue(selNor[0]);
	   		}
	   	  } 

			sdlen = 2;
			try {
				// Fills contiguity by row index through shapeIDtoIndex; a failure here ends the
				// run.
				RegUtil.readCCMatrix(contiguity, contiguityFilePath, shapeIDtoIndex);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			
			// for empirical Bayesian smoothing			
			if (smoothType == 1){
				// Used only for empirical Bayes smoothing; the neighbor lists depend on the
				// population column and EBSMinPop.
				neighbor = calNeighbor(tempPOP);
			}
			else if (smoothType == 2) {
				// Neighbor lists come from kernelK, contiguity and centroids, and kernel weights
				// are computed once here; the geography is the same in every repetition, so the
				// weights are reused throughout.
				calNeighbor calN = new calNeighbor(kernelK, contiguity, centroids);
				neighbor =  calN.getNeighbor();
				ks = new KernelSmoother(neighbor);
				double [] bandwidth = new double[neighbor.length];
				ks.kernel_weight(bandwidth, kFixed, neighbor, kernelFunction, centroids);
			}

			// Weights for the two dimensions, multiplied into the normalized and smoothed values
			// of each instance.
			selWeight = new float[] {(float) 1.0,  (float) 1.0};
	
			dimension = 2;
			temp_unit_var = new double[n][dimension];
			temp_unit_nor = new double[n][dimension];
			unit_var_used = new double[n][dimension];
			unit_nor_used = new double[n][dimension];
			permutate_lambda = new double[repeatTime];
			rad_weight = new int[n][dimension];
			cumu_weight = new double[n][dimension];
			unit_no_cancer = new double[n][dimension];
			
			int ct_Index= 0; 
			// ct_Index is 0, so both dimensions read column selNor[0].
			for (int i = 0; i < n; i++) {
					for (int dim=0;dim < dimension; dim++){
						temp_unit_nor[i][dim] = instances[i].getOriginalElementValue(selNor[ct_Index]);
					}
			}
			temp_total_nor = new int[dimension];
			for (int i=0; i<n; i++) {
				for (int dim=0;dim < dimension; dim++){
					// The cast truncates the running total after each addition, so fractional
					// parts of the populations are dropped; with whole counts the result is the
					// exact sum.
					temp_total_nor[dim] = (int) (temp_total_nor[dim] + temp_unit_nor[i][dim]);
				}
			}
			
			// Sized from the population total, which is the same for every case column, so it is
			// allocated once and reused.
			temp_whole_cancer_id = new int[temp_total_nor[0]];
			temp_cancer = new int[n];
			
			// Runs once, with regMethods[2].
			for(int j=2; j<3; j++){
				regMethod = regMethods[2];
				
				maxNumOfRegions = 20;
			// Tests case columns 418 to 601 one at a time; the output files are numbered 416 to
			// 599.
			for(int p=416; p<600; p++){
				
				seletedCancer = p+2;
				
				
		   	  	selVar = new int[] {seletedCancer, seletedCancer};
					for (int i = 0; i < n; i++) {
							for (int dim=0;dim < dimension; dim++){
								temp_unit_var[i][dim] = instances[i].getOriginalElementValue(selVar[ct_Index]);
							}
					}
					
				

					// Totals are recomputed for each column; random_option 3 relies on
					// temp_total_var[0] being the real case total.
					temp_total_var = new int[dimension];
					for (int i=0; i<n; i++) {
						for (int dim=0;dim < dimension; dim++){
							temp_total_var[dim] = (int) (temp_total_var[dim] + temp_unit_var[i][dim]);
						}
					}
				
				
				// Fills regionalizationResult, unit_p_value and selectedLevels, which the next
				// call reads.
				startRegionalization();
				
				saveRegionalizationResult(regionalizationResult, unit_p_value);
				
			}
		}
	}
	

	/**
	 * Writes the p-value table, then the region ID at each level, both into one fixed folder under
	 * a name built from the method, the smoothing flag and the tested column less 2. With
	 * smoothType 2 and seletedCancer 418 the name ends in _SO416.csv, and the p-values go to the
	 * same name ending in _SO416_pvalue.csv.
	 */
	protected void saveRegionalizationResult(int[][] results, double[][] p_value) {
		String suffix="_result";
		
		String so_method = "";
		if(smoothType > 0){
			so_method = "SO";
		}
		else if(smoothType == 0){
			so_method = "OO";
		}
		
		suffix = "_"+regMethod.toString()+"_"+so_method+new DecimalFormat("#0.#").format(seletedCancer-2)+".csv";
		
		// One column per selected level follows the ObjectID column; level L reads column L-1 of
		// each result row.
		String[] colnames = new String[selectedLevels.length+1];
		String[] rownames = new String[results.length];
		colnames[0] = "ObjectID";
		for (int i=1; i<colnames.length; i++) {
			colnames[i] = "regions" + selectedLevels[i - 1];
		}
		for (int i=0; i<rownames.length; i++) {
			rownames[i] = "" + shapeIDs[i];
		}
		int[][] selectedResults =  new int[results.length][selectedLevels.length];
		for (int i=0; i<results.length; i++) {
			for (int j=0; j<selectedLevels.length; j++) {
				selectedResults[i][j] = results[i][selectedLevels[j].intValue()-1];
			}
		}
		
		String filename= "C:/_DATA/CancerData/SatScan/mult6000/redcap/three16/CLK/kernel/constraint/"+suffix;// must be csv
		savePvalue(p_value, filename);
		// The suffix always ends in .csv, so this step keeps the same name.
		int idx = filename.lastIndexOf('.');
		if (idx == -1) {
			filename = filename + ".csv";
		} else {
			filename = filename.substring(0, idx) + ".csv";
		}
		ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);
	}

    /**
     * Writes the p-value table to a fixed folder under a name built from the method, the smoothing
     * flag and the tested column less 2.
     */
    protected void savePvalue(double[][] results) {

    	String so_method = "";
		if(smoothType > 0){
			so_method = "SO";
		}
		else if(smoothType == 0){
			so_method = "OO";
		}
    	String suffix = regMethod.toString()+"_"+so_method+new DecimalFormat("#0.#").format(seletedCancer-2)+".csv";
  	  	String filename= "C:/_DATA/CancerData/SatScan/mult6000/redcap/three16/newCTG/EBS/3/"+suffix;// must be csv

  	  	
		// Besides the RegionID header for the row-name column there is one header per result
		// column; for levels plus a minimum column the headers are RegionID, Reg_1 to Reg_levels,
		// then Min.
		String[] colnames = new String[results[0].length+1];
		String[] rownames = new String[results.length];
		colnames[0] = "RegionID";
		for (int i=1; i<colnames.length-1; i++) {
			colnames[i] = "Reg_" + Integer.toString(i);
		}
		for (int i=0; i<rownames.length; i++) {
			rownames[i] = "" + Integer.toString(i);
		}
		colnames[colnames.length-1] = "Min";
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
    }
    
/**
 * Writes the p-value table beside the given file, replacing its extension with _pvalue.csv; for
 * example, a.csv becomes a_pvalue.csv.
 */
protected void savePvalue(double[][] results, String filename) {

		int idx = filename.lastIndexOf('.');
		if (idx == -1) {
			filename = filename + "_pvalue.csv";
		} else {
			filename = filename.substring(0, idx) + "_pvalue.csv";
		}
  	  	
		// Rows are labeled by index from 0, not by shape ID; headers follow the same RegionID,
		// Reg_i, Min pattern.
		String[] colnames = new String[results[0].length+1];
		String[] rownames = new String[results.length];
		colnames[0] = "RegionID";
		for (int i=1; i<colnames.length-1; i++) {
			colnames[i] = "Reg_" + Integer.toString(i);
		}
		for (int i=0; i<rownames.length; i++) {
			rownames[i] = "" + Integer.toString(i);
		}
		colnames[colnames.length-1] = "Min";
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
}
	
	/**
	 * Turns case and population counts into rates, normalizes and smooths them, and builds the
	 * plain and smoothed instance arrays for the tree, leaving them in temp_dataused and
	 * temp_datausedSmoothed. It is called once per repetition with simulated cases and once with
	 * the real ones. The local arrays that share field names shadow those fields, so only these
	 * two fields change.
	 */
	public void tempBasicInstanceGenearte(double[][] temp_cancer,  double[][] temp_pop, float[]selWeight){
		float[][]  values = new float[n][sdlen];
		float[][]  originalvals = new float[n][sdlen];
		float[][]  smoothedValues = new float[n][sdlen];
		float[][]  smoothedOriginalvals = new float[n][sdlen];
		
		double[][] cancer = new double[n][sdlen];
		double[][] population = new double[n][sdlen];

		//caclulate per or Raw 
		double[][] tempvalues =  new double[sdlen][];
		double[][] tempOrigValues =  new double[sdlen][];
		double[] tempStdDev =  new double[sdlen];
		
		int[] normVariable = new int[sdlen];
	
		for (int d=0; d<sdlen; d++) {
			// With popID 1 this is 0, so every dimension is treated as a rate; a popID of 0 would
			// mark the dimensions as raw counts.
			normVariable[d] = popID-1;
			if (normVariable[d] ==-1) continue;
			tempvalues[d] = new double[n];
			for (int ins=0; ins<n; ins++) {
				double rate=0;
				double v1=temp_cancer[ins][d];
				double v2=temp_pop[ins][d];
				
				cancer[ins][d] = v1;
				population[ins][d] = v2;
				
				if (Double.isNaN(v1) || Double.isNaN(v2)) { //disgard instances with missing values
					rate = Double.NaN;
				}	else {
					// A zero population gives a rate of 0 rather than an infinite or NaN rate; for
					// example, 3 cases over 0 people yields 0.
					if (Double.compare(v2,0)==0){
						rate = 0.0;
					}else{
						rate = v1 / v2;
					}
				}
				tempvalues[d][ins] = rate;
			}
			tempOrigValues[d]=new double[n];
			// tempOrigValues keeps the raw rates, because tempvalues[d] is passed to normalization
			// and is later read as the normalized value.
			System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
		
			double [] normalizingStdDev = datainstances.normalizingData(tempvalues[d]);
			if (normalizingStdDev == null) {
				System.out.println("One of more set of normalized values should not be all equal. \nPlease reselect normalizing variables or reselect variables to normalize.");
				// All values are equal, so every normalized value is 0 and the deviation is 0.
				Arrays.fill(tempvalues[d], 0);
				normalizingStdDev = new double[]{0, 0};
			}
			// Index 1 of the returned array is taken as the standard deviation of this dimension.
			tempStdDev[d] = normalizingStdDev[1];
		}

		
		BasicInstance[] data_cells = new BasicInstance[n];
		BasicInstance[] SmoothedDataCells = new BasicInstance[n];
		double[][] originalSmoothRate;
		double[][] normalizedSmoothRate;
		// Smoothing works on the counts, not on the rates above, and both results are indexed
		// [dimension][unit].
		if(smoothType == 1){// for empirical Bayesian smoothing	
			EmpiricalBayesSmoother LBS = new EmpiricalBayesSmoother(cancer, population, neighbor);
			originalSmoothRate = LBS.getOriginalLEBSRate();
			normalizedSmoothRate = LBS.getNormalizedEBSRate();
		}else if(smoothType == 2){// for Kernel
			ks.kernelRate(cancer, population);
			originalSmoothRate = ks.getOriginalKR();
			normalizedSmoothRate = ks.getNormalizedKR();
		}else{// no smoothing types
			// Without smoothing, the smoothed arrays are copies of the plain rates, so the tree
			// sees the same data for building and partitioning.
			originalSmoothRate = new double[sdlen][n];
			normalizedSmoothRate = new double[sdlen][n];
			for (int d=0; d<sdlen; d++){
				System.arraycopy(tempvalues[d], 0, normalizedSmoothRate[d], 0, n);
				System.arraycopy(tempOrigValues[d], 0, originalSmoothRate[d], 0, n);
			}
			
		}
			
		int count = 0;		
		boolean nullvalue = false;
		boolean[] ratetype = new boolean[sdlen];
		float[] rateDenominator = new float[sdlen];
		boolean[] smoothedratetype = new boolean[sdlen];
		float[] smoothedRateDenominator = new float[sdlen];
		
		double v, originalv;
		double vs, originalvs;
		try{
			for (int ins=0; ins<n; ins++) {

				nullvalue = false;
				for (int dim=0;dim < sdlen; dim++) {
					if (normVariable[dim] != -1) {
						ratetype[dim] = true;
						smoothedratetype[dim] = false;// the smoothed value should be considered as non-rate.						
						v = tempvalues[dim][ins];
						originalv = tempOrigValues[dim][ins];
						// Smoothed arrays are read at ins, and results are stored at count. Once
						// an instance is skipped, count lags ins and the trailing entries of
						// data_cells stay null.
						vs = normalizedSmoothRate[dim][ins];
						originalvs = originalSmoothRate[dim][ins];
						// the denominator column is normVariable + 1
						rateDenominator[dim]=(float)instances[ins].getOriginalElementValue(normVariable[dim]+1);
					} else {
						ratetype[dim] = false;
						smoothedratetype[dim] = false;
						v = temp_cancer[ins][dim];
						originalv = temp_cancer[ins][dim];
						vs = v;
						originalvs=originalv;
					}
					// A NaN raw rate skips the whole unit; the partly written row at count is then
					// overwritten by the next valid unit.
					if (Double.isNaN(originalv)) { //disgard instances with missing values
						nullvalue = true;
						break;
					}
					// Normalized values, plain and smoothed, are scaled by the dimension weight;
					// the original values stay unscaled.
					values[count][dim]=(float)(v*selWeight[dim]);
					originalvals[count][dim] = (float)originalv;
					smoothedValues[count][dim] = (float)(vs*selWeight[dim]);
					smoothedOriginalvals[count][dim] = (float)originalvs;
					
				}
				if (nullvalue) {//this data instance has missing values
				} else {//this data instance has valid values
					// Both instances carry the unit's own ID, so a skipped unit does not change
					// the IDs, even though it shifts array positions.
					data_cells[count] = new BasicInstance(n-1, instances[ins].getId(), values[count], originalvals[count], ratetype, rateDenominator);
					SmoothedDataCells[count] = new BasicInstance(n-1, instances[ins].getId(), smoothedValues[count], smoothedOriginalvals[count], smoothedratetype, smoothedRateDenominator);
					count++;
				}
		    }
		}catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		temp_dataused = data_cells;
		temp_datausedSmoothed = SmoothedDataCells;
		
		
	}
	
	/**
	 * Builds one neighbor list per unit for empirical Bayes smoothing, each starting with the unit
	 * itself and using only column 0 of the population matrix. When EBSMinPop truncates to 0 (any
	 * value below 1), a list is the unit plus its contiguous units; otherwise the neighborhood
	 * grows until its population reaches EBSMinPop.
	 */
	private int[][] calNeighbor(double[][] tempPopulation){
		
		double[] temp_pop = new double[tempPopulation.length];
		for(int ins =0; ins< tempPopulation.length; ins++){
			temp_pop[ins] = tempPopulation[ins][0];
		}
		
		int[][] neighbor = new int[tempPopulation.length][];
		
		for(int i =0; i< tempPopulation.length; i++){
			int[] conItem;
			if((int)EBSMinPop == 0){
				conItem = contiguityItem(i, contiguity);
			}
			else{
				conItem = contiguityItem(i, contiguity, temp_pop, EBSMinPop, centroids);
			}
			neighbor[i] = conItem;
		}
		return neighbor;
	}
	
	  /**
	   * Grows a neighborhood outward from ID through contiguity. Each step adds the unseen
	   * neighbors of the last unit added to a candidate list, then takes the candidate closest to
	   * ID's own centroid. It stops once the summed denominator reaches popConstraint or no
	   * candidates remain. For example, with ID's population 100 and a limit of 250, adding a
	   * neighbor of 80 gives 180, which is still short, so one more unit is added.
	   */
	  private int[] contiguityItem (int ID, Hashtable[] contiguityH, double[] denominator, double popConstraint, double[][] centroids) {
		  	int[] contiguityItem = (int[])null;
	        double[] curCentroid = centroids[ID];
	        double tempSum = denominator[ID];
	        
	        int curID = ID;
	        
	        ArrayList<Integer> contiguityList = new ArrayList<Integer>();//later will be converted to contiguityItem
	        ArrayList<Integer> searchList = new ArrayList<Integer>();

	        contiguityList.add(curID);

	        double tempMinPop = -1;// will be set to the population of the variable with the minimum distance
	        double tempMinDist = Double.MAX_VALUE;// minimum distance 
	        double tempDist = -1;// temp distance 
	        int tempMinID = -1;// the ID of the variable with the minimum distance
	        int tempID =-1;// temp ID of contiguity
	        
	        // keep looking for its neighbor until the total population is large enough
	        while (tempSum < popConstraint) {
		        //generate variables neighbors
		    	int[] tempContiguityItem = contiguityItem(curID, contiguityH);
		    	
		        for (int i=1;i<tempContiguityItem.length;i++){
		        	if (!searchList.contains(tempContiguityItem[i]) && !contiguityList.contains(tempContiguityItem[i])){
		        		searchList.add(tempContiguityItem[i]);
		        	}
		        }
		        // An island, or a connected group whose total population is below the limit, ends
		        // the search early with a smaller total.
		        if (searchList.isEmpty()) break;
		        // Distances are always measured from ID's centroid, never from the last unit
		        // added.
		        tempMinDist = Double.MAX_VALUE;
		        //choose one of the previous variables' neighbors with the minimum distance
		        for (int i=0; i<searchList.size(); i++){
		        	tempID = searchList.get(i);
			        tempDist = Math.sqrt((centroids[tempID][0]-curCentroid[0])*(centroids[tempID][0]-curCentroid[0])+(centroids[tempID][1]-curCentroid[1])*(centroids[tempID][1]-curCentroid[1]));
			        if (tempDist<tempMinDist) {
			        	tempMinDist = tempDist;
			        	tempMinID = tempID;
			        	tempMinPop = denominator[tempMinID];
			        }		        	
		        }
		        tempSum = tempSum + tempMinPop; // accumulate the population
		        contiguityList.add(tempMinID);
		        // The chosen unit leaves the candidate list so it cannot be added twice;
		        // candidates not chosen stay for later steps.
		        searchList.remove(Integer.valueOf(tempMinID));
		        curID = tempMinID;
	        }
	        contiguityItem = new int[contiguityList.size()];
	        for (int p=0; p<contiguityList.size(); p++){
				int temp_value = contiguityList.get(p).intValue();
				contiguityItem[p] = temp_value;
			}

	        return contiguityItem;
	    }
	    
	    /**
	     * Takes units in the order arrayIndices gives for row ID of temp_cen_dis and adds them
	     * until the summed denominator strictly exceeds temp_minpop; if it never does, every unit
	     * is returned. For example, denominators 100, 150 and 80 with a limit of 250 give sums of
	     * 100, then 250 (not over), then 330, so three units are returned.
	     */
	    public int[] contiguityItem(int ID, double[] denominator, double temp_minpop, double[][] temp_cen_dis){
	    	int[] indice = arrayIndices(temp_cen_dis[ID]);
	    	double sum = 0;
	    	ArrayList<Integer> contiguity_list = new ArrayList<Integer>();
	    	for(int i=0;i<indice.length;i++){
	    		sum = sum+denominator[indice[i]];
	    		contiguity_list.add(indice[i]);
	    		if((sum -temp_minpop)>0){
	    			break;
	    		}
	    	}
	    	int[] contiguityItem = new int[contiguity_list.size()];
			for (int p=0; p<contiguity_list.size(); p++){
				int temp_value = contiguity_list.get(p).intValue();
				contiguityItem[p] = temp_value;
			}

			return contiguityItem;
	    }
	    
	    /**
	     * Wraps each value with its index, sorts the wrappers with Arrays.sort, and returns the
	     * indices in that order.
	     */
	    public int[] arrayIndices(double[] testArray){
			ArrayOrder[] ao = new ArrayOrder[testArray.length];
			for (int i = 0; i < testArray.length; i++) {
				ao[i] = new ArrayOrder(i, testArray[i]);
			}
			Arrays.sort(ao);
			int[] indice = new int[ao.length];
			for (int i = 0; i < testArray.length; i++) {
				indice[i] = ao[i].id;
			}
			return indice;
		}

	    /**
	     * Returns ID followed by the keys of its contiguity table parsed as ints, so the length is
	     * the neighbor count plus one; the neighbors come in the Hashtable's key enumeration
	     * order, which is unspecified.
	     */
	    public int[] contiguityItem (int ID, Hashtable[] contiguityH) {
	        int[] contiguityItem = new int[contiguityH[ID].size() + 1];
	        contiguityItem[0] = ID;
	        int i = 1;
	        Enumeration e = contiguityH[ID].keys();
	        while (e.hasMoreElements()) {
	          contiguityItem[i] = Integer.parseInt(e.nextElement().toString().trim());
	          i++;
	        }

	      return contiguityItem;
	    }
	    
	    
	    /**
	     * Adds the two attribute columns of the units in each region; region IDs must lie in
	     * 0..num_region_id-1. For example, IDs 0, 1, 0 with rows (2,100), (1,50), (3,200) give
	     * region 0 = (5,300) and region 1 = (1,50).
	     */
	    protected double[][] cal_region_attri(double[][] temp_unit_attri, int[] temp_region_id, int num_region_id){
			double[][] temp_region_attri = new double[num_region_id][2];
			//calculate the region attribution
			for(int i=0; i<temp_region_id.length;i++){   	
				temp_region_attri[temp_region_id[i]][0] +=  temp_unit_attri[i][0];
				temp_region_attri[temp_region_id[i]][1] +=  temp_unit_attri[i][1];

					}
			return temp_region_attri;
		}
	    
	    /**
	     * Runs the permutation test for the current case column. It builds a null distribution of
	     * the largest region score from repeatTime shuffles of cases among people, then
	     * regionalizes the real data. Each unit gets, at each tree level, the p-value of its
	     * region, and the results go to unit_p_value, regionalizationResult and selectedLevels.
	     */
	    protected void startRegionalization() {
	    	
	    	for(int i=0; i<n; i++){
	    		for(int dim=0; dim<dimension; dim++){
	    			unit_var_used[i][dim] = temp_unit_var[i][dim];
	    			unit_nor_used[i][dim] = temp_unit_nor[i][dim];		
	    		}
			}
	    	
	    	// Fixed at 3, so only the branches for option 3 run.
	    	int random_option = 3;
	    	int[] region_id = new int[n];
	    	likelihoodRate LLR = new likelihoodRate();
	    	// shuffle the dataset
    		if (random_option == 0){
    			for(int i=0; i<n; i++){
    				temp_list.add(i);
    				
    			}
    		}
    		// weighted random option
    		else if (random_option == 1){
    			for (int i = 0; i < rad_weight.length; i++) {
    				for (int dim=0; dim<dimension; dim++) {
    					rad_weight[i][dim] = (int)temp_unit_var[i][dim];
    				}	
				}
    		}
    		// cumulative weight option
    		else if (random_option == 2){
				
    			double[] temp_weight =  new double[temp_unit_var[0].length];
				for(int i=0; i<rad_weight.length; i++){
					for(int dim=0; dim<dimension; dim++){
						temp_weight[dim] += temp_unit_var[i][dim];	
						cumu_weight[i][dim] = temp_weight[dim];
					}			
				}
    		}
    		else if (random_option == 3){
    			// Non-cases per unit: the people who can trade places with cases.
    			for (int i = 0; i < rad_weight.length; i++) {
    				for (int dim=0; dim<dimension; dim++) {
    					unit_no_cancer[i][dim] = temp_unit_nor[i][dim] - temp_unit_var[i][dim];
    				}	
				}
    		}
    		
    		double[] total_rate = new double[dimension];
  		   for (int dim=0; dim<dimension; dim++) {
  			 // Study-wide rate per dimension; only option 2 reads it.
  			 total_rate[dim] = (temp_total_var[dim] + 0.0)/temp_total_nor[dim];
  		   }
  		   
    		double temp_sum = 0;
    		// repeat the process to get permutation rate
    		for(int rep=0; rep<repeatTime; rep++){
    			output.println("\n============================");
    			output.println("Repeat #" + Integer.toString(rep + 1));
    			output.println("============================\n");
            	if (random_option == 0){
            		Collections.shuffle(temp_list);
            		
            		for (int k=0; k< temp_list.size(); k++) {
            			int value = temp_list.get(k).intValue();
            			for (int dim=0; dim<dimension; dim++) {
            				unit_var_used[k][dim] = temp_unit_var[value][dim];
            				unit_nor_used[k][dim] = temp_unit_nor[value][dim];    				
            			}	
    				}
            	}
            	else if (random_option == 1){
                    for (int dim=0; dim<1; dim++) {
            		int[] temp_cancer = new int[n];
            		WeightedRandomGenerator x = new WeightedRandomGenerator(rad_weight[dim]);
            		for(int k=0; k<temp_total_var[dim]; k++)
            		{
                        int temp = x.getNext();
                        temp_cancer[temp]++;
            		}
            		for (int k=0; k< temp_cancer.length; k++) {
            				unit_var_used[k][dim] = temp_cancer[k];
            		}
            		
                    }
                    for (int k=0; k< n; k++) {
        				unit_var_used[k][1] = unit_var_used[k][0];      				
        			}
            	}
            	// each person becomes a case with the global rate
            	else if (random_option == 2){
            		for (int dim=0; dim<1; dim++) {
            		int[] temp_cancer = new int[n];
            		Random rand = new Random();
            		for(int k=0; k<n; k++){
            			for(int p=0; p<temp_unit_nor[k][dim]; p++){
            				double temp_value = rand.nextDouble();
            				if(temp_value<total_rate[dim]){
            					temp_cancer[k]++;
            				}
            			}
            			
            		}
            		for (int k=0; k< temp_cancer.length; k++) {
            				unit_var_used[k][dim] = temp_cancer[k];
            		}
            		
            		temp_sum = 0;
            		for(int k =0; k< temp_cancer.length; k++){
            			temp_sum =  temp_sum+ temp_cancer[k];
            		}
            		temp_total_var[dim] = (int) temp_sum;
            		
            	}
            	for (int k=0; k< n; k++) {
    				unit_var_used[k][1] = unit_var_used[k][0];      				
    			}
            	
            		temp_total_var[1] = temp_total_var[0];
            	}
            	else if (random_option == 3){

            		// This is the temp_cancer field, reset at the start of each repetition before
            		// counting.
            		for(int k=0; k<n; k++){
            			temp_cancer[k] = 0;
            		}
            		
            		// list the unit of every case first, then of every non-case
            		int id = 0;
            		for(int k=0; k<n; k++){
            			for(int p=0; p<temp_unit_var[k][0]; p++){
            				temp_whole_cancer_id[id] = k;
            				id++;
            			}
            		}
            		for(int k=0; k<n; k++){
            			for(int p=0; p<unit_no_cancer[k][0]; p++){
            				temp_whole_cancer_id[id] = k;
            				id++;
            			}
            		}
            		// swap random cases with random non-cases
            		Random rand = new Random();
            		// Makes three times the case total of swaps, each between a random case slot
            		// in [0, cases) and a random non-case slot in [cases, population). The total
            		// number of cases stays fixed while the units they belong to change. nextInt
            		// needs both cases and population minus cases to be above 0. For example, unit
            		// 0 with 2 cases among 5 people and unit 1 with 1 case among 4 give slots
            		// 0,0,1 | 0,0,0,1,1,1 and 9 swaps.
            		for(int k=0; k<temp_total_var[0]*3; k++){
            			int random_a = rand.nextInt(temp_total_var[0]);
            			int random_b = rand.nextInt(temp_total_nor[0]-temp_total_var[0]);
            			int temp_value = temp_whole_cancer_id[random_a];
            			temp_whole_cancer_id[random_a] = temp_whole_cancer_id[random_b+temp_total_var[0]];
            			temp_whole_cancer_id[random_b+temp_total_var[0]] = temp_value;
            		}
            		// After the swaps, the first case-total slots name the units that receive a
            		// simulated case.
            		for(int k=0; k<temp_total_var[0]; k++){
            			temp_cancer[temp_whole_cancer_id[k]] ++;
            		}
            		for (int k=0; k< temp_cancer.length; k++) {
        				unit_var_used[k][0] = temp_cancer[k];
        		}
                	// Column 1 mirrors column 0, so both dimensions carry the same simulated
                	// counts.
                	for (int k=0; k< n; k++) {
        				unit_var_used[k][1] = unit_var_used[k][0];      				
        			}
            	}
            	
            	
            	// Builds instances from the simulated cases and the real populations, then
            	// regionalizes them into a new regionalizationResult with one column per level.
            	tempBasicInstanceGenearte(unit_var_used, unit_nor_used, selWeight);

    			regionalizationResult = startRegionalization(regMethod, temp_dataused, temp_datausedSmoothed);
    			//caclualte the best statistics;
    			double temp_max_lambda = 0.0;
    			// The columns are cases and population of dimension 0, the inputs to the region
    			// sums.
    			double[][] unit_attri_used = new double[n][2];
    			for(int i=0; i<n; i++){
    				unit_attri_used[i][0] = unit_var_used[i][0];
    				unit_attri_used[i][1] = unit_nor_used[i][0];
    			}
    			// bottom_flag 0 scores only the last level, whose region count is taken to equal
    			// the number of columns.
    			if(bottom_flag == 0){
    				// copy region ids of the last level
    				int reg = regionalizationResult[0].length;
    				for (int j=0; j<n; j++) {
    					region_id[j] = regionalizationResult[j][reg-1];
    				}
    				// calculate region attribution
    				region_attri = cal_region_attri(unit_attri_used, region_id, reg);
    				double[] temp_lambda = new double[region_attri.length];
    				// hlIdx 0 scores high-rate regions and 1 low-rate ones; any other value leaves
    				// every score at 0.
    				if(hlIdx == 0){
    					temp_lambda = LLR.per_region_high_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
    				}
    				else if (hlIdx == 1){
    					temp_lambda = LLR.per_region_low_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
    				}
    				// if pop exceed the maximum set population, then set LLR = 0;
					for(int j=0;j<temp_lambda.length;j++){
							// Integer division: with a 50 percent cap and 1001 people in total,
							// the limit is 500.
							if(region_attri[j][1]>(maxSizePercentage*temp_total_nor[0]/100)){
								temp_lambda[j]=0;
							}
					}
					
					for (int j=0;j<temp_lambda.length;j++){
						// Keeps the largest capped score; since it starts at 0, a repetition with
						// no positive score records 0.
						if(temp_lambda[j]>= temp_max_lambda){
							temp_max_lambda = temp_lambda[j];
						}
					}			
    			}//end if
    			
    			if(bottom_flag == 1){
    				// Level reg holds reg+1 regions, numbered 0..reg, which is the count passed to
    				// the region sums.
    				for(int reg=0;reg < regionalizationResult[0].length;reg++){
        				// copy region ids of this level
        				for (int j=0; j<n; j++) {
        					region_id[j] = regionalizationResult[j][reg];
        				}
        				// calculate region attribution
        				region_attri = cal_region_attri(unit_attri_used, region_id, reg+1);
        				double[] temp_lambda = new double[region_attri.length];
        				if(hlIdx == 0){
        					temp_lambda = LLR.per_region_high_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
        				}
        				else if (hlIdx == 1){
        					temp_lambda = LLR.per_region_low_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
        				}
        				// if pop exceed the maximum set population, then set LLR = 0;
    					for(int j=0;j<temp_lambda.length;j++){
	    						if(region_attri[j][1]>(maxSizePercentage*temp_total_nor[0]/100)){
	    							temp_lambda[j]=0;
	    						}
	    				}
    					
    					for (int j=0;j<temp_lambda.length;j++){
    						if(temp_lambda[j]>= temp_max_lambda){
    							temp_max_lambda = temp_lambda[j];
    						}
    					}			
    	    			
    				}
    				
    			}//end if
    			// One maximum per repetition, taken across all scored levels and regions.
    			permutate_lambda[rep] = temp_max_lambda;	
    		}
    		
    		// The real counts are built into instances only after all repetitions, because each
    		// repetition overwrote temp_dataused.
    		tempBasicInstanceGenearte(temp_unit_var, temp_unit_nor, selWeight);
    		
    		dataused = temp_dataused;
    		datausedSmoothed = temp_datausedSmoothed;
    		regionalizationResult = startRegionalization(regMethod, dataused, datausedSmoothed);
    		
    			int region_length = regionalizationResult[0].length;
    			double[][] unit_attri_used = new double[n][2];
    			for(int i=0; i<n; i++){
    				unit_attri_used[i][0] = temp_unit_var[i][0];
    				unit_attri_used[i][1] = temp_unit_nor[i][0];
    			}

                // One column per level, plus a final column for the minimum.
                unit_p_value = new double[n][region_length+1];
    		
    			for (int level=0; level< region_length; level++) {
    				for (int i=0; i<n; i++) {
    					region_id[i] = regionalizationResult[i][level];
    				}
    				region_attri = cal_region_attri(unit_attri_used, region_id, level+1);
    				
    				
    				// Level level has level+1 regions; each region is scored on its own against
    				// the study totals, with the same hlIdx choice as in the repetitions.
    				double[] region_lambda = new double[level+1];
    				for(int i=0; i<region_lambda.length; i++){
    					if(hlIdx == 0){
    						region_lambda[i] = LLR.cal_poisson_likelihood_ratio((int)region_attri[i][0], temp_total_var[0], (int)region_attri[i][1], temp_total_nor[0]);
    					}
    					else if(hlIdx == 1){
    						region_lambda[i] = LLR.cal_low_poisson_likelihood_ratio((int)region_attri[i][0], temp_total_var[0], (int)region_attri[i][1], temp_total_nor[0]);
    					}
    					
    				}
    				
    				// Applies the same population cap as the repetitions, so observed and
    				// simulated scores can be compared.
    				for(int j=0;j<region_lambda.length;j++){
						if(region_attri[j][1]>(maxSizePercentage*temp_total_nor[0]/100)){
							region_lambda[j]=0;
						}
				}
    				
    				int[] region_lambda_count =new int[region_lambda.length];
    				
    				for(int i=0; i<region_lambda.length; i++){
    					for(int j=0; j<permutate_lambda.length; j++){
    						// Counts the repetitions whose maximum is at least the observed score.
    						// A capped region with a score of 0 is matched by every repetition,
    						// since no maximum is below 0, so its p-value is 1.
    						if(region_lambda[i]<=permutate_lambda[j]){
    							region_lambda_count[i]++;
    						}
    					}
    				}
    				
    				double[] p_value = new double[region_lambda.length];
    				for(int i=0; i<region_lambda.length; i++){
    					// The p-value is one plus the count of permutation maxima at or above
    					// the observed region LLR, divided by repeatTime+1. With 99 repeats and 4
    					// such maxima this is 5/100 = 0.05. The lowest possible value is 1/100.
    					p_value[i] = (region_lambda_count[i]+1.0)/(repeatTime+1);
    				}
    				for(int i=0; i<n; i++){
    					int temp_value = region_id[i];
    					// Each unit takes the p-value of the region it falls in at this level.
    					unit_p_value[i][level] = p_value[temp_value];
    				}
    			}
    			
    			// last column holds the minimum p-value over all levels
    			for(int i=0; i<n; i++){
    				// Starts at 1.0, the largest value a p-value here can take.
    				double temp_min = 1.0;
    				for (int level=0; level< region_length; level++) {
    				if(unit_p_value[i][level]<temp_min){
    					temp_min = unit_p_value[i][level];
    				}
    				}
    				unit_p_value[i][region_length] = temp_min;
    			}
    			
    			// Lists every level from 1 to the level count, so the result file keeps all of
    			// them.
    			selectedLevels = new Integer[regionalizationResult[0].length];
                for (int i=0; i<regionalizationResult[0].length; i++) {
                  selectedLevels[i] = i+1;
                }
                
			} 
	    
	  	/**
	  	 * Set to false when a regionalization starts and to true once its result is stored.
	  	 */
	  	protected boolean regFinished = false;

	  	/**
	  	 * Builds one cell per instance and the data matrix for the chosen measure, then runs the
	  	 * tree regionalization. It returns the table of region IDs by unit and level and also
	  	 * stores it in regionalizationResult. With smoothing, the smoothed instances go into the
	  	 * cells and the plain ones supply the measure's data; without smoothing, both come from
	  	 * the plain instances.
	  	 */
	  	protected int[][] startRegionalization(Regionalization reg, BasicInstance[] temp_dataused, BasicInstance[] temp_datausedSmoothed) {
	  		if (smoothType> 0) {// smoothed
	  			dataBuildT = temp_datausedSmoothed;
	  			dataPartitionT = temp_dataused;
	  		} else if (smoothType== 0) { // original rates
	  			dataBuildT = temp_dataused;
	  			dataPartitionT = temp_dataused;
	  		}
	  		
	  		regFinished = false;

	  		
	  		System.out.println("region pop > "+ minpop+ "\n\tpop of the first 5 features:");
	  		// Assumes at least five units.
	  		for (int i=0; i<5; i++){
	  			System.out.println("\t"+ controlpopulation[i] );
	  		}

	  		BasicCell[] cells = new BasicCell[dataPartitionT.length];
	  		int[] dims = new int[dataPartitionT[0].getNumOfDimensions()];
	  		boolean[] rateData =  new boolean[dims.length];
	  		for (int i=0; i<dims.length; i++){
	  			dims[i]=i;
	  			if (dataPartitionT[0].isRate(i)) {
					rateData[i]=true;
	  			} else {
					rateData[i]=false;
	  			}
	  		}
	  		double [][]dataRowCol = new double[cells.length][dims.length];
	  		double [][]rateDenominatorColRow = new double[dims.length][];
	  		
	  		for (int i=0; i<dataPartitionT.length; i++) {
	  			cells[i] = new BasicCell(i, dims, null, true);// basic cell
	  			//fill in the attribution
	  			for (int k=0; k<dims.length; k++) {
	  				dataRowCol[i][k] = dataPartitionT[i].getElement(k);
	  			}
	  			// The cell holds the build instance, while row i of dataRowCol holds the partition
	  			// instance's values for the same unit.
	  			cells[i].addInstance(dataBuildT[i], false);// false: do not count the ID
	  		}
	  		for (int d=0; d<dims.length; d++) {
	  			if (rateData[d]) {
	  				// Denominator of each unit for rate dimension d, read through getWeight;
	  				// non-rate dimensions keep a null row.
	  				rateDenominatorColRow[d] = new double[temp_dataused.length];
	  				for (int i=0; i<temp_dataused.length; i++) {
	  					rateDenominatorColRow[d][i] = temp_dataused[i].getWeight(d);
	  				}
	  			}
	  		}
	  		if (measureIdx == 0) {
	  			measure = new MeasureMV_SSD();
	  			measure.setData(dataRowCol, null, rateDenominatorColRow);
	  			
	  		} else if (measureIdx == 1) {
	  			measure = new MeasureMV_LLR();
	  			
	  			//change the rate back to count
	  			
	  			for (int i=0; i<dataPartitionT.length; i++) {
	  				for (int k=0; k<dims.length; k++) {
	  					if(rateData[k]){
	  					// The likelihood ratio measure needs counts, so each rate dimension is
	  					// turned back into a rounded count using dimension 0's denominators; a
	  					// rate of 0.002 on 5000 people gives 10. This requires dimension 0 to be a
	  					// rate.
	  					dataRowCol[i][k] = Math.round((dataPartitionT[i].getOriginalElementValue(k)*rateDenominatorColRow[0][i]));
	  					}
	  				}
	  			}
	  				
	  			measure.setData(dataRowCol, null, rateDenominatorColRow);
	  			measure.setHighLowLLR(hlIdx);
	  			measure.setMaxSize(maxSizePercentage);
	  		}

	  		// This is a static field, so the setting is shared by every use of that node class,
	  		// not only this run.
	  		TreePartitionNodeFTArtHutest.stoppingRule=1;
	  		TreePartitionFTArtHutest tr = new TreePartitionFTArtHutest (cells, null, contiguity, reg, measure, 
	  				controlpopulation, minpop, maxNumOfRegions, false, 0, true, output, true);
	  		
	  		regionalizationResult = tr.getResult();
	  		measureReduction = tr.getMeasureReduction();

	  		regFinished = true;

	  		return regionalizationResult;
	  	}


	
}
