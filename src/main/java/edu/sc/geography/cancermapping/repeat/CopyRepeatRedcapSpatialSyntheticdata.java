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
 * For each case column, this finds spatial regions, tests each final region for high and low rates
 * against Monte Carlo simulations with fixed totals, and writes per-unit p-values to CSV.
 */
public class CopyRepeatRedcapSpatialSyntheticdata{//Upload data and save cluster results to file system.

	private static final long serialVersionUID = 1L;
	private Regionalization regMethod;
	protected Regionalization[] regMethods = {
			new WARDRegionalization(), new ALKDynamicRegionalization(),
			new CLKDynamicRegionalization(),
			new MSTDynamicRegionalization(),
			new MSTStaticRegionalization()};
	protected Hashtable[] contiguity;
	protected int maxNumOfRegions = 10;

	protected BasicInstance[] dataused;
	protected BasicInstance[] datausedSmoothed;
	protected BasicInstance[] dataBuildT;
	protected BasicInstance[] dataPartitionT;

	 protected BasicInstance[] temp_dataused;
	 protected BasicInstance[] temp_datausedSmoothed;
	protected float minpop = 0f;

	protected SystemOutputNonstatic output = new SystemOutputNonstatic();

	protected int[][] regionalizationResult;

	protected MeasureMV measure = new MeasureMV_SSD();
	/**
	 * Population array
	 */
	protected double[] controlpopulation;
	/**
	 * Reduction of measure after each regionalization step
	 */
	protected double[] measureReduction;
	public Integer[] selectedLevels;
	
	protected String[] shapeIDs;
	/**
	 * The filename of the shapefile
	 */
	private String filename;
	/**
	 * Hashtable of shapeIDs and their related index
	 */
	HashMap<String, Integer> shapeIDtoIndex;
	/**
	 * The datainstances from the CSV file
	 */
	public DataSetByInstances datainstances;
	
	/**
	 * A string array of all the variables in the CSV file
	 */
	public String[] origAttNames;
	/**
	 * A string array of all the variables selected for clustering. Derived from origAttNames.
	 */
	public String[] attnames;
	/**
	 * The selected normalized values for clustering
	 */
	public float[][] values;
	/**
	 * The selected original values read in from CSV
	 */
	public float[][] originalvals;
	/**
	 * The EB/LEB or KR/LKR smoothed values only for Rate data but normalized original data (normalized raw rates without smoothing)
	 */
	public float[][] smoothedValues;
	public float[][] smoothedOriginalvals;
	/**
	 * The tells us whether the selected variable for clustering is rate data
	 */
	public boolean[] ratetype;
	/**
	 * For selected rate data only, it keeps the demoninator
	 */
	public float[] rateDenominator;

	protected double[] cancer;
	protected double[] population;
	public BasicInstance[] SmoothedDataCells;
	public BasicInstance[] data_cells;
	/**
	 * This variable identifies the DataEntries
	 */
	public DataEntries dataentries;
	
	/**
	 * The EBS rates
	 */
	protected double[] localEBSRate;
	protected double[] globalEBSRate;
	/**
	 * The index number for the cancer variable after adding cancer to the
	 * variable name string
	 */
	public int seletedCancer;
	/**
	 * The index number for the population variable after adding cancer to the
	 * variable name string
	 */
	public int popID;
	public int hlIdx;//identify high and low value.
	private double EBSMinPop;//min pop for LBS.
	private int n;
	private int sdlen;
	private int repeatTime;
	private InstanceData[] instances;
	private ShapeFile shp;
	private Shape[] shapes;
	private double[][] centroids;
	private int[][] neighbor;
	private int[] selVar;
	private int[] selNor;
	private float[] selWeight;
	private int maxSizePercentage;
	private int measureIdx;
	private int bottom_flag;
	private double[][] unit_p_value;
	private double[][] temp_unit_var;
	private double[][] temp_unit_nor;
	private double[][] unit_var_used;
	private double[][] unit_nor_used;
	private double[][] region_attri;
	private double[][] cumu_weight;
	private double[][] unit_no_cancer;
	private ArrayList<Integer> temp_list = new ArrayList<Integer>();
	private int[][] rad_weight;
	private double[][] permutate_lambda; 
	private int dimension;
	private int[] temp_total_var;
	private int[] temp_total_nor;
	private int[] temp_whole_cancer_id;
	private int[] temp_cancer;
	private int smoothType;
	private KernelSmoother ks;	

	public static void main(String[] args) {
		CopyRepeatRedcapSpatialSyntheticdata reg = new CopyRepeatRedcapSpatialSyntheticdata();
		reg.setData();		
	}

