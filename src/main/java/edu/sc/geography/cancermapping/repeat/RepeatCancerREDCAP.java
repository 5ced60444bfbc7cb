/*
 * Reads an area table (ID, population and count columns) and a contiguity file, then for each of
 * ten count columns builds per-area rates and their empirical Bayes smoothed versions, and runs a
 * tree-partition regionalization that is written to one CSV per run. setData loads the data and
 * drives the loops, setting the shared fields seletedCancer, soIdx, popID, popIdx, minpop and
 * regMethod. Each iteration must call weightsSet before startRegionalization, because weightsSet
 * fills the cancer and population arrays, the two cell arrays and cellRowIdx that the smoother,
 * the partition and the saver read. The overloaded startRegionalization picks which cell set
 * builds the tree and which drives the measure, runs TreePartitionFTArt and calls
 * saveRegionalizationResult.
 */
package edu.sc.geography.cancermapping.repeat;

import edu.psu.geovista.datamining.SOM.DataEntries;
import edu.psu.geovista.datamining.data.DataSetByInstances;
import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.data.HD.BasicInstance;
import edu.psu.geovista.datamining.data.InstanceData;
import edu.psu.geovista.datamining.data.ReadCSVFile;
import edu.sc.geography.datamining.regionization.ALKDynamicRegionalization;
import edu.sc.geography.datamining.regionization.CLKDynamicRegionalization;
import edu.sc.geography.datamining.regionization.MSTDynamicRegionalization;
import edu.sc.geography.datamining.regionization.MSTStaticRegionalization;
import edu.sc.geography.datamining.regionization.RegUtil;
import edu.sc.geography.datamining.regionization.Regionalization;
import edu.sc.geography.datamining.regionization.WARDRegionalization;
import edu.sc.geography.datamining.regionization.art.TreePartitionFTArt;
import edu.sc.geography.datamining.regionization.art.TreePartitionNodeFTArt;
import edu.sc.geography.datamining.regionization.mv.MeasureMV;
import edu.sc.geography.datamining.regionization.mv.MeasureMV_SSD;
import edu.sc.geography.datamining.util.SystemOutput;
import edu.sc.geography.datamining.util.SystemOutputNonstatic;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;


public class RepeatCancerREDCAP{
	private static final long serialVersionUID = 1L;
	/**
	 * Chosen from regMethods in setData; its toString becomes part of the output file name.
	 */
	private Regionalization regMethod; // Store the regionalization method
	/**
	 * Index 2, the CLKDynamicRegionalization instance, is the one setData uses.
	 */
	protected Regionalization[] regMethods = { new WARDRegionalization(), new ALKDynamicRegionalization(),
			new CLKDynamicRegionalization(), new MSTDynamicRegionalization(), new MSTStaticRegionalization() };
	
	/**
	 * One table per input row, filled by RegUtil.readCCMatrix; contiguityItem turns each key into
	 * a neighbour row index with Integer.parseInt.
	 */
	protected Hashtable[] contiguity;
	protected int maxNumOfRegions;// Store the maximum number of regions
	
	protected BasicInstance[] dataused;
	protected BasicInstance[] datausedSmoothed;
	protected BasicInstance[] dataBuildT;
	protected BasicInstance[] dataParitionT;
	/**
	 * Minimum region population handed to the partition; when it is 0, startRegionalization sets
	 * every control population to 1, so the limit counts cells instead.
	 */
	protected float minpop;
	protected SystemOutputNonstatic output = new SystemOutputNonstatic();
	
	/**
	 * One row per cell; column j holds the cell's region label at level j+1.
	 */
	protected int[][] regionalizationResult;
	protected MeasureMV measure;
	protected double[] controlpopulation;
	protected double[] measureReduction;
	
	private int popIdx;
	/**
	 * Maps each kept cell position to its input row, because weightsSet drops rows whose rate is
	 * NaN and later cells shift down.
	 */
	private int[] cellRowIdx;
	public Integer[] selectedLevels;
	
