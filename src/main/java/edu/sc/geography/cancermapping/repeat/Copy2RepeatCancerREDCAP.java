/*
 * Runs a batch of regionalizations on area-level cancer data. setData reads one CSV of areas and a
 * contiguity file, then for each of up to 1000 cancer columns and two minimum-population floors it
 * calls weightsSet and then startRegionalization. weightsSet divides the chosen cancer column by
 * the population column to get raw rates, smooths them with a local empirical Bayes estimator over
 * each area and its neighbours, and stores both sets as BasicInstance arrays whose row i maps back
 * to instance usedRowIndex[i]. startRegionalization chooses which array builds the tree and which
 * supplies the values, runs TreePartitionFTArt, and saveRegionalizationResult writes one CSV per
 * run. All runs share instance fields, so weightsSet must come before startRegionalization, and a
 * run whose data_cells is null is skipped.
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


public class Copy2RepeatCancerREDCAP{

	private static final long serialVersionUID = 1L;
	private Regionalization regMethod;
	/**
	 * Candidate algorithms for the tree partitioner; setData only ever assigns index 0, the Ward
	 * method, to regMethod.
	 */
	protected Regionalization[] regMethods = new Regionalization[] {
			new WARDRegionalization(), new ALKDynamicRegionalization(),

			new CLKDynamicRegionalization(),
			new MSTDynamicRegionalization(),
			new MSTStaticRegionalization()

	};
	
	/**
	 * One table per instance row; contiguityItem reads each table's keys as the row indices of
	 * that unit's neighbours, and RegUtil.readCCMatrix fills them through shapeIDtoIndex.
	 */
	protected Hashtable[] contiguity;
	/**
	 * One-based index of the population column; startRegionalization reads column popIdx - 1, and
	 * a value of zero or less leaves controlpopulation unfilled.
	 */
	private int popIdx;
	protected int maxNumOfRegions = 10;
	protected BasicInstance[] dataBuildT;
	protected BasicInstance[] dataParitionT;
	/**
	 * Minimum region population passed to TreePartitionFTArt; zero makes every unit count 1 in
	 * controlpopulation, and the value also appears in the output file name.
	 */
	protected float minpop = 0;
	protected SystemOutputNonstatic output = new SystemOutputNonstatic();
	protected int[][] regionalizationResult;
	protected MeasureMV measure = new MeasureMV_SSD();
	protected double[] measureReduction;
	public Integer[] selectedLevels;
	protected String[] shapeIDs;
	private String filename;
	
	protected void saveRegionalizationResult(int[][] results) {
		String suffix = "_result";
		
		String soMethod = "";
		if (soIdx == 0) soMethod = "SO";
		else if (soIdx == 1) soMethod = "SS";
		else if (soIdx == 2) soMethod = "OO";
		
		// The file label is one less than the selected column, so with soIdx 2, minpop 8000 and
		// column 2 the name becomes OO_<method>_8000_cancer1.csv.
		int cancerID = seletedCancer - 1;
		int st_minpop=(int) minpop;
		
		suffix = soMethod +"_" + regMethod.toString() + "_" + Integer.toString(st_minpop) + "_cancer"+ cancerID + ".csv";
		File file = new File(
				"C:/_DATA/CancerData/test/Mar21/15/"+suffix);
			
		// ObjectID goes with rownames, so the header is one entry longer than each row of
		// selectedResults.
		String[] colnames = new String[selectedLevels.length + 2];
		String[] rownames = new String[results.length];
		
		colnames[0] = "ObjectID";
		colnames[1] = "SmoothedRate";
		for (int i = 2; i < colnames.length; i++) {
			colnames[i] = "regions" + selectedLevels[i - 2];
		}
		for (int i = 0; i < rownames.length; i++) {
			// Result row i is kept row i, so usedRowIndex maps it back to its CSV row and shape
			// ID; rows dropped for NaN rates never appear.
			rownames[i] = "" + shapeIDs[usedRowIndex[i]];
		}

		double[][] selectedResults = new double[results.length][selectedLevels.length + 1];
		
		
		for (int i = 0; i < results.length; i++) {
			// Reads the value passed as the original array of the smoothed cell, which weightsSet
			// filled from the unnormalized local empirical Bayes rate.
			selectedResults[i][0] = datausedSmoothed[i].getOriginalElementValue(0);
		}

		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < selectedLevels.length; j++) {
				// Level L is column L - 1 of results; since selectedLevels holds 1, 2, ..., every
				// column is copied in order, shifted right by one past the rate.
				selectedResults[i][j+1] = results[i][selectedLevels[j] - 1];
			}
		}

		String filename = file.getAbsolutePath();
		// Replaces whatever follows the last dot with .csv, or appends .csv when there is no dot.
		int idx = filename.lastIndexOf('.');
		if (idx == -1)
			filename += ".csv";
		else
			filename = filename.substring(0, idx) + ".csv";
		
		ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);

	}
    
	 public static void main(String args[]) {
		 
		 Copy2RepeatCancerREDCAP reg=new  Copy2RepeatCancerREDCAP();
		 reg.setData();
	 }
	protected BasicInstance[] datausedSmoothed;
	protected BasicInstance[] dataused;
	/**
	 * Loads the data and contiguity once, then drives every run; a read failure, more than 50000
	 * rows or a repeated shape ID returns before anything runs.
	 */
	protected void setData() {//csv, ctg
		
		ReadCSVFile csv = null;
		filename = "C:/_DATA/CancerData/test/Mar21/cancer1000_1.5.csv";
		
		String ctgfn ="C:/_DATA/CancerData/test/Jan15/TP1000_1m_1000cancer.shp.ctg";
		try {
			int idx = filename.lastIndexOf(".");
			// Swaps the extension for .csv, so the CSV with the same base name is opened whatever
			// extension the path had.
			filename = filename.substring(0, idx) + ".csv";
			csv = new ReadCSVFile(filename, true);

			SystemOutput.println(csv.rowCount + " rows and " + csv.colCount + " columns");
			if (csv.rowCount > 50000)
				return;
			
			// Check if shape ID numbers are duplicate
			shapeIDtoIndex = new HashMap<String, Integer>();
			shapeIDs = new String[csv.rowCount];
			for (int i = 0; i < csv.rowCount; i++) {
				// The first column is taken as the shape ID; readCCMatrix turns contiguity IDs
				// into rows through this map, so a repeated ID would make that mapping ambiguous
				// and ends setData.
				if (shapeIDtoIndex.containsKey(csv.values[i][0]))
					return ;
				shapeIDtoIndex.put(csv.values[i][0], i);
				shapeIDs[i] = csv.values[i][0];
			}

			datainstances = csv.getDataSetByInstances();

			// Drops the parsed string table once the instance data set has been built from it.
			csv.values = null;
			csv = null;
		} catch (Exception e1) {
			return;
		}

		// One entry per instance, indexed by the row numbers stored in shapeIDtoIndex.
		contiguity = new Hashtable[datainstances.getInstSize()];
			String ctgFilePath =ctgfn;
			
			try {
				RegUtil.readCCMatrix(contiguity, ctgFilePath, shapeIDtoIndex);
				
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		
			// Only j = 2 runs, so every output uses soIdx 2, which builds and partitions on the
			// raw rates.
			for(int j=2;j<3;j++) {
				soIdx = j;//SO, SS, OO
				regMethod = regMethods[0];//WARD
				maxNumOfRegions = 200;
				
				// k = 0 and k = 1 give population floors of 8000 and 10000, and each floor repeats
				// every cancer column.
				for (int k = 0; k < 2; k++) {
					if (k == 0) {
						minpop = 8000;
					}
					else if (k==1) minpop =10000;
					if (k==2) minpop =12000;
					popIdx = 2;
					// Column 1 (popID - 1 and popIdx - 1) serves both as the rate denominator and
					// as the region population.
					popID = 2;
					for ( int p = 0;p < 1000; p++) {
						// Selects attribute columns 2 through 1001 in turn, giving up to 2000 runs
						// across the two floors.
						seletedCancer = p+2;
						
						weightsSet();
						// weightsSet leaves data_cells null when the rates are all equal or
						// smoothing fails, and that column is skipped.
						if (data_cells == null)
							continue;
						dataused = data_cells;
						datausedSmoothed = SmoothedDataCells;
						startRegionalization();
					}
				}
			}
		
	}
    protected double[] cancer;
    protected double[] population; 
    public BasicInstance[] SmoothedDataCells;
	private int[] norVarIdx;
	public float[][] originalvals;
	public float[][] values;
	public float[][] smoothedValues;
	public float[][] smoothedOriginalvals;
	public BasicInstance[] data_cells;
	public DataEntries dataentries;
    protected double[] localEBSRate, globalEBSRate;
    public boolean[] ratetype ;
    public float[] rateDenominator ;
    public String[] origAttNames, attnames;
	public int seletedCancer, popID;
	public DataSetByInstances datainstances;
	/**
	 * Uses cancer and population as filled by weightsSet; both helpers overwrite a zero population
	 * with zero cases by 0.00001 inside population itself and return null when a zero population
	 * has cases.
	 */
	public void EmpiricalBayesSmoother() {
		globalEBSRate = global_EBS(cancer, population);
		localEBSRate = local_EBS(cancer, population, contiguity);
	}
	/**
	 * Shrinks each raw rate toward u = total cases / total population. sigma is the
	 * population-weighted variance of the rates minus u over mean population; when positive, area
	 * i gets weight sigma / (sigma + u / pop_i). Example: u = 0.01, sigma = 0.0001 and pop_i = 100
	 * give u / pop_i = 0.0001 and weight 0.5, so the result lies halfway between the raw rate and
	 * 0.01. A non-positive sigma returns u for every area.
	 */
	private double[] global_EBS(double[] numerator, double[] denominator) {

		double sumPop = 0;
		double sumCancer = 0;
		double[] globalEBSR = new double[denominator.length];
		for (int i = 0; i < denominator.length; i++) {
			sumPop += denominator[i];
			sumCancer += numerator[i];
			if (denominator[i] == 0 && numerator[i] == 0) {
				denominator[i] = 0.00001;
			} else if (denominator[i] == 0 && numerator[i] != 0) {
				System.out
						.print("ID:" + i + "has a zero population but a non-zero cancer"
								+ numerator[i]);
				return null;
			}

		}

		double avePop = sumPop / denominator.length;
		double u = sumCancer / sumPop;// mu
		double sigma = 0;
		double temp = 0;
		for (int i = 0; i < denominator.length; i++) {
			sigma += denominator[i]
					* (numerator[i] / denominator[i] - u)
					* (numerator[i] / denominator[i] - u);
		}
		sigma = sigma / sumPop - u / avePop;
		for (int i = 0; i < denominator.length; i++) {
			temp = 0;

			if (sigma > 0) {
				double weight = 0;// w(r)
				weight = sigma / (sigma + u / denominator[i]);
				temp = weight * numerator[i] / denominator[i] + (1 - weight) * u;
			} else {

				temp = u;
			}
			globalEBSR[i] = temp;
		}
		return globalEBSR;
	}
	/**
	 * Returns the unit itself at position 0 followed by its neighbours parsed from the table keys,
	 * so k neighbours give k + 1 entries in Hashtable enumeration order.
	 */
	public int[] contiguityItem(int ID, Hashtable[] contiguityH) {
		int[] contiguityItem = new int[contiguityH[ID].size() + 1];
		contiguityItem[0] = ID;
		int i = 1;
		Enumeration e = contiguityH[ID].keys();
		while (e.hasMoreElements()) {
			contiguityItem[i] = Integer.parseInt(e.nextElement().toString()
					.trim());
			i++;
		}
		return contiguityItem;
	}
	/**
	 * Same estimator as global_EBS, but the reference rate and variance come from each unit's
	 * neighbourhood, meaning the unit plus its contiguous units.
	 */
	private double[] local_EBS(double[] numerator, double[] denominator,
			Hashtable[] contiguityH) {

		double[] localEBSR = new double[denominator.length];
		double[] sigma = new double[denominator.length];
		Arrays.fill(sigma, 1);
		double[] mu = new double[denominator.length];
		Arrays.fill(mu, 1);
		double[] congSumPop = new double[denominator.length];
		Arrays.fill(congSumPop, 1);

		for (int i = 0; i < denominator.length; i++) {

			if (denominator[i] == 0 && numerator[i] == 0) {
				denominator[i] = 0.00001;
			} else if (denominator[i] == 0 && numerator[i] != 0) {
				System.out
						.print("ID:"
								+ i
								+ "has a zero population but a non-zero cancer"
								+ numerator[i]);
				return null;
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
			// mu[i] is the pooled neighbourhood rate: cases 3 and 1 over populations 1000 and 1000
			// give 0.002, not the mean of the two rates.
			mu[i] = tempCancer / tempPop;
			congSumPop[i] = tempPop;

		}
		// This pass measures deviations from the local mean mu of unit i, so the first loop must
		// have filled mu for every unit before it starts.
		for (int i = 0; i < denominator.length; i++) {

			int[] conItem = contiguityItem(i, contiguityH);
			double tempSigma = 0;
			int tempID = 0;
			for (int j = 0; j < conItem.length; j++) {
				tempID = conItem[j];
				double val = numerator[tempID] / denominator[tempID]
						- mu[i];
				if (Double.isNaN(val)) {
					System.out.print(j);
				}
				tempSigma += denominator[tempID] * val * val;
			}
			// mu[i] * count / congSumPop equals mu[i] divided by the mean neighbourhood
			// population, matching u / avePop in global_EBS.
			tempSigma = tempSigma / congSumPop[i] - mu[i] * conItem.length
					/ congSumPop[i];
			sigma[i] = tempSigma;

		}
		for (int i = 0; i < denominator.length; i++) {
			double temp = 0;
			// A negative local variance falls back to the neighbourhood rate; a sigma of exactly
			// zero takes the else branch but gives weight 0 and the same result.
			if (sigma[i] < 0) {
				temp = mu[i];
			} else {
				double tempWeight = 0;
				// The weight grows with local variance and with the unit's own population, so
				// small units lean toward mu[i].
				tempWeight = sigma[i] / (sigma[i] + mu[i] / denominator[i]);
				temp = tempWeight * numerator[i] / denominator[i] + (1
						- tempWeight)
						* mu[i];
			}
			localEBSR[i] = temp;
		}

		return localEBSR;
	}
	
	/**
	 * Builds raw-rate and smoothed-rate instances for column seletedCancer, with column popID - 1
	 * as the denominator. Both entries of sd name the same column, so each cell carries the same
	 * rate in two dimensions.
	 */
	public void weightsSet() {

		int n = datainstances.getInstSize();
		int sdlen = 2;
		int actuald = -1;
		InstanceData instances[] = datainstances.getInstances();
		int[] sd = new int[2];
		sd[0] = seletedCancer; //vals0, 1 are the new values we will use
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
		// Sized by all attributes; only the selected column receives popID.
		norVarIdx = new int[datainstances.getDimSize()];
		for (int d = 0; d < sdlen; d++) {
			attnames[d] = origAttNames[d];
			 normVariable[d] = popID - 1;// population
			norVarIdx[sd[d]] = popID;
			// Runs whenever popID is not 0; otherwise the dimension keeps raw column values in the
			// row loop below.
			if (normVariable[d] != -1) {
				attnames[d] = origAttNames[d] + "/"
						+ datainstances.getAttNames()[normVariable[d]];
				System.out.println(attnames[d]);
				tempvalues[d] = new double[n];
				for (int ins = 0; ins < n; ins++) {
					double v1 = instances[ins].getOriginalElementValue(sd[d]);
					// denominator element value
					double v2 = instances[ins].getOriginalElementValue(normVariable[d]);

					// Rewritten on each dimension pass with identical values, since both
					// dimensions read the same two columns.
					cancer[ins] = v1;
					population[ins] = v2;

					double rate;

					if (Double.isNaN(v1) || Double.isNaN(v2))
						rate = Double.NaN;
					else if (Double.compare(v2, 0f) == 0) {
						rate = 0.0d;
					} else {
						rate = v1 / v2;// population
					}
					tempvalues[d][ins] = rate;
				}
				tempOrigValues[d] = new double[n];
				// Keeps the rates as they were before the normalizingData call, to serve as the
				// original values of each cell.
				System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
				
				double[] normalizingStdDev = datainstances
						.normalizingData(tempvalues[d]);

				// When all rates are equal, normalizingData returns null. The method then clears
				// data_cells and returns before the smoothed rates are rebuilt.
				if (normalizingStdDev == null) {
					System.out.println("One of more set of normalized values should not be all equal. \n"
											+ "Please reselect normalizing variables or reselect variables to normalize.");
					data_cells = null;
					return;
				} else {
					tempStdDev[d] = normalizingStdDev[1];
				}
				
			}
		}
		

		// Allocated at full size; the row loop fills them from index 0 with kept rows only.
		data_cells = new BasicInstance[n];
		SmoothedDataCells = new BasicInstance[n];// for smoothed values
		usedRowIndex = new int[n];
		
		EmpiricalBayesSmoother();//setSmoothed
		// An area with cases but zero population leaves localEBSRate null, and this cancer column
		// is skipped like an all-equal one.
		if (localEBSRate == null) {
			data_cells = null;
			return;
		}
		// The local rates are copied before normalizingData, so smoothedOriginalvals and the
		// file's SmoothedRate column hold these values while smoothedValues take localEBSRate
		// after the call.
		double[] originalLocalEBSRate = new double[localEBSRate.length];
		System.arraycopy(localEBSRate, 0, originalLocalEBSRate, 0, localEBSRate.length);
		datainstances.normalizingData(localEBSRate);
		
		
		int count = 0;
		boolean nullvalue = false;

		ratetype = new boolean[sdlen];//current selections
		rateDenominator = new float[sdlen];
		
		boolean[] smoothedratetype = new boolean[sdlen];//for smoothed values
		float[] smoothedRateDenominator = new float[sdlen];//for smoothed values
		
		for (int ins = 0; ins < n; ins++) {// search rows to make sure there is
			// no null values

			nullvalue = false;
			for (int dim = 0; dim < sdlen; dim++) {
				actuald = -1;
				double v;
				double originalv = 0;
				
				if (normVariable[dim] != -1) {
					ratetype[dim] = true;
					// Smoothed cells are always marked non-rate with zero denominators, so
					// startRegionalization builds no rate denominators for them.
					smoothedratetype[dim] = false;
					v = tempvalues[dim][ins];// rate
					originalv = tempOrigValues[dim][ins];// rate
					rateDenominator[dim] = (float) instances[ins]
							.getOriginalElementValue(normVariable[dim]);
				} else {
					ratetype[dim] = false;
					smoothedratetype[dim] = false;
					
					actuald = sd[dim];
					v = instances[ins].getElement(actuald);
					originalv = instances[ins].getOriginalElementValue(actuald);
				}
			
				// A NaN raw rate drops the whole row from both the raw and the smoothed sets.
				if (Double.isNaN(originalv)) {
					nullvalue = true;
					break;
				}
				values[count][dim] = (float) v;
				originalvals[count][dim] = (float) originalv;
				smoothedValues[count][dim] = (float) localEBSRate[ins];
				smoothedOriginalvals[count][dim] = (float) originalLocalEBSRate[ins];
			}

			if (nullvalue == false) {
				
				data_cells[count] = new BasicInstance(n - 1, instances[ins]
						.getId(), values[count], originalvals[count],
						ratetype, rateDenominator);// with weight
				
				SmoothedDataCells[count] = new BasicInstance(n - 1, instances[ins]
						.getId(), smoothedValues[count], smoothedOriginalvals[count],
						smoothedratetype, smoothedRateDenominator);
				
				// Links compact row count back to instance ins, for population lookup and shape
				// IDs.
				usedRowIndex[count] = ins;
				count++;
			}
		}

		// values, data_cells and SmoothedDataCells are shrunk to the rows kept.
		if (count < n) {
			// there was null values for some instances, remove them from the
			// data cells

			float[][] temp = new float[count][sdlen];
			System.arraycopy(values, 0, temp, 0, count);
			values = temp;

			BasicInstance[] cells = new BasicInstance[count];
			System.arraycopy(data_cells, 0, cells, 0, count);
			data_cells = cells;
			BasicInstance[] smoothedCells = new BasicInstance[count];
			System.arraycopy(SmoothedDataCells, 0, smoothedCells, 0, count);
			SmoothedDataCells = smoothedCells;

		}

		dataentries = new DataEntries();
		dataentries.setVectors(values);
	}
	/**
	 * Fills the per-row population used as the constraint, then runs the regionalization with
	 * regMethod.
	 */
	protected void startRegionalization() {
		
		int n = datainstances.getInstSize();
		controlpopulation = new double[dataused.length];

		String timeWarning = " several seconds ";
		if (n > 2000 && n < 3600)
			timeWarning = " up to 1 minute ";
		else if (n < 10000)
			timeWarning = " 1~3 minutes ";
		else if (n < 20000)
			timeWarning = " about 9 minutes ";
		else if (n > 20000)
			timeWarning = " 10 minutes or more ";
		
		if (popIdx > 0) {
			for (int i = 0; i < controlpopulation.length; i++) {
				if (minpop == 0) {
					controlpopulation[i] = 1;
				} else
					controlpopulation[i] = datainstances.getInstance(usedRowIndex[i]).getOriginalElementValue(popIdx - 1);
			}
		}
		
		startRegionalization(regMethod);

	}
	protected double[] controlpopulation;
	protected int[] usedRowIndex;
	
	public int soIdx;
	/**
	 * soIdx 0 builds from smoothed cells and partitions on raw values, 1 uses smoothed cells for
	 * both, and 2 uses raw cells for both; any other value returns with no result.
	 */
	protected void startRegionalization(Regionalization reg) {
	
		try {
			if (soIdx == 0){
				dataBuildT = datausedSmoothed;
				dataParitionT = dataused;
			}
			else if (soIdx == 1){
				dataBuildT = datausedSmoothed;
				dataParitionT = datausedSmoothed;
			}
			else if (soIdx == 2){
				dataBuildT = dataused;
				dataParitionT = dataused;
			}
			else return;
				

		} catch (Exception e1) {
			return ;
		}

		System.out.println("region pop > " + minpop + "\n\tpop of the first 5 features:");
		for (int i = 0; i < 5; i++) {
			System.out.println("\t" + controlpopulation[i]);
		}
		
		// One cell per partition row, each holding the build instance of the same index, so both
		// arrays need equal length and row order, which weightsSet gives them.
		BasicCell[] cells = new BasicCell[dataParitionT.length];
		int[] dims = new int[dataParitionT[0].getNumOfDimensions()];
		boolean[] rateData = new boolean[dims.length];
		for (int i = 0; i < dims.length; i++) {
			dims[i] = i;
			if (dataParitionT[0].isRate(i)) {
				rateData[i] = true;
			} else
				rateData[i] = false;
		}
		double[][] dataRowCol = new double[cells.length][dims.length];
		double[][] rateDenominatorColRow = new double[dims.length][];
		
		
		for (int i = 0; i < dataParitionT.length; i++) {

			
			cells[i] = new BasicCell(i, dims, null, true);
			for (int k = 0; k < dims.length; k++) {
				
				dataRowCol[i][k] = dataParitionT[i].getElement(k);
			}
			cells[i].addInstance(dataBuildT[i], false);
		}
		for (int d = 0; d < dims.length; d++) {
			// Only rate dimensions get a denominator row, taken from getWeight of each partition
			// row; the raw cells from weightsSet are rates, the smoothed ones are not.
			if (rateData[d]) {
				rateDenominatorColRow[d] = new double[dataParitionT.length];
				for (int i = 0; i < dataParitionT.length; i++)
					rateDenominatorColRow[d][i] = dataParitionT[i]
							.getWeight(d);
			}
		}
		measure.setData(dataRowCol, null, rateDenominatorColRow);

		// Static field, so this setting applies to every tree built after it, not just this one.
		TreePartitionNodeFTArt.stoppingRule = 1;
		
		
		// Builds the tree over the cells and contiguity with regMethod, measure,
		// controlpopulation, minpop and maxNumOfRegions (200 in setData); its result and measure
		// reduction are read right after.
		TreePartitionFTArt tr = new TreePartitionFTArt(cells, null, contiguity,
				reg, measure, controlpopulation, minpop, maxNumOfRegions, false,
				0, true,
				output);

		regionalizationResult = tr.getResult();
		measureReduction = tr.getMeasureReduction();

		// One level per result column, numbered from 1, so saveRegionalizationResult writes every
		// column.
		selectedLevels = new Integer[regionalizationResult[0].length];
		for (int i = 0; i < regionalizationResult[0].length; i++) {
			selectedLevels[i] = i + 1;
		}

		saveRegionalizationResult(regionalizationResult);
		output.println("Regionalization algorithm finished.\n"
				+ "Aggregating unit shapes into region shapes...");
		output.println("Done!");

	}
	 
	 
	 /**
	  * Maps each shape ID from the first CSV column to its row index; built in setData and passed
	  * to readCCMatrix.
	  */
	 HashMap<String, Integer> shapeIDtoIndex;
}