	protected void setData() {
		this.minpop = 10000;
		repeatTime=99;
		maxSizePercentage=50;//Specify the maximum percentage of the population at risk allowed in the high/low cluster.
		
		measureIdx=0;//option to select objective function.0-ssd 1-llr
		bottom_flag=0; //option to use final result or bottom of regionalization result. 0-final 1-bottom		
		smoothType = 2;//0-no smooth;1-local EB;2-kernel smooth
		this.EBSMinPop = 0.;//MinPop for LBS, reduce size of ctg matrix.												
		int kernelK = 5;//for kernel approach only, select k nearest neighbor(s)
		boolean kFixed = false;//whether or not to fix the k nearest neighbor
		String kernelFunction = "gaussian";//kernel function

		ReadCSVFile csv = null;
		filename = "C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.shp";
		String contiguityFilePath= "C:/Documents and Settings/user1/My Documents/test/TP1000_1m_reduced_contiguity.ctg";
		String csvFile = "C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.csv";
		this.popID = 1;		
		maxNumOfRegions=100;
		 try {
			// read shapefile
			shp = new ShapeFile(filename);
			shapes = MapUtil.createPolygons(shp);
			Area[] shapesAsArea = new Area[shapes.length];
			for (int i = 0; i < shapes.length; i++) {
				shapesAsArea[i] = new Area(shapes[i]);
			}
			centroids = MapUtil.getCentroids(shapesAsArea);		
			
		  csv = new ReadCSVFile(csvFile, true);
			SystemOutput.println(csv.rowCount + " rows and " + csv.colCount
					+ " columns");
			// Files with more than 50000 rows stop the load.
			if (csv.rowCount > 50000) {
				return;
			}
			
			shapeIDtoIndex = new HashMap<String, Integer>();
			shapeIDs = new String[csv.rowCount];
			for (int i = 0; i < csv.rowCount; i++) {
				// duplicate IDs in the first column abort loading
				if (shapeIDtoIndex.containsKey(csv.values[i][0])) {
					return;
				}
				shapeIDtoIndex.put(csv.values[i][0], i);
				shapeIDs[i] = csv.values[i][0];
			}

			datainstances = csv.getDataSetByInstances();
			// release memory
			csv.values = null;
			csv = null;
		} catch (Exception e1) {
			return;
		}

		this.hlIdx=0;//identify high and low value.0-high;1-low.
		// One contiguity table per CSV row. readCCMatrix maps shape IDs to these row indices.
		contiguity = new Hashtable[datainstances.getInstSize()];			
		n=datainstances.getInstSize();
		instances=datainstances.getInstances();
		controlpopulation = new double[n];
		// The default of 1 is overwritten below by the population column.
		Arrays.fill(controlpopulation, 1d);// by default
		selNor=new int[]{popID,popID};
		double[][] tempPOP = new double[n][2];
		for(int i=0;i<n;i++){
			controlpopulation[i]=instances[i].getOriginalElementValue(selNor[0]);
			for(int dim=0;dim<2;dim++){
				tempPOP[i][dim]=instances[i].getOriginalElementValue(selNor[0]);
			}			
		}
		sdlen=2;
		
		try {
			RegUtil.readCCMatrix(contiguity,contiguityFilePath,shapeIDtoIndex);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}		
		
		if(smoothType==1){
			neighbor=calNeighbor(tempPOP);
		}else if(smoothType==2){						
			calNeighbor calN = new calNeighbor(kernelK,contiguity,centroids);
			neighbor = calN.getNeighbor();
			//adding kernel function to generate weight matrix
			ks = new KernelSmoother(neighbor);
			double[] bandwidth=new double[neighbor.length];//adjusted bandwidth;
			ks.kernel_weight(bandwidth,kFixed,neighbor,kernelFunction,centroids);
		}
		
		selWeight=new float[]{1.0f, 1.0f};
		dimension = 2;
		//Generate sythetic data.		
		temp_unit_var = new double[n][dimension]; //synthetic cancer data for all polygons.
		temp_unit_nor = new double[n][dimension]; //population data for all polygons.
		unit_var_used = new double[n][dimension]; //synthetic cancer data used for clustering.
		unit_nor_used = new double[n][dimension]; //population data used for clustering.
		permutate_lambda = new double[repeatTime][2];//maximum likelihood ratios (high, low) under null hypothesis

		rad_weight = new int[n][dimension];
		cumu_weight = new double[n][dimension];
		unit_no_cancer =new double[n][dimension];
		for(int i=0;i<n;i++){
			for(int dim=0;dim<dimension;dim++){
				temp_unit_nor[i][dim]=instances[i].getOriginalElementValue(selNor[0]);
			}
			
		}
		
		temp_total_nor=new int[dimension];
		for(int i=0;i<n;i++){
			for(int dim=0;dim<dimension;dim++){
				// A compound assignment to an int truncates the running sum at each step.
				// Fractional populations are therefore dropped piece by piece.
				temp_total_nor[dim]+=temp_unit_nor[i][dim];
			}
			
		}
		// This is sized by the total population of dimension 0. The population column is the same
		// for every variable in the loop below, so one buffer serves all of them.
		temp_whole_cancer_id = new int[temp_total_nor[0]];
		temp_cancer = new int[n];
		
		//synthetic data generation			
		 for(int j=2;j<3;j++){
			 for(int p=720;p<861;p++){
		     // Index 1 selects ALKDynamicRegionalization.
		     regMethod = regMethods[1];					    	
		  	 this.seletedCancer= p+2;
		  	 this.selVar=new int[]{seletedCancer,seletedCancer};          	 
             //synthetic cancer generation.
		  	for(int i=0;i<n;i++){
		  		for(int dim=0;dim<dimension;dim++){
		  		 temp_unit_var[i][dim]=instances[i].getOriginalElementValue(selVar[0]);
		  		}
		  	}
		  	// Case totals are recomputed for each variable, while population totals stay fixed.
		  	temp_total_var=new int[dimension];
		  	for(int i=0;i<n;i++){
		  		for(int dim=0;dim<dimension;dim++){
		  		 temp_total_var[dim]+=temp_unit_var[i][dim];
		  	 }
		  	}
		 	
		     startRegionalization();
		    savePvalue(unit_p_value);
		  } 
		 }
	}