	protected String[] shapeIDs;
	private String filename;
	HashMap<String, Integer> shapeIDtoIndex;
	public DataSetByInstances datainstances;
	public String[] origAttNames;
	public String[] attnames;
	public float[][] values;
	public float[][] originalvals;
	public float[][] smoothedValues;
	public float[][] smoothedOriginalvals;
	public boolean[] ratetype;
	public float[] rateDenominator;
	protected double[] cancer;
	protected double[] population;
	public BasicInstance[] SmoothedDataCells;
	private int[] norVarIdx;
	public BasicInstance[] data_cells;
	public DataEntries dataentries;
	protected double[] localEBSRate;
	protected double[] globalEBSRate;
	/**
	 * Column index of the count variable in the dataset; setData uses columns 3 to 12.
	 */
	public int seletedCancer;
	/**
	 * One-based population column; weightsSet reads column popID-1, so popID 3 means column 2.
	 */
	public int popID;
	/**
	 * Selects which cell set builds the tree and which is partitioned, as decoded in
	 * startRegionalization(Regionalization) and in the file name prefix.
	 */
	public int soIdx;
	
	/**
	 * These defaults are overwritten in setData, which sets minpop to 10000 and maxNumOfRegions to
	 * 200 before each run.
	 */
	public RepeatCancerREDCAP() {
		measure = new MeasureMV_SSD();
		
		minpop = 0.0f;
		maxNumOfRegions = 10;
	}
	