	protected void saveRegionalizationResult(int[][] results,double[][] p_value) {	

		String suffix="_result";
		String so_method="";
		if(smoothType>0)so_method="SO";
		else if(smoothType==0) so_method="OO";
		suffix="_"+this.regMethod.toString()+"_"+so_method+new DecimalFormat("#0.#").format(seletedCancer-2)+".csv";

		int c = selectedLevels.length;
		int r = results.length;
		String[] colnames = new String[c + 1];
		String[] rownames = new String[r];

		colnames[0] = "ObjectID";
		for (int i = 1; i < colnames.length; i++) {
			colnames[i] = "regions" + selectedLevels[i - 1];
		}

		for (int i = 0; i < rownames.length; i++) {
			rownames[i] = shapeIDs[i] + "";
		}

		// Column j holds the region ids at level selectedLevels[j].
		int[][] selectedResults = new int[r][selectedLevels.length];
		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < selectedLevels.length; j++) {
				selectedResults[i][j] = results[i][selectedLevels[j] - 1];
			}
		}

		String filename = "C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/kernel/ALK/"+suffix;

		savePvalue(p_value,filename);
		int idx = filename.lastIndexOf('.');
		if (idx == -1) {
			filename += ".csv";
		} else {
			filename = filename.substring(0, idx) + ".csv";
		}
		ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);
	}
	
	/**
	 * Writes the n-by-2 unit p-values. The columns are High and Low, and the rows are labeled
	 * 0..n-1.
	 */
	protected void savePvalue(double[][] results){//save p-values to csv file.	
		
		String so_method="";
		if(smoothType>0)so_method="SO";
		else if(smoothType==0) so_method="OO";
		String suffix=regMethod.toString()+"_"+so_method+new DecimalFormat("#0.#").format(seletedCancer-2)+".csv";
		String filename = "C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/kernel/ALK/"+suffix;

		int c = results[0].length;
		int r = results.length;
		String[] colnames = new String[c + 1];
		String[] rownames = new String[r];

		colnames[0] = "RegionID";

		for (int i = 0; i < rownames.length; i++) {
			rownames[i] = Integer.toString(i);
		}
		colnames[colnames.length-2]="High";
		colnames[colnames.length-1]="Low";

		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}

	/**
	 * Replaces everything after the last '.' with _pvalue.csv, so a/b.csv becomes a/b_pvalue.csv.
	 * The last column is named Min, and the columns between are Reg_1 onward.
	 */
	protected void savePvalue(double[][] results, String filename){//save p-values next to the given file
		int idx = filename.lastIndexOf('.');		
		if (idx == -1) {
			filename += "_pvalue.csv";
		} else {
			filename = filename.substring(0, idx) + "_pvalue.csv";
		}	
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];

		colnames[0] = "RegionID";
		for (int i = 1; i < colnames.length-1; i++) {
			colnames[i] = "Reg_" + Integer.toString(i);
		}

		for (int i = 0; i < rownames.length; i++) {
			rownames[i] = Integer.toString(i);
		}
		colnames[colnames.length-1]="Min";
		
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}

	
	/**
	 * Builds raw and smoothed BasicInstance cells from count and population matrices, and stores
	 * them in temp_dataused and temp_datausedSmoothed. The local arrays shadow the fields of the
	 * same names, which stay untouched. On an early return, the two temp fields keep their
	 * previous contents.
	 */
	public void tempBasicInstanceGenearte(double[][] temp_cancer,double[][] temp_pop,float[] selWeight) {

		float[][] values = new float[n][sdlen];
		float[][] originalvals = new float[n][sdlen];		
		float[][] smoothedValues = new float[n][sdlen];
		float[][] smoothedOriginalvals = new float[n][sdlen];	
		
		double[][] cancer = new double[n][sdlen];
		double[][] population = new double[n][sdlen];
		// raw and original rates per selected variable
		double[][] tempvalues =  new double[sdlen][];
		double[][] tempOrigValues = new double[sdlen][];
		double[] tempStdDev = new double[sdlen];
		int[] normVariable = new int[sdlen];
		for (int d = 0; d < sdlen; d++) {
			// With popID 1 this is 0. Every dimension is then treated as a rate, and its
			// denominator is read from column popID.
			normVariable[d] = this.popID - 1;
			if (normVariable[d] != -1) {
				tempvalues[d] = new double[n];
				for (int ins = 0; ins < n; ins++) {
					// extract counts and populations and compute the rate
					double v1 = temp_cancer[ins][d];
					double v2 = temp_pop[ins][d];
                    cancer[ins][d] = v1;
                    population[ins][d] = v2;
					double rate;
					if (Double.isNaN(v1) || Double.isNaN(v2)) {
						rate = Double.NaN;
					} else {
						// A zero population gives rate 0 rather than a division by zero. A NaN
						// count or population gives NaN, and that unit is later left out.
						if (Double.compare(v2, 0) == 0) {
							rate = 0;
						} else {
							rate = v1 / v2;
						}
					}
					tempvalues[d][ins] = rate;
				}

				tempOrigValues[d] = new double[n];
				// make a copy of the original values
				System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
				// standardize the selected variable
				double[] normalizingStdDev = datainstances
						.normalizingData(tempvalues[d]);
				// normalizingData returns null when all values are equal. Every normalized value is
				// then 0 and the deviation is 0.
				if (normalizingStdDev == null) {
					System.out.println("One of more set of normalized values should not be all equal. \nPlease reselect normalizing variables or reselect variables to normalize.");
					Arrays.fill(tempvalues[d], 0);
					normalizingStdDev = new double[]{0, 0};
				}
				tempStdDev[d] = normalizingStdDev[1];
			}
		}// sdlen
		// generate BasicInstance data cells for regionalization
		 BasicInstance[] data_cells = new BasicInstance[n];
		 BasicInstance[] SmoothedDataCells = new BasicInstance[n];

		double[][] originalSmoothRate, normalizedSmoothRate;// array to store
		// all normalized
		// smoothed rates
		if (smoothType== 1) {// using EBS
				EmpiricalBayesSmoother LBS = new EmpiricalBayesSmoother(cancer,population,neighbor);
		           originalSmoothRate=LBS.getOriginalLEBSRate();
		           normalizedSmoothRate= LBS.getNormalizedEBSRate();		
		} else if (smoothType== 2) {
			       ks.kernelRate(cancer,population);
		 		   originalSmoothRate=ks.getOriginalKR();
		 		   normalizedSmoothRate=ks.getNormalizedKR();		
		} else {
			originalSmoothRate=new double[sdlen][n];
			normalizedSmoothRate=new double[sdlen][n];
			for(int d=0;d<sdlen;d++){
				// point the normalized rates to the processed rates in
				// tempvalues
				System.arraycopy(tempvalues[d], 0,normalizedSmoothRate[d], 0, n);
                System.arraycopy(tempOrigValues[d], 0,originalSmoothRate[d], 0, n);				
			}
		}
		
		int count = 0;
		boolean nullvalue = false;
		// check null values, yes-nullvalue=true; no-nullvalue=false
		boolean[] ratetype=new boolean[sdlen];
		float[] rateDenominator=new float[sdlen];
		boolean[] smoothedratetype=new boolean[sdlen];
		float[] smoothedRateDenominator=new float[sdlen];

		try{
			for (int ins = 0; ins < n; ins++) {		
				// if the value is NaN, that feature is skipped
				nullvalue = false;
				for (int dim = 0; dim < sdlen; dim++) {
	
					double v, originalv;
					double vs, originalvs;
					if (normVariable[dim] != -1) {
						ratetype[dim] = true;
						// Smoothed values are marked as non-rate, so no denominator applies to
						// them.
						smoothedratetype[dim] = false;//used for smoothed rates; it is not rate type; it is count type 
						v = tempvalues[dim][ins];
						originalv = tempOrigValues[dim][ins];
						vs = normalizedSmoothRate[dim][count];
						originalvs = originalSmoothRate[dim][count];
						// get the normalizing value as rateDenominator
						rateDenominator[dim] = (float) instances[ins].getOriginalElementValue(normVariable[dim]+1);
					} else {
						ratetype[dim] = false;
						smoothedratetype[dim] = false;
						v = temp_cancer[ins][dim];// fill original cancer count values.
						originalv = temp_cancer[ins][dim];// fill original cancer count values.
						vs = v;
						originalvs = originalv;
					}
					if (Double.isNaN(originalv)) {
						nullvalue = true;
						break;
					}
					values[count][dim] = (float) (v * selWeight[dim]);
					originalvals[count][dim] = (float) originalv;
					smoothedValues[count][dim] = (float) (vs * selWeight[dim]);
					smoothedOriginalvals[count][dim] = (float) originalvs;
				}// dimensions
	
				// Units with a NaN value are skipped. When any are skipped, count ends below n and
				// the last slots of both cell arrays stay null.
				if (!nullvalue) {			
					data_cells[count] = new BasicInstance(n - 1,
							instances[ins].getId(), values[count],
							originalvals[count], ratetype, rateDenominator);
					SmoothedDataCells[count] = new BasicInstance(n - 1,
							instances[ins].getId(), smoothedValues[count],
							smoothedOriginalvals[count], smoothedratetype, smoothedRateDenominator);
					count++;
				}// if nullvalue
			}// instances
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		this.temp_dataused=data_cells;
		this.temp_datausedSmoothed=SmoothedDataCells;

	}
	
	/**
	 * Neighborhoods use the population of column 0. When EBSMinPop truncates to 0, each one is
	 * just the unit plus its contiguous units.
	 */
	private int[][] calNeighbor(double[][] tempPopulation){//calculate the neighborhood (unit indices) of each unit.			
			double[] temp_pop = new double[tempPopulation.length];
			for(int ins=0;ins<tempPopulation.length;ins++){
				temp_pop[ins]=tempPopulation[ins][0];
			}
			int[][] neighbor = new int[tempPopulation.length][];//Neighbor size varies by units.
			for (int i = 0; i < tempPopulation.length; i++) {
				int[] conItem;
				if ((int) EBSMinPop == 0)
					conItem = contiguityItem(i, contiguity);
				else
					conItem = contiguityItem(i, contiguity, temp_pop, EBSMinPop,
							centroids);
				neighbor[i] = conItem;
			}
			return neighbor;
    }
	
	/**
	 * Grows a neighborhood for ID until the summed denominator reaches popConstraint. Each step
	 * adds the candidate whose centroid lies nearest to ID. The result starts with ID itself.
	 */
	private int[] contiguityItem(int ID, Hashtable[] contiguityH,//contiguityH: contiguity table.
			double[] denominator, double popConstraint, double[][] centroids) {//Search from contiguity to satisfy threshold.
		// generate a neighborhood hashtable to preserve minimum pop and
		// contiguity
		int[] contiguityItem = null;

		double[] curCentroid = centroids[ID];
		double tempSum = denominator[ID];
		int curID = ID;
		ArrayList<Integer> contiguityList = new ArrayList<Integer>();
		ArrayList<Integer> searchList = new ArrayList<Integer>();
		contiguityList.add(curID);

		double tempMinPop = -1;
		double tempMinDist = Double.MAX_VALUE;
		double tempDist = -1;
		int tempMinID = -1;
		int tempID = -1;

		while (tempSum < popConstraint) {
			int[] tempContiguityItem = contiguityItem(curID, contiguityH);

			// Index 0 holds the unit itself, so only its neighbors become candidates.
			for (int i = 1; i < tempContiguityItem.length; i++) {// exclude the
																	// entry
																	// in the 0
																	// position
				if (!searchList.contains(tempContiguityItem[i]))
					searchList.add(tempContiguityItem[i]);
			}
			for (int i = 0; i < searchList.size(); i++) {
				tempID = searchList.get(i);
				tempDist = Math.sqrt((centroids[tempID][0] - curCentroid[0])
						* (centroids[tempID][0] - curCentroid[0])
						+ (centroids[tempID][1] - curCentroid[1])
						* (centroids[tempID][1] - curCentroid[1]));
				if (tempDist < tempMinDist) {
					tempMinDist = tempDist;
					tempMinID = tempID;
					tempMinPop = denominator[tempMinID];
				}
			}
			tempSum += tempMinPop;
			contiguityList.add(tempMinID);
		}

		contiguityItem = new int[contiguityList.size()];
		for (int p = 0; p < contiguityList.size(); p++) {
			int temp_value = contiguityList.get(p);
			contiguityItem[p] = temp_value;
		}
		return contiguityItem;
	}

	/**
	 * Walks units in the order given by arrayIndices over this row. It stops as soon as the sum
	 * strictly exceeds temp_minpop. Example: denominators 400, 300, 500 and minpop 700 give
	 * 400+300 = 700, which is not greater, so the third unit is added as well. If the sum never
	 * passes the limit, every unit is returned.
	 */
	public int[] contiguityItem(int ID, double[] denominator,
			double temp_minpop, double[][] temp_cen_dis) {
		int[] indice = arrayIndices(temp_cen_dis[ID]);
		double sum = 0;
		ArrayList<Integer> contiguity_list = new ArrayList<Integer>();
		for (int i = 0; i < indice.length; i++) {
			sum = sum + denominator[indice[i]];
			contiguity_list.add(indice[i]);
			if (sum - temp_minpop > 0)
				break;
		}

		int[] contiguityItem = new int[contiguity_list.size()];
		for (int p = 0; p < contiguity_list.size(); p++) {
			int temp_value = contiguity_list.get(p);
			contiguityItem[p] = temp_value;
		}
		return contiguityItem;
	}

	/**
	 * Returns the original indices in the order Arrays.sort leaves the ArrayOrder entries.
	 */
	public int[] arrayIndices(double[] testArray) {//array index after sorting by distance.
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
	 * Position 0 is ID itself, and the remaining positions are its contiguity keys in Hashtable
	 * enumeration order. Keys must parse as integers.
	 */
	public int[] contiguityItem(int ID, Hashtable[] contiguityH) {
		int[] contiguityItem = new int[contiguityH[ID].size() + 1];
		contiguityItem[0] = ID;
		int i = 1;
		for (Enumeration e = contiguityH[ID].keys(); e.hasMoreElements();) {
			contiguityItem[i] = Integer.parseInt(e.nextElement().toString()
					.trim());// convert key to int
			i++;
		}

		return contiguityItem;
	}

    /**
     * Sums column 0 (cases) and column 1 (population) of each unit into its region. Region ids
     * must lie in 0..num_region_id-1.
     */
    protected double[][] cal_region_attri(double[][] temp_unit_attri,int[] temp_region_id,int num_region_id){
    	double[][] temp_region_attri = new double[num_region_id][2];
    	for(int i=0;i<temp_region_id.length;i++){
    		temp_region_attri[temp_region_id[i]][0]=temp_region_attri[temp_region_id[i]][0]+temp_unit_attri[i][0];
    		temp_region_attri[temp_region_id[i]][1]=temp_region_attri[temp_region_id[i]][1]+temp_unit_attri[i][1];
    	}
		return temp_region_attri;
    }
	
	
    /**
     * Runs the significance test for the current variable. It simulates repeatTime null datasets
     * with the same per-unit populations and the same total case count. Each dataset is
     * regionalized, and its largest allowed high and low likelihood ratios are kept. The observed
     * data is then regionalized, and each final region's ratios are ranked against those maxima.
     * The result is a per-unit high/low p-value, stored in unit_p_value.
     */
    protected void startRegionalization(){
    	
    	 for(int i=0;i<n;i++){
    		 for(int dim=0;dim<dimension;dim++){
    		  unit_var_used[i][dim]=temp_unit_var[i][dim]; 
    		  unit_nor_used[i][dim]=temp_unit_nor[i][dim];
    		 }
    	  }    	 
    	 
    	// With the value 3, only the branches marked 3 (fixed margins) run.
    	int random_option=3;//0-permutation; 1-weighted random; 2-bernoulli trial; 3-fixed margins
    	int[] region_id = new int[n];//region id of each polygon
    	likelihoodRate LLR = new likelihoodRate(); 
    	if(random_option==0){
    		//Generate random numbers instead of bernoulli trials (STEP 1 & 2)	
    		for(int i=0;i<n;i++){
    			temp_list.add(i);
    		}
    	}else if(random_option==1){//option to randomly generate original cancer data.
    		for(int i=0;i<rad_weight.length;i++){
    			for(int dim=0;dim<dimension;dim++){				
    				rad_weight[i][dim]=(int) temp_unit_var[i][dim];//obtain actual cancer data.
    			}
    		}				
    	}else if(random_option==2){//option to randomly generate original cancer data using bernoulli trial (STEP 3)
    		double[] temp_weight = new double[temp_unit_var[0].length];
    		for(int i=0;i<rad_weight.length;i++){
    			for(int dim=0;dim<dimension;dim++){
    				temp_weight[dim]=temp_weight[dim]+temp_unit_var[i][dim];
    				cumu_weight[i][dim]=temp_weight[dim];
    			}
    		}
    	}else if(random_option==3){//option to randomly generate original cancer data using fixed margins (STEP 4)
    		for(int i=0;i<rad_weight.length;i++){
    			for(int dim=0;dim<dimension;dim++){
    				// Non-case count per unit is population minus cases. It must not be negative
    				// for the label array in the fixed-margins step.
    				unit_no_cancer[i][dim]=temp_unit_nor[i][dim]-temp_unit_var[i][dim];
    			}
    		}
    	}			 
    	double[] total_rate = new double[dimension]; //total rate of the study area
    	for(int dim=0;dim<dimension;dim++){
    		// Adding 0.0 forces floating division. Only the Bernoulli branch reads this rate.
    		total_rate[dim]=(temp_total_var[dim]+0.0)/temp_total_nor[dim];//prevalence of the study area
    	}	    	
    	double temp_sum=0;
    	for(int rep=0;rep<repeatTime ;rep++){//Main loop for Monte Carlo simulation	
      	 	output.println("\n============================");
      	 	output.println("Repeat #" + Integer.toString(rep+1));
      	 	output.println("============================\n");
    	  if(random_option==0){//Step 1&2
    	 	Collections.shuffle(temp_list);
    	 	for(int k=0;k<temp_list.size();k++){
    	 		int value=temp_list.get(k);
    	 	    for(int dim=0;dim<dimension;dim++){
    	 		   unit_var_used[k][dim]=temp_unit_var[value][dim]; 
    	 		   unit_nor_used[k][dim]=temp_unit_nor[value][dim];
    	 		}
    	 	}
    	  }else if(random_option==1){//Step 3
    		  for(int dim=0;dim<1;dim++){//the column dimension variable, assume only one variable case
    			 int[] temp_cancer = new int[n];
    			 WeightedRandomGenerator x = new WeightedRandomGenerator(rad_weight[dim]);
    			 for(int k=0;k<temp_total_var[dim];k++){
    				  int temp=x.getNext();	
            		  temp_cancer[temp]++;
    				 }
    			for(int k=0;k<temp_cancer.length;k++){
      				 unit_var_used[k][dim]=temp_cancer[k];//generate random cancer count for each region
      		     }
    		}
    		for(int k=0;k<n;k++)unit_var_used[k][1]=unit_var_used[k][0];//temporarily assume two same variables
    	  }else if(random_option==2){//Step 3
    		  for(int dim=0;dim<1;dim++){//the column dimension variable
    			 int[] temp_cancer = new int[n];
      		     Random rand = new Random();
      		     for(int k=0;k<n;k++){
      		    	 for(int p=0;p<temp_unit_nor[k][dim];p++ ){
      		    		double temp_value=rand.nextDouble();
      		    		if(temp_value<total_rate[dim]){
      		    			temp_cancer[k]++;
            		     }
      		    	 }
      		    }
      		    for(int k=0;k<temp_cancer.length;k++){
      			 unit_var_used[k][dim]=temp_cancer[k];//generate random cancer count for each region
      		     }
      		    temp_sum=0;
      		    for(int k=0;k<temp_cancer.length;k++){
      		    	temp_sum=temp_sum+temp_cancer[k];
      		    }
      		  temp_total_var[dim]= (int) temp_sum;
    		}
    		for(int k=0;k<n;k++)unit_var_used[k][1]=unit_var_used[k][0];//temporarily assume two same variables
    		temp_total_var[1]=temp_total_var[0];
    	  }else if(random_option==3){//Step 4
    			// The temp_cancer field is reused across repetitions, so it is zeroed here first.
    			// The local temp_cancer in the other branches shadows it.
    			for(int k=0;k<n;k++)temp_cancer[k]=0;			
	  			int id = 0;
	  			// The label array is filled with one unit index per case, then one per non-case.
	  			// Example: unit A has population 3 and 1 case, unit B has population 2 and 1 case.
	  			// The array is [A,B | A,A,B], with cases=2 and total=5. Counts must be whole
	  			// numbers whose per-unit non-case counts are not negative, or the fill will not
	  			// match the array size.
	  			for(int k=0;k<n;k++){//Specify cancer ID in the sequence of units
	  				for(int p=0;p<temp_unit_var[k][0];p++){
	  					temp_whole_cancer_id[id]=k;
	  					id++;
	  				}
	  			}
	  			for(int k=0;k<n;k++){//Specify no cancer ID in the sequence of units
	  				for(int p=0;p<unit_no_cancer[k][0];p++){
	  					temp_whole_cancer_id[id]=k;
	  					id++;
	  				}
	  			}			
	  			Random rand = new Random();
	  			// Shuffle step for fixed margins. Swap k exchanges case slot k with a random slot
	  			// from k onwards, so the case block [0, temp_total_var[0]) becomes a uniform random
	  			// draw of persons. The total number of cases therefore never changes; only which
	  			// units hold them.
	  			for(int k=0;k<temp_total_var[0];k++){//randomize the sequence
	  				int random_b=k+rand.nextInt(temp_total_nor[0]-k);
	  				int temp_value=temp_whole_cancer_id[k];
	  				temp_whole_cancer_id[k]=temp_whole_cancer_id[random_b];
	  				temp_whole_cancer_id[random_b]=temp_value;
	  				
	  			}
	  			// After the shuffle, the first temp_total_var[0] labels mark the units that
	  			// receive a simulated case. In the example above, [B,A | ...] gives A 1 and B 1.
	  			for(int k=0;k<temp_total_var[0];k++){//generate cancer ID in the randomized sequence
					temp_cancer[temp_whole_cancer_id[k]]++;
				}			
			    for(int k=0;k<temp_cancer.length;k++){
					unit_var_used[k][0]=temp_cancer[k];//generate random cancer count for each region
			    }	
			    // Dimension 1 mirrors dimension 0, so both clustering attributes carry the same
			    // simulated counts.
			    for(int k=0;k<n;k++)unit_var_used[k][1]=unit_var_used[k][0];//temporarily assume two same variables
}
			 
            tempBasicInstanceGenearte(unit_var_used,unit_nor_used,selWeight);    		
          	regionalizationResult = startRegionalization(regMethod,temp_dataused,temp_datausedSmoothed);
			double[] temp_max_lambda = {0,0}; //record the largest likelihood ratio among all regions under null hypothesis 
            // Region sums use only dimension 0: column 0 holds cases and column 1 holds
            // population.
            double[][] unit_attri_used = new double[n][2];
			for(int i=0;i<n;i++){
				unit_attri_used[i][0]=unit_var_used[i][0];
				unit_attri_used[i][1]=unit_nor_used[i][0];
			}
		  	
			if(bottom_flag==0){ //using the last level of regionalization results									
			 // This uses the last column as the final level. It assumes that level's region ids
			 // run from 0 to reg-1.
			 int reg = regionalizationResult[0].length;
			 //2. Calculate attributes for each region. (STEP 6)
    		 for(int j=0;j<n;j++){
    			region_id[j]=regionalizationResult[j][reg-1];
    		}
	    	region_attri =cal_region_attri(unit_attri_used,region_id,reg);
	    	//3. Select the maximum likelihood ratio among all the regions generated by regionalization algorithm.(step7)		
	    	//3.1 Calculate likelihood ratio for all the regions.
	    	double[][] temp_lambda = new double[2][region_attri.length];
	    	temp_lambda[0]=LLR.per_region_high_likelihood_ration(region_attri,temp_total_var[0],temp_total_nor[0]);
	    	temp_lambda[1]=LLR.per_region_low_likelihood_ration(region_attri,temp_total_var[0],temp_total_nor[0]);
	    	//3.2 Select the maximum size allowed for a cluster.
	    	for(int j=0;j<region_attri.length;j++){
	  	    	// This is integer arithmetic. With 50 percent and a total population of 1,000,000,
	  	    	// the cap is 50*1000000/100 = 500000. The product is an int, so it overflows once
	  	    	// percentage times total population passes 2,147,483,647. Regions over the cap get
	  	    	// ratio 0, so they can never set the maximum.
	  	    	if(region_attri[j][1]>(maxSizePercentage*temp_total_nor[0]/100)){	  	    		
	  	    		temp_lambda[0][j]=0;
	  	    		temp_lambda[1][j]=0;
	  	    	}
	    	}
	    	//3.3 Compare likelihood ratio for each region.
	    	for(int j=0;j<region_attri.length;j++){
	  	    	// The maxima start at 0 and use >=, so a simulation whose regions are all capped
	  	    	// records 0 for both high and low.
	  	    	if(temp_lambda[0][j]>=temp_max_lambda[0])temp_max_lambda[0]=temp_lambda[0][j];
	  	    	if(temp_lambda[1][j]>=temp_max_lambda[1])temp_max_lambda[1]=temp_lambda[1][j];
	    	}						    					
			}
			if(bottom_flag==1){//Using all levels of regionalization results to obtain the maximum likelihood ratio.
		    	for(int reg=0;reg<regionalizationResult[0].length;reg++){//for each level of regionalization 	    		
		    		 //2. Calculate attributes for each region. (STEP 6)
		    		 for(int j=0;j<n;j++){
		    			region_id[j]=regionalizationResult[j][reg];
		    		 }
		    		 // Level column reg is taken to hold reg+1 regions with ids from 0 to reg.
		    		 region_attri =cal_region_attri(unit_attri_used,region_id,reg+1);
		    	    	//3. Select the maximum likelihood ratio among all the regions generated by regionalization algorithm.(step7)		
		    	    	//3.1 Calculate likelihood ratio for all the regions.
		    	    	double[][] temp_lambda = new double[2][region_attri.length];
		    	    	temp_lambda[0]=LLR.per_region_high_likelihood_ration(region_attri,temp_total_var[0],temp_total_nor[0]);
		    	    	temp_lambda[1]=LLR.per_region_low_likelihood_ration(region_attri,temp_total_var[0],temp_total_nor[0]);
		    	    	//3.2 Select the maximum size allowed for a cluster.
		    	    	for(int j=0;j<region_attri.length;j++){
		    	  	    	if(region_attri[j][1]>(maxSizePercentage*temp_total_nor[0]/100)){
		    	  	    		temp_lambda[0][j]=0;
		    	  	    		temp_lambda[1][j]=0;
		    	  	    	}
		    	    	}
		    	    	//3.3 Compare likelihood ratio for each region.
		    	    	for(int j=0;j<region_attri.length;j++){
		    	  	    	if(temp_lambda[0][j]>=temp_max_lambda[0])temp_max_lambda[0]=temp_lambda[0][j];
		    	  	    	if(temp_lambda[1][j]>=temp_max_lambda[1])temp_max_lambda[1]=temp_lambda[1][j];
		    	    	}		    	    	
		    	}
	    	}
			// temp_max_lambda is a fresh array in every repetition, so storing the reference does
			// not alias earlier rows.
			permutate_lambda[rep]=temp_max_lambda;
    	}
      	      
        // This rebuilds cells from the observed counts, because the loop left temp_dataused
        // holding the last simulated dataset.
        tempBasicInstanceGenearte(temp_unit_var,temp_unit_nor,selWeight);//update temp_dataused,since some spatial units are missing due to missing rate attributes.
		dataused = temp_dataused;
		datausedSmoothed = temp_datausedSmoothed;	
		regionalizationResult = startRegionalization(regMethod, dataused,datausedSmoothed);//regionalization results.
		int region_length=regionalizationResult[0].length;
		
        double[][] unit_attri_used = new double[n][2];
		for(int i=0;i<n;i++){
			unit_attri_used[i][0]=temp_unit_var[i][0];
			unit_attri_used[i][1]=temp_unit_nor[i][0];
		}	
		
		this.unit_p_value = new double[n][2]; //Save each unit's final p value
		
		//(STEP 5)Calculate the p value for each step
		for(int i=0;i<n;i++){
			region_id[i]=regionalizationResult[i][region_length-1];
		}
    	region_attri =cal_region_attri(unit_attri_used,region_id,region_length);//STEP 6
    	
        double[][] region_lambda = new double[2][region_length];
    		for(int i=0;i<region_lambda[0].length;i++){
    			// The int casts truncate any fractional region sums before the Poisson ratios are
    			// computed.
    			region_lambda[0][i] = LLR.cal_poisson_likelihood_ratio((int)region_attri[i][0],temp_total_var[0],(int)region_attri[i][1],temp_total_nor[0]);//STEP 7
    			region_lambda[1][i] = LLR.cal_low_poisson_likelihood_ratio((int)region_attri[i][0],temp_total_var[0],(int)region_attri[i][1],temp_total_nor[0]);//STEP 7
    		}
    		
	    	for(int j=0;j<region_lambda[0].length;j++){
		  	    	if(region_attri[j][1]>(maxSizePercentage*temp_total_nor[0]/100)){
		  	    		region_lambda[0][j]=0;
		  	    		region_lambda[1][j]=0;
		  	    	}
		    }		
    	
    		int[][] region_lambda_count = new int[2][region_lambda[0].length];
    		for(int i=0;i<region_lambda[0].length;i++){
            	  for(int j=0;j<repeatTime;j++){
            		  // The comparison is not strict, so a simulated maximum equal to the observed
            		  // ratio raises the count.
            		  if(region_lambda[0][i]<=permutate_lambda[j][0]){
            			  region_lambda_count[0][i]++;
            		  }
            		  
            		  if(region_lambda[1][i]<=permutate_lambda[j][1]){
            			  region_lambda_count[1][i]++; 
            		  }            			  
            	  }
            }
		  
            double[][] p_value = new double[2][region_lambda[0].length];//STEP 8
            for(int i=0;i<region_lambda[0].length;i++){
            	// Monte Carlo p-value: one plus the number of simulated maxima at least as large as
            	// the observed ratio, over repeatTime+1. With repeatTime 99 and 4 such maxima, p =
            	// 5/100 = 0.05. Ties count.
            	p_value[0][i]=(region_lambda_count[0][i]+1.0)/(repeatTime+1);
            	p_value[1][i]=(region_lambda_count[1][i]+1.0)/(repeatTime+1);
            }
            
            //assign each unit the p-values of its region
            for(int i=0;i<n;i++){
            	// Every unit takes the p-values of its final-level region, so units in the same
            	// region share values.
            	int temp_value = region_id[i];     
            	unit_p_value[i][0]=p_value[0][temp_value];
            	unit_p_value[i][1]=p_value[1][temp_value];
            }						
		  
		// Levels are numbered from 1. saveRegionalizationResult maps level L back to column L-1.
		selectedLevels=new Integer[regionalizationResult[0].length];
		for (int i = 0; i < regionalizationResult[0].length; i++) {
				selectedLevels[i] = i + 1;
		}	
    	
    }
        
	protected boolean regFinished=false;
	/**
	 * Regionalizes one dataset. With smoothing on, the tree is built from the smoothed cells and
	 * partitioned on the raw ones; without smoothing, raw cells serve both roles. Both arrays must
	 * list the units in the same order, and cell i pairs row i of each. The method stores the
	 * result in regionalizationResult and returns it.
	 */
	protected int[][] startRegionalization(Regionalization reg,
			BasicInstance[] temp_dataused,BasicInstance[] temp_datausedSmoothed) {//STEP 5
		if ( smoothType> 0) {
			dataBuildT = temp_datausedSmoothed;
			dataPartitionT = temp_dataused;
		} else if (smoothType == 0) {
			dataBuildT = temp_dataused;
			dataPartitionT = temp_dataused;
		}
			regFinished=false;
			System.out.println("region pop > " + minpop
					+ "\n\tpop of the first 5 features:");
			// This prints five entries, so at least five units are required.
			for (int i = 0; i < 5; i++) {
				System.out.println("\t" + controlpopulation[i]);
			}


			// ++++++++++++++++++++++++++++++++++++++++++++++++
			// notes on dims and who is in the hashtable
			// dims identify the attributes that will be used for weights in the
			// variance function
			// it APPEARS as though the weights go from front to back, specified
			// as dimensionWeights
			// initially dims = the dimensions but contiguity requires an index
			// back to the cells
			// --> finally, dims contains the index of the elements (or keytable
			// based on what was put into it when dims is added to contiguity
			// etc.

			// we have to create a neighborhood structure
			// and we make an assumption that the neighborhoods may need to have
			// dimensions ( data elements ) removed but not added

			BasicCell[] cells = new BasicCell[dataPartitionT.length];
			int[] dims = new int[dataPartitionT[0].getNumOfDimensions()];

			boolean[] rateData = new boolean[dims.length];
			for (int i = 0; i < dims.length; i++) {
				dims[i] = i;// initially ( end user assumes ) this array will
							// contain all indexes
				if (dataPartitionT[0].isRate(i)) {
					rateData[i] = true;
				} else
					rateData[i] = false;

			}
			double[][] dataRowCol = new double[cells.length][dims.length];

			double[][] rateDenominatorColRow = new double[dims.length][];
			for (int i = 0; i < dataPartitionT.length; i++) {
				// create a new empty cell with a unique id, and dimensions
				// d dims contains the dimensions; during the method call
				// the neighborhoods keep track of differences in dims values
				// between cel and neighborhoods
				// any BasicCell with different dimensions ( i.e. from
				// neighborhoods ) does not have a contiguity requirement

				cells[i] = new BasicCell(i, dims, null, true);
				// add the dataelement to the array
				for (int k = 0; k < dims.length; k++) {
					dataRowCol[i][k] = dataPartitionT[i].getElement(k);

				}

				cells[i].addInstance(dataBuildT[i], false);

			}
			for (int d = 0; d < dims.length; d++) {
				if (rateData[d]) {
					// Denominators come from the raw cells' weights, not from the smoothed ones.
					rateDenominatorColRow[d] = new double[temp_dataused.length];
					for (int i = 0; i < temp_dataused.length; i++) {
						rateDenominatorColRow[d][i] = temp_dataused[i]
								.getWeight(d);
					}
				}
			}
			// create the measure
			if (this.measureIdx == 0) {// ssd
				measure = new MeasureMV_SSD();
				measure.setData(dataRowCol, null, rateDenominatorColRow);
			} else if (this.measureIdx == 1) {// llr
				measure = new MeasureMV_LLR();

				for (int i = 0; i < dataPartitionT.length; i++) {
					for (int k = 0; k < dims.length; k++) {
						// For the likelihood-ratio measure, rates are turned back into rounded
						// counts. Every dimension uses the dimension-0 denominator.
						if (rateData[k] == true)
							dataRowCol[i][k] = Math
									.round(dataPartitionT[i]
											.getOriginalElementValue(k)
											* rateDenominatorColRow[0][i]);// assume
																			// rates
																			// in
																			// all
																			// dimensions
																			// are
																			// derived
																			// by
																			// dividing
																			// the
																			// same
																			// denominator
					}
				}
				measure.setData(dataRowCol, null, rateDenominatorColRow);
				measure.setHighLowLLR(hlIdx);
				measure.setMaxSize(maxSizePercentage);// maximum cluster size in percent of population
			}
			// This is a static field, so it applies to every tree partition in the process.
			TreePartitionNodeFTArtHutest.stoppingRule = 1;
			TreePartitionFTArtHutest tr = new TreePartitionFTArtHutest(cells,
					null, this.contiguity, reg, measure,
					this.controlpopulation, minpop, this.maxNumOfRegions, false, 0,
					true, output, true);

			regionalizationResult = tr.getResult();
			measureReduction = tr.getMeasureReduction();
			regFinished=true;
			
			return regionalizationResult;

	}
}