	/**
	 * Writes one row per cell with its ID, its unnormalized smoothed rate and one region label
	 * column per selected level; for soIdx 1, minpop 10000 and seletedCancer 5 the file is named
	 * "SS_<method>_10000_cancer3.csv".
	 */
	protected void saveRegionalizationResult(int[][] results) {
			
		String suffix="_result";
		String soMethod="";
		if(soIdx==0)
			soMethod="SO";
		else if(soIdx==1)
			soMethod="SS";
		else if(soIdx==2)
			soMethod="OO";
		
		// Column 3, the first count column, becomes cancer1 in the name.
		int cancerID=seletedCancer-2;	
		int st_minpop = (int)minpop;
		suffix = soMethod+"_"+regMethod.toString() + "_" + Integer.toString(st_minpop) + "_cancer"+cancerID+".csv";
		File file = new File("C:/_DATA/CancerData/test/Mar21/15/"+suffix);
		// Column names of the csv file		
		String[] colnames = new String[selectedLevels.length + 2];
		String[] rownames = new String[results.length];
		colnames[0] = "ObjectID";
		colnames[1] = "SmoothedRate";
		for (int i = 2; i < colnames.length; i++) {
			colnames[i] = "regions" + selectedLevels[i - 2];
		}
		for (int i = 0; i < rownames.length; i++) {
			// Going through cellRowIdx keeps each label on its own input row ID even after NaN
			// rows were dropped.
			rownames[i] = "" + this.shapeIDs[cellRowIdx[i]];
		}
		
		double[][] selectedResults = new double[results.length][this.selectedLevels.length + 1];
		for (int i = 0; i < results.length; i++) {
			// Column 1 holds the unnormalized local smoothed rate of each unit. Row i is labelled
			// with the ID of the input row that cell i came from.
			selectedResults[i][0] = this.datausedSmoothed[i].getOriginalElementValue(0);			
		}
		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < this.selectedLevels.length; j++) {
				// selectedLevels is one-based, so level 1 reads results column 0.
				selectedResults[i][j+1] = results[i][this.selectedLevels[j] - 1];
			}
		}
				
		String filename = file.getAbsolutePath();
		// The name built above already ends in ".csv", so stripping and re-adding the extension
		// leaves it unchanged.
		int idx = filename.lastIndexOf('.');
		if (idx == -1)
			filename += ".csv";
		else {
			filename = filename.substring(0, idx);
			filename += ".csv";
		}
		
		ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);
		
	}
	public static void main(String[] args) {
		RepeatCancerREDCAP reg = new RepeatCancerREDCAP();
		reg.setData();
	}

	
	/**
	 * Loads the CSV and builds an ID-to-row map, reads contiguity keyed by those rows, then runs
	 * every smoothing option for each of ten count columns with fixed method, minpop and region
	 * count.
	 */
	protected void setData() {		
		ReadCSVFile csv = null;
				
		filename = "C:/_DATA/CancerData/test/Mar21/cancer1000_15.csv";
		String contiguityFilePath="C:/_DATA/CancerData/test/Jan15/TP1000_1m_1000cancer.shp.ctg";
		try {
			filename = filename.substring(0, filename.lastIndexOf("."))+".csv";
			csv = new ReadCSVFile(filename,true);
			SystemOutput.println(csv.rowCount+" rows and "+ csv.colCount+" columns");
			// Inputs with more than 50000 rows end the run without output.
			if(csv.rowCount>50000){
				return;
			}
			shapeIDtoIndex = new HashMap<String, Integer>();
			shapeIDs = new String[csv.rowCount];
			for (int i = 0; i < csv.rowCount; i++) {
				// A duplicate area ID stops the whole run, since contiguity lookups through
				// shapeIDtoIndex need unique IDs.
				if (shapeIDtoIndex.containsKey(csv.values[i][0])) {
					return;
				} else {
					shapeIDtoIndex.put(csv.values[i][0], new Integer(i));
					shapeIDs[i] = csv.values[i][0];
			}
		}

			datainstances = csv.getDataSetByInstances();
			// The raw string table is no longer needed once the instance data set exists.
			csv.values = null;
			csv = null;
		
		} catch (Exception e1) {
			
			return;
		}
		
		// Sized by instance count so each row index has its own neighbour table.
		contiguity = new Hashtable[datainstances.getInstSize()];
		try {
			RegUtil.readCCMatrix(contiguity, contiguityFilePath,shapeIDtoIndex);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;	
		}
		int j;
		// Runs only once, with j equal to 2; j is not used in the body.
		for(j=2;j<3; j++ ){
		minpop =10000;
		
		regMethod =  regMethods[2];  // methods for region partition (From different tree partition algorithms)
		maxNumOfRegions = 200;
			
			for(int k=0;k<3;k++){ // methods for smoothing data
				soIdx = k; // 0 - Smoothed/Original; 1 - Smoothed/Smoothed; 2 - Original/Original
				popIdx = 3; // population column
				popID=3;
			for(int l=0;l<10;l++){		
			seletedCancer=l+3; // cancer column selection
			weightsSet(); // setsup the original and smoothed data
			// weightsSet leaves data_cells null when a rate column is constant or smoothing
			// failed, so that column is skipped.
			if (data_cells == null) continue;
				dataused = data_cells; // original data cells
				datausedSmoothed = SmoothedDataCells; // selects smoothed data section to provide
				startRegionalization(); // starts up regionalization process
				}			
			}
			
		}
	}
	
	/**
	 * Reads the cancer and population arrays that weightsSet has just filled; global_EBS may
	 * change zero populations in that same array before local_EBS sees it.
	 */
	public void EmpiricalBayesSmoother() {
		globalEBSRate = global_EBS(cancer, population);
		localEBSRate = local_EBS(cancer, population, contiguity);
	}

	/**
	 * Shrinks each area's rate toward the overall rate u = total count / total population; sigma
	 * is the population-weighted variance of rates minus u over the mean population, and weight =
	 * sigma / (sigma + u / pop). Example: u 0.01, pop 1000, sigma 0.0001 gives weight 0.909, so a
	 * raw rate 0.02 becomes 0.0191.
	 */
	private double[] global_EBS(double[] numerator, double[] denominator) {
		double sumPop = 0;
		double sumCancer = 0;
		
		double[] globalEBSR = new double[denominator.length];

		for (int i = 0; i < denominator.length; i++) {
			sumPop += denominator[i];
			sumCancer += numerator[i];
			if(denominator[i]==0 && numerator[i]==0)			
				denominator[i] = 0.00001;
			else if(denominator[i]==0 && numerator[i]!=0){
				
				System.out.print("ID:"+i+"has a zero population but a non-zero cancer"+numerator[i]);
				
				// A null here makes globalEBSRate null; local_EBS stops on the same row and
				// returns null too.
				return null; //stop the computation and return null
			}
				
		}
		double avePop = sumPop / (double) denominator.length;
		double u = sumCancer / sumPop;
			
	
	
		double sigma = 0;
		for (int i = 0; i < denominator.length; i++) {
			sigma += (denominator[i]) * ((numerator[i]/ denominator[i]) - u)
					* ((numerator[i]/ denominator[i]) - u);
		}
		sigma = sigma / (sumPop) - u / avePop;

		for (int i = 0; i < denominator.length; i++) {

			double temp = 0;
			// A non-positive variance means no spread beyond chance, so every area gets the
			// overall rate u.
			if (sigma > 0) {
				double weight = 0;
				weight = sigma / (sigma + (u / denominator[i]));
				temp = weight * numerator[i] / denominator[i] + (1 - weight) * u;
		
			} else {

				temp = u;

			}
			globalEBSR[i] = temp;
		}
		return globalEBSR;
	}

	// Returns the given ID followed by the IDs of its contiguous neighbours.
	public int[] contiguityItem(int ID, Hashtable[] contiguityH) {

		// The array holds the area itself first, then its neighbours in the table's enumeration
		// order.
		int[] contiguityItem = new int[contiguityH[ID].size() + 1]; // Find all
																	// the keySet
																	// of the
																	// contiguityH
		contiguityItem[0] = ID;
		int i = 1; 
		for (Enumeration e = contiguityH[ID].keys(); e
				.hasMoreElements();) {
			contiguityItem[i] = Integer.parseInt(e
					.nextElement().toString().trim());
			i++;
		}
		return contiguityItem;
	}

	/**
	 * Same shrinkage as global_EBS, but mu and sigma are computed over a window made of the area
	 * and its neighbours; the first pass needs all window means before the second pass can measure
	 * spread around them.
	 */
	private double[] local_EBS(double[] numerator, double[] denominator,
			Hashtable[] contiguityH) {

		int length = denominator.length;
		double[] localEBSR = new double[length];
		double[] sigma = new double[length];
		Arrays.fill(sigma, 1);
		double[] mu = new double[length];
		Arrays.fill(mu, 1);
		double[] congSumPop = new double[length];
		Arrays.fill(congSumPop, 1);
		int i;
		for (i = 0; i < denominator.length; i++) {

			if(denominator[i]==0 && numerator[i]==0)			
				denominator[i] = 0.00001;
			else if(denominator[i]==0 && numerator[i]!=0){
				
				System.out.print("ID:"+i+"has a zero population but a non-zero cancer"+numerator[i]);
				
				return null; //stop the computation and return null
			}
			int[] conItem = contiguityItem(i, contiguityH);

			double tempCancer = 0;
			double tempPop = 0;
			int tempID = 0;
			for (int j = 0; j < conItem.length; j++) {
				tempID = conItem[j];
				tempCancer += numerator[tempID];
				tempPop += denominator[tempID];
			}
			// Window mean is the pooled rate: window counts over window population, not an average
			// of rates.
			mu[i] = tempCancer / tempPop;
			congSumPop[i] = tempPop;
		}


		
		
		for (i = 0; i < denominator.length; i++) {

			int[] conItem = contiguityItem(i, contiguityH);

			double tempSigma = 0;
			double val=0;
			int tempID = 0;
			int j;
			for (j = 0; j < conItem.length; j++) {
				tempID = conItem[j];
				val = ((numerator[tempID] / denominator[tempID]) - mu[i]);
				if(Double.isNaN(val))
					System.out.print(j);
				
				tempSigma += denominator[tempID] * val* val;
			}
			
			// Subtracts mu divided by the mean window population; a three-area window with 3000
			// people and mu 0.01 loses 0.00001.
			tempSigma = tempSigma / congSumPop[i] - (mu[i]*conItem.length)
					/ congSumPop[i];
			sigma[i] = tempSigma;		

		}

		for (int k = 0; k < denominator.length; k++) {

			double temp = 0;
			// A negative variance falls back to the window mean; a zero variance gives weight 0
			// and the same result.
			if (sigma[k]<0) {

				temp = mu[k];
		
			} else {
				double tempWeight = 0;
				tempWeight = sigma[k]
						/ (sigma[k] + (mu[k] / denominator[k]));
				temp = tempWeight * numerator[k] / denominator[k]
						+ (1 - tempWeight)
						* mu[k];

			}

			localEBSR[k] = temp;
		}

		return localEBSR;
	}
	

	/**
	 * Builds two identical dimensions from the selected count column divided by population,
	 * normalizes them, smooths the rates, and fills data_cells and SmoothedDataCells in step so
	 * index i of both refers to the same row.
	 */
	public void weightsSet(){
		String msg;
		int n = datainstances.getInstSize();
		
		int sdlen = 2;		
		int actuald = -1;
		InstanceData[] instances = datainstances.getInstances();
		int[] sd = new int[2];
		sd[0] = seletedCancer;
		sd[1] = seletedCancer;
		origAttNames = new String[sd.length];
		attnames = new String[sd.length];		
		String[] names = datainstances.getAttNames();
		for (int i = 0; i < sdlen; i++) {
			actuald = sd[i];
			origAttNames[i] = names[actuald];
		}
		values = new float[n][sdlen];
		originalvals = new float[n][sdlen];
		smoothedValues = new float[n][sdlen];
		smoothedOriginalvals = new float[n][sdlen];
		cancer = new double[n];
		population = new double[n];
		double[][] tempvalues = new double[sdlen][];
		double[][] tempOrigValues = new double[sdlen][];
		double[] tempStdDev = new double[sdlen];
		int[] normVariable = new int[sdlen];
		norVarIdx = new int[datainstances.getDimSize()];
		for (int d = 0; d < sdlen; d++) {
			attnames[d] = origAttNames[d];
			// popID is 3 in every call from setData, so the rate branch is always taken there.
			normVariable[d] = popID - 1;
			norVarIdx[sd[d]] = popID;
			if (normVariable[d] != -1) {
				attnames[d] += "/"
						+ datainstances.getAttNames()[normVariable[d]];
				System.out.println(attnames[d]);
				tempvalues[d] = new double[n];
				for (int ins = 0; ins < n; ins++) {
					double v1 = instances[ins].getOriginalElementValue(sd[d]);
					double v2 = instances[ins].getOriginalElementValue(normVariable[d]);
					cancer[ins] = v1;
					population[ins] = v2;
					double rate;
					if (Double.isNaN(v1) || Double.isNaN(v2)) {
						rate = Float.NaN;
					} else {
						// A zero population gives rate 0 rather than infinity, while a missing
						// value stays NaN so the row is dropped below.
						if (Double.compare(v2, 0) == 0) {
							rate = 0;
						} else {
							rate = v1 / v2;
						}
					}
					tempvalues[d][ins] = rate;
				}
				tempOrigValues[d] = new double[n];
				System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
				// The unnormalized copy was taken just before, because tempvalues is used
				// afterwards as the normalized column.
				double[] normalizingStdDev = datainstances.normalizingData(tempvalues[d]);
				//if one of the normalized columns has a constant value (e.g. 0),
				//std. dev. will be zero. We should not allow this. A column cannot
				//have all zero (constant) values. Giving out an error message and
				//return.
				if (normalizingStdDev == null) { 
					msg = "One of more set of normalized values should not be all equal. \nPlease reselect normalizing variables or reselect variables to normalize.";
					System.out.println(msg);
					data_cells = null;
					return;
				}
				tempStdDev[d] = normalizingStdDev[1];
			}
		}
		
		data_cells = new BasicInstance[n];
		SmoothedDataCells = new BasicInstance[n];
		cellRowIdx = new int[n];
			

		EmpiricalBayesSmoother();
		// If any area has cases but zero population, local_EBS returns null and this cancer
		// column is skipped like an all-equal one. The copy keeps the raw smoothed rates before
		// localEBSRate is normalized.
		if (localEBSRate == null) {
			data_cells = null;
			return;
		}
		double[] originalLocalEBSRate = new double[localEBSRate.length];
		System.arraycopy(localEBSRate, 0, originalLocalEBSRate, 0, localEBSRate.length);
		datainstances.normalizingData(localEBSRate);
		
		// Need an index to count data cells and exclude cells where one of the
		// values is null
		int count = 0;
		boolean nullvalue = false;

		ratetype = new boolean[sdlen];
		rateDenominator = new float[sdlen];
		boolean[] smoothedratetype = new boolean[sdlen];
		float[] smoothedRateDenominator = new float[sdlen];
		// count advances only for kept rows, so kept cells are packed at the front and cellRowIdx
		// records where each came from.
		for (int ins = 0; ins < n; ins++) {
			// for each instances
			nullvalue = false;
			for (int dim = 0; dim < sdlen; dim++) {
				// for each dimension used
				double v;
				double originalv;
				if (normVariable[dim] != -1) {
					ratetype[dim] = true;
					// Smoothed cells are marked non-rate, so when they are the partitioned set no
					// denominator is passed to the measure.
					smoothedratetype[dim] = false;
					v = tempvalues[dim][ins];
					originalv = tempOrigValues[dim][ins];			
					rateDenominator[dim] = (float) instances[ins]
							.getOriginalElementValue(normVariable[dim]);					
				} else {
					ratetype[dim] = false;
					smoothedratetype[dim] = false;
					actuald = sd[dim];
					v = instances[ins].getElement(actuald);
					originalv = instances[ins]
							.getOriginalElementValue(actuald);					
				}
				if (Double.isNaN(originalv)) {
					nullvalue = true;
					break;
				}				
				values[count][dim] = (float) v;  // normalized data
				originalvals[count][dim] = (float) originalv;				
		// Both dimensions get the same smoothed value, matching the two identical rate dimensions.
		smoothedValues[count][dim] = (float) localEBSRate[ins];
		smoothedOriginalvals[count][dim] = (float) originalLocalEBSRate[ins];
			}
			if (!nullvalue) {
				data_cells[count] = new BasicInstance(n - 1, instances[ins]
						.getId(), values[count], originalvals[count], ratetype,
						rateDenominator);
				SmoothedDataCells[count] = new BasicInstance(n-1, instances[ins].getId(), smoothedValues[count], smoothedOriginalvals[count],  smoothedratetype, smoothedRateDenominator);
				cellRowIdx[count] = ins;
				count++;
			}
		}

		// Only values and the two cell arrays are trimmed; originalvals and the smoothed arrays
		// keep n rows with unused tails.
		if (count < n) {
			// need to reduce the size of the arrays since some rows are null
			float[][] temp2 = new float[count][sdlen];
			System.arraycopy(values, 0, temp2, 0, count);
			values = temp2;
			BasicInstance[] cells = new BasicInstance[count];
			System.arraycopy(data_cells, 0, cells, 0, count);						
			data_cells = cells;
			BasicInstance[] smoothedCells = new BasicInstance[count];
			System.arraycopy(SmoothedDataCells, 0, smoothedCells, 0, count);
			SmoothedDataCells = smoothedCells;
		}

		// Built from the normalized rate values.
		dataentries = new DataEntries();
		dataentries.setVectors(values);	
		
	}
	
	
	
	protected void startRegionalization() {		
	
		int n = datainstances.getInstSize();
		controlpopulation = new double[dataused.length];
		String timeWarning = " several seconds ";
				
		if (n > 2000 && n < 3600) {
			timeWarning = " up to 1 minute ";
		} else if (n < 10000) {
			timeWarning = " 1~3 minutes ";
		} else if (n < 20000) {
			timeWarning = " about 9 minutes ";
		} else if (n > 20000) {
			timeWarning = " 10 minutes or more ";
		}

		// With popIdx 3 the population is read from column 2, the same column weightsSet divides
		// by.
		if (this.popIdx > 0) {
			for (int i = 0; i < controlpopulation.length; i++) {
				// If minpop =0 ,then treat every population value as 1 so that
				// the result will be the size of the cells.
				if (minpop == 0f) {
					controlpopulation[i] = 1;
				} else {
					// The population comes from the input row that dataused[i] came from.
					// controlpopulation stays all zero when popIdx is 0 or less.
					controlpopulation[i] = datainstances.getInstance(cellRowIdx[i]).getOriginalElementValue(this.popIdx-1);
				}
			}
		}
		
		
		this.startRegionalization(regMethod);
	}

	/**
	 * soIdx 0 builds the tree on smoothed cells but measures with original rates, 1 uses smoothed
	 * cells for both, and 2 uses original cells for both; any other value returns without running.
	 */
	protected void startRegionalization(Regionalization reg) {
		
	
		
		try {
			if(this.soIdx==0)
			{
				dataBuildT = datausedSmoothed; //the dataBuildT is  the dataCells to be build on 
				dataParitionT= dataused;	//dataused are the modified data cells under the selected cancer and population
			}																	
			else if(this.soIdx==1)
			{
				dataBuildT = datausedSmoothed;
				dataParitionT = datausedSmoothed;
			}																		
			else if(this.soIdx==2)
			{
				dataBuildT = dataused;
				dataParitionT = dataused;
			}
			else{
				return;
			}
		} catch (Exception e) {			
			return;
		}

		System.out.println("region pop > " + this.minpop
				+ "\n\tpop of the first 5 features:");
		for (int i = 0; i < 5; i++) {
			System.out.println("\t" + this.controlpopulation[i]);
		}
		
		// Each cell holds one build instance, while the measure sees values from the partition
		// set; the dimension count comes from the first partition cell.
		BasicCell[] cells = new BasicCell[this.dataParitionT.length];
		int[] dims = new int[this.dataParitionT[0].getNumOfDimensions()];
		boolean[] rateData = new boolean[dims.length];
		for (int i = 0; i < dims.length; i++) {
			dims[i] = i;
			if (this.dataParitionT[0].isRate(i)) {
				rateData[i] = true;
			} else {
				rateData[i] = false;
			}
		}
		double[][] dataRowCol = new double[cells.length][dims.length];
		double[][] rateDenominatorColRow = new double[dims.length][];

		// Setup the data instances into cells for partitioning
		for (int i = 0; i < this.dataParitionT.length; i++) {
			cells[i] = new BasicCell(i, dims, null, true);
			for (int k = 0; k < dims.length; k++) {
				dataRowCol[i][k] = this.dataParitionT[i].getElement(k);
			}
			cells[i].addInstance(this.dataBuildT[i], false);
		}

		for (int d = 0; d < dims.length; d++) {
			//create a double array for the number of the cell for rate denominator
			if (rateData[d]) {
				rateDenominatorColRow[d] = new double[this.dataParitionT.length];
				for (int i = 0; i < this.dataParitionT.length; i++) {
					// Only rate dimensions get a denominator row; the others stay null.
					rateDenominatorColRow[d][i] = this.dataParitionT[i].getWeight(d);
				}
			}
		}
		this.measure.setData(dataRowCol, null, rateDenominatorColRow);

		// stoppingRule is static, so this setting applies to every partition built afterwards.
		TreePartitionNodeFTArt.stoppingRule = 1;
		TreePartitionFTArt tr = new TreePartitionFTArt(cells, null,
				 this.contiguity, reg,
				 this.measure, this.controlpopulation,
				 this.minpop, this.maxNumOfRegions, false, 0, true,
				 this.output);
		this.regionalizationResult = tr.getResult();
		this.measureReduction = tr.getMeasureReduction();

		// Saves every level the partition produced, numbered from 1, so saveRegionalizationResult
		// writes all columns of the result.
		this.selectedLevels = new Integer[this.regionalizationResult[0].length];
		for (int i = 0; i < this.regionalizationResult[0].length; i++) {
			this.selectedLevels[i] = i + 1;
		}
	
		this.saveRegionalizationResult(this.regionalizationResult);
		output.println("Regionalization algorithm finished.\n"
				+ "Aggregating unit shapes into region shapes...");
		
		output.println("Done!");
	}	

	

}
