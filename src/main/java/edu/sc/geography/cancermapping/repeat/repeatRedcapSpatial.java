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
 * Runs a batch of spatially constrained regionalizations over a range of cancer columns. For each
 * column it estimates per-unit p-values by comparing each region's likelihood ratio with the
 * maxima found on repeatTime simulated datasets.
 */
public class repeatRedcapSpatial {
	private static final long serialVersionUID = 1L;
	private Regionalization regMethod; // currently selected regionalization
										// method
	protected Regionalization regMethods[] =
	{ new WARDRegionalization(), new ALKDynamicRegionalization(), new CLKDynamicRegionalization(),
			new MSTDynamicRegionalization(), new MSTStaticRegionalization() };
	protected Hashtable contiguity[]; // contiguity table
	protected int maxNumOfRegions = 10; // the maximum number of regions to be
										// found
	protected BasicInstance dataused[]; // instances of those attributes
										// selected in the variables
										// panel
	protected BasicInstance datausedSmoothed[]; // instances of those
												// attributes selected
												// in the variables
												// panel
	protected BasicInstance dataBuildT[]; // instances of those normalizing
											// variables
	protected BasicInstance dataPartitionT[]; // instances for partitioning
	protected BasicInstance temp_dataused[]; // instances of those attributes
												// selected in the variables
												// panel
	protected BasicInstance temp_datausedSmoothed[]; // instances of those
														// attributes selected
														// in the variables
														// panel
	protected float minpop = 0.0f; // the minimum population in a region
	protected SystemOutputNonstatic output = new SystemOutputNonstatic(); // for
																			// console
																			// output
	protected int regionalizationResult[][]; // regionalization results; the
												// result at each level is
												// stored in one row
	protected MeasureMV measure = new MeasureMV_SSD();
	protected double controlpopulation[]; // the control variable array
	protected double measureReduction[]; // measure reduction array
	public Integer[] selectedLevels;
	protected String shapeIDs[];
	/*
	 * 以下为LBS算法的参数／变量
	 */
	private String filename;
	HashMap<String, Integer> shapeIDtoIndex;
	public DataSetByInstances datainstances;
	public String[] origAttNames; // originally read-in attname
	public String attnames[];
	public float[][] values;
	public float[][] originalvals;

	public float smoothedValues[][];
	public float smoothedOriginalvals[][];

	public boolean ratetype[]; // array for storing if a selected dimension is
								// of rate type
	public float rateDenominator[]; // array for storing the rate denominator
									// value if the selected dimension is of
									// rate type
	protected double[] cancer;
	protected double[] population;
	public BasicInstance[] SmoothedDataCells; // datacells for regional
												// taxonomy
	public BasicInstance[] data_cells; // datacells for regional taxonomy
	public DataEntries dataentries;
	protected double[] localEBSRate;
	protected double[] globalEBSRate;
	public int seletedCancer;
	public int popID; // the index of the selected population item
	public int hlIdx; // used for high low likelihood ratio. 0 means high
						// cancer cluster; and 1 means low cancer cluster
	private double EBSMinPop;// the value of minPop for empirical bayesian
								// smooth
	private int n; // number of entries
	private int sdlen; // number of selected variables.
	private int repeatTime;
	private InstanceData[] instances;
	private ShapeFile shp;
	private Shape[] shapes;
	private double[][] centroids;
	private int neighbor[][];
	private int[] selVar;
	private int[] selNor;
	private float[] selWeight;
	private int maxSizePercentage;
	private int measureIdx; // measureIdx=0 means to use min. SSD and
							// measureIdx=1 means to use max. log likelihood
							// ratio.
	private int bottom_flag; // bottom_flag=0, only top level is returned and
								// bottom_flag=1, all levels are returned.
	private double unit_p_value[][];
	private double temp_unit_var[][];
	private double temp_unit_nor[][];
	private double unit_var_used[][];
	private double unit_nor_used[][];
	private double region_attri[][];
	private double cumu_weight[][];
	private double unit_no_cancer[][];
	private ArrayList<Integer> temp_list = new ArrayList<Integer>();
	private int rad_weight[][];
	private double permutate_lambda[];
	private int dimension;
	private int[] temp_total_var;
	private int[] temp_total_nor;
	private int[] temp_whole_cancer_id;
	private int[] temp_cancer;
	private int smoothType; // smoothType=0: no smoothing; smoothType=1: local
							// empirical bayesian smooth; smoothType=2, kernel
							// smooth
	private KernelSmoother ks; // kernel smoothing

	public static void main(String[] args) {
		repeatRedcapSpatial reg = new repeatRedcapSpatial();
		reg.setData();
	}

	/**
	 * Configures one fixed run and loops over the cancer columns. Any failure while reading the
	 * shapes, the CSV or the contiguity file ends the run with no output, and so does a CSV of
	 * more than 50000 rows.
	 */
	protected void setData() {
		this.minpop = 300000;
		this.repeatTime = 99;
		this.maxSizePercentage = 50;
		this.measureIdx = 1;
		this.bottom_flag = 1;
		this.smoothType = 1;
		this.EBSMinPop = 0;
		int kernelK = 5;
		boolean kFixed = false;
		String kernelFunction = "gaussian";
		ReadCSVFile csv = null;
		filename = "C:/_DATA/CancerData/SatScan/NortheeaternUS.shp";
		String contiguityFilePath = "C:/_DATA/CancerData/SatScan/NortheeaternUS_re_contiguity.ctg";
		String csvFile = "C:/_DATA/CancerData/SatScan/mult6000/three16_format.csv";
		this.popID = 1;

		try {
			shp = new ShapeFile(filename);
			shapes = MapUtil.createPolygons(shp);
			Area[] shapesAsArea = new Area[shapes.length];
			for (int i = 0; i < shapes.length; i++) {
				shapesAsArea[i] = new Area(shapes[i]);
			}
			centroids = MapUtil.getCentroids(shapesAsArea);
			csv = new ReadCSVFile(csvFile, true);
			SystemOutput.println(csv.rowCount + " rows and " + csv.colCount + " columns");
			if (csv.rowCount > 50000) {
				return; // return if there are too many rows
			}
			shapeIDtoIndex = new HashMap<String, Integer>();
			this.shapeIDs = new String[csv.rowCount];
			for (int i = 0; i < csv.rowCount; i++) {
				// Shape IDs must be unique because shapeIDtoIndex maps each ID to its row. A
				// repeated ID stops the whole run.
				if (shapeIDtoIndex.containsKey(csv.values[i][0])) {
					return;
				} else {
					shapeIDtoIndex.put(csv.values[i][0], Integer.valueOf(i));
					shapeIDs[i] = csv.values[i][0];
				}
			}
			datainstances = csv.getDataSetByInstances();

			csv.values = null;
			csv = null;

		} catch (Exception e) {
			return;
		}

		hlIdx = 0;
		contiguity = new Hashtable[this.datainstances.getInstSize()];
		this.n = datainstances.getInstSize();
		this.instances = datainstances.getInstances();
		this.controlpopulation = new double[n];
		Arrays.fill(controlpopulation, 1.0);
		// Both dimensions use the same population column, so the two dimensions of every unit are
		// identical copies. The likelihood ratios later read only dimension 0.
		selNor = new int[] { popID, popID };
		double[][] tempPOP = new double[this.n][2];
		for (int i = 0; i < this.n; i++) {
			controlpopulation[i] = instances[i].getOriginalElementValue(selNor[0]);
			for (int dim = 0; dim < 2; dim++) {
				tempPOP[i][dim] = instances[i].getOriginalElementValue(selNor[0]);
			}
		}

		this.sdlen = 2;
		try {
			RegUtil.readCCMatrix(contiguity, contiguityFilePath, shapeIDtoIndex);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		/**
		 * Smoothing data
		 */
		if (this.smoothType == 1) {
			calNeighbor calN = new calNeighbor(controlpopulation, this.EBSMinPop, contiguity, centroids);// neighbors
																										// is
																										// returned
																										// either
																										// the
																										// rook
																										// contiguity
																										// neighbors
																										// or
																										// based
																										// on
																										// the
																										// min
																										// population
			neighbor = calN.getNeighbor();
		} else if (this.smoothType == 2) {
			calNeighbor calN = new calNeighbor(kernelK, contiguity, centroids);
			neighbor = calN.getNeighbor();
			ks = new KernelSmoother(this.neighbor);
			double[] bandwidth = new double[neighbor.length];
			ks.kernel_weight(bandwidth, kFixed, neighbor, kernelFunction, centroids);
		}

		this.selWeight = new float[] { (float) 1.0, (float) 1.0 };
		dimension = 2;
		this.temp_unit_var = new double[n][dimension];
		this.temp_unit_nor = new double[n][dimension];
		this.unit_var_used = new double[n][dimension];
		this.unit_nor_used = new double[n][dimension];
		this.permutate_lambda = new double[this.repeatTime];
		rad_weight = new int[n][dimension];
		cumu_weight = new double[n][dimension];
		unit_no_cancer = new double[n][dimension];

		for (int i = 0; i < n; i++) {
			for (int dim = 0; dim < dimension; dim++) {
				temp_unit_nor[i][dim] = instances[i].getOriginalElementValue(selNor[0]);
			}
		}

		this.temp_total_nor = new int[dimension];
		for (int i = 0; i < n; i++) {
			for (int dim = 0; dim < dimension; dim++) {
				// The compound assignment truncates to int after every addition. For example,
				// adding 1000.7 and then 2000.6 gives 1000 and then 3000, so fractional
				// populations are lost in the totals.
				temp_total_nor[dim] += temp_unit_nor[i][dim];
			}
		}
		// The simulation writes one unit index per person into this array, so its length must
		// cover the total population.
		temp_whole_cancer_id = new int[temp_total_nor[0]];
		temp_cancer = new int[n];

		for (int j = 2; j < 3; j++)// select the form of spatial optimization
		{
			this.regMethod = regMethods[0]; // select the regionalization
			// method

			this.maxNumOfRegions = 20; // specify the maximum number of
			// regions
			for (int p = 848; p < 1000; p++)// cancer variables are selected
			{
				this.seletedCancer = p + 2;
				selVar = new int[] { seletedCancer, seletedCancer };

				for (int i = 0; i < n; i++) {
					for (int dim = 0; dim < dimension; dim++) {
						// Both dimensions again hold the same cancer column.
						temp_unit_var[i][dim] = instances[i].getOriginalElementValue(selVar[0]);
					}
				}

				this.temp_total_var = new int[dimension];
				for (int i = 0; i < n; i++) {
					for (int dim = 0; dim < dimension; dim++) {
						temp_total_var[dim] += temp_unit_var[i][dim];
					}
				}
				// This call must come after temp_unit_var and temp_total_var are set for this
				// cancer column, because the simulation and the likelihood ratios read them.
				this.startRegionalization();

				// Both arguments are the fields that startRegionalization filled for the observed
				// data.
				this.saveRegionalizationResult(this.regionalizationResult, this.unit_p_value);
			}

		}

	}

	/**
	 * Writes the p-value table first and then the region memberships of the selected levels. Both
	 * files are named after the method, the smoothing flag and the cancer column.
	 */
	protected void saveRegionalizationResult(int[][] results, double[][] p_value) {
		String suffix = "_result";
		String so_method = "";
		if (this.smoothType > 0) {
			so_method = "SO";
		} else if (this.smoothType == 0) {
			so_method = "OO";
		}
		/**
		 * save the regionalization results
		 */
		suffix =
				"_" + regMethod.toString() + "_" + so_method + new DecimalFormat("#0.#").format(this.seletedCancer - 2)
						+ ".csv";
		String[] colnames = new String[this.selectedLevels.length + 1];
		String[] rownames = new String[results.length];
		colnames[0] = "ObjectID";
		for (int i = 1; i < colnames.length; i++) {
			colnames[i] = "regions" + this.selectedLevels[i - 1];
		}
		for (int i = 0; i < rownames.length; i++) {
			rownames[i] = shapeIDs[i] + "";
		}
		int[][] selectedResults = new int[results.length][this.selectedLevels.length];
		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < selectedLevels.length; j++) {
				// selectedLevels holds 1-based level numbers, so level k is read from column k -
				// 1.
				selectedResults[i][j] = results[i][this.selectedLevels[j] - 1];
			}
		}

		String filename = "C:/_DATA/CancerData/SatScan/mult6000/redcap/three16/WARD/EBS/constraint/" + suffix;
		this.savePvalue(p_value, filename);
		// The name is rebuilt to end in ".csv". savePvalue has already derived its own
		// "_pvalue.csv" name from the same string.
		int idx = filename.lastIndexOf('.');
		if (idx == -1) {
			filename += ".csv";
		} else {
			filename = filename.substring(0, idx) + ".csv";
		}
		ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);
	}

	/**
	 * Uses the same table layout as savePvalue(results, filename), but writes to a fixed folder.
	 */
	protected void savePvalue(double[][] results) {
		String so_method = "";
		if (this.smoothType > 0) {
			so_method = "SO";
		} else if (this.smoothType == 0) {
			so_method = "OO";
		}
		String suffix =
				regMethod.toString() + "_" + so_method + new DecimalFormat("#0.#").format(this.seletedCancer - 2)
						+ ".csv";
		String filename = "C:/_DATA/CancerData/SatScan/mult6000/redcap/three16/newCTG/EBS/3/" + suffix;

		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];
		colnames[0] = "RegionID";
		for (int i = 1; i < colnames.length - 1; i++) {
			colnames[i] = "Reg_" + Integer.toString(i);
		}
		for (int i = 0; i < rownames.length; i++) {
			rownames[i] = Integer.toString(i) + "";
		}
		colnames[colnames.length - 1] = "Min";
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);

	}

	protected void savePvalue(double[][] results, String filename) {
		int idx = filename.lastIndexOf('.');
		if (idx == -1) {
			filename += "_pvalue.csv";
		} else {
			filename = filename.substring(0, idx) + "_pvalue.csv";
		}

		// Needs one name per result column plus the row-name column. With 20 levels plus the
		// minimum column there are 21 value columns and 22 names: RegionID, Reg_1 to Reg_20, then
		// Min.
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];
		colnames[0] = "RegionID";
		for (int i = 1; i < colnames.length - 1; i++) {
			colnames[i] = "Reg_" + Integer.toString(i);
		}
		for (int i = 0; i < rownames.length; i++) {
			// Rows are labelled by unit index, not by shape ID.
			rownames[i] = Integer.toString(i) + "";
		}
		colnames[colnames.length - 1] = "Min";
		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}

	/************
	 * builds the (smoothed) instances from the given cancer counts and populations
	 */
	public void tempBasicInstanceGenearte(double temp_cancer[][], double temp_pop[][], float[] selWeight) {
		float values[][] = new float[n][this.sdlen]; // the values array of
														// currently
		// selected variable
		float originalvals[][] = new float[n][this.sdlen];

		float smoothedValues[][] = new float[n][this.sdlen];
		float smoothedOriginalvals[][] = new float[n][this.sdlen];

		double[][] cancer = new double[n][this.sdlen];
		double[][] population = new double[n][this.sdlen];

		double tempvalues[][] = new double[this.sdlen][]; // for normalizing
															// the dynamic value
		double tempOrigValues[][] = new double[this.sdlen][]; // for normalizing
																// the original
																// dynamic value
		double tempStdDev[] = new double[this.sdlen]; // temporarily used
														// for
		// normalizing data
		int[] normVariable = new int[this.sdlen];

		for (int d = 0; d < this.sdlen; d++) // normalize "this.sdlen" set of
												// values
		{
			// selected data; including both
			// rate and non-rate data
			normVariable[d] = this.popID - 1;
			if (normVariable[d] != -1) // rate data (include both percentage and
										// cancer rate)
			{

				tempvalues[d] = new double[this.n];
				for (int ins = 0; ins < this.n; ins++) {
					double v1 = temp_cancer[ins][d];
					double v2 = temp_pop[ins][d];
					cancer[ins][d] = v1;
					population[ins][d] = v2;
					double rate;
					// A missing count or population makes the rate NaN, which later drops the
					// unit. A zero population gives a rate of 0 rather than a division by zero.
					if ((Double.isNaN(v1)) || (Double.isNaN(v2))) {
						rate = Double.NaN; // deal with the missing value.
					} else if (Double.compare(v2, 0) == 0) {
						rate = (double) 0; // for v2=0
					} else
					{
						rate = (v1/ v2);
					}
					tempvalues[d][ins] = rate;
				}
				tempOrigValues[d] = new double[this.n];
				// The raw rates are copied before normalizingData receives the array, so
				// tempOrigValues keeps the unnormalized rates whatever that call does to
				// tempvalues.
				System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
				double[] normalizingStdDev = null;

				normalizingStdDev = this.datainstances.normalizingData(tempvalues[d]);

				// A null result means all rates were equal, so every normalized value is 0 and the
				// deviation is 0.
				if (normalizingStdDev == null) {
					System.out.println("One of more set of normalized values should not be all equal. \nPlease "
											+ "reselect normalizing variables or reselect variables to normalize.");
					Arrays.fill(tempvalues[d], 0);
					tempStdDev[d] = 0;
				} else {
					tempStdDev[d] = normalizingStdDev[1];
				}
			}

		}

		BasicInstance[] data_cells = new BasicInstance[n];
		BasicInstance[] SmoothedDataCells = new BasicInstance[n];

		double originalSmoothRate[][];
		double normalizedSmoothRate[][];
		if (this.smoothType == 1) {
			EmpiricalBayesSmoother LBS = new EmpiricalBayesSmoother(cancer, population, neighbor);
			originalSmoothRate = LBS.getOriginalLEBSRate();
			normalizedSmoothRate = LBS.getNormalizedEBSRate();
		} else if (this.smoothType == 2) {
			ks.kernelRate(cancer, population);
			originalSmoothRate = ks.getOriginalKR();
			normalizedSmoothRate = ks.getNormalizedKR();
		} else {
			// Without smoothing, the "smoothed" rates are plain copies of the normalized and raw
			// rates.
			originalSmoothRate = new double[this.sdlen][n];
			normalizedSmoothRate = new double[this.sdlen][n];
			for (int d = 0; d < this.sdlen; d++) {
				System.arraycopy(tempvalues[d], 0, normalizedSmoothRate[d], 0, n);
				System.arraycopy(tempOrigValues[d], 0, originalSmoothRate[d], 0, n);
			}
		}

		int count = 0; // count of entries after those with missing values
						// are removed
		boolean nullvalue = false; // indicating if a feature record has
									// missing values on the selected features
		boolean[] ratetype = new boolean[this.sdlen];
		float[] rateDenominator = new float[this.sdlen];
		boolean[] smoothedratetype = new boolean[this.sdlen];
		float[] smoothedRateDenominator = new float[this.sdlen];

		try {
			for (int ins = 0; ins < n; ins++) {
				nullvalue = false;
				for (int dim = 0; dim < this.sdlen; dim++) {
					double v;
					double originalv;
					double vs;
					double originalvs;

					if (normVariable[dim] != -1) // if it is rate data
					{
						ratetype[dim] = true;// mark as rate rype
						smoothedratetype[dim] = false;
						v = tempvalues[dim][ins];
						originalv = tempOrigValues[dim][ins];
						vs = normalizedSmoothRate[dim][ins];
						originalvs = originalSmoothRate[dim][ins];
						// The denominator comes from column normVariable + 1, which is popID
						// itself.
						rateDenominator[dim] = (float) instances[ins].getOriginalElementValue(normVariable[dim] + 1);// rate
																														// denominator
					} else // non-rate data
					{
						ratetype[dim] = false;
						smoothedratetype[dim] = false;
						v = temp_cancer[ins][dim];
						originalv = temp_cancer[ins][dim];
						vs = v;
						originalvs = originalv;

					}


					// Only the original value is checked for NaN. A unit missing on any dimension
					// is left out and count does not advance, so the tail of data_cells stays null
					// when units are dropped.
					if (Double.isNaN(originalv)) {
						nullvalue = true; // remove the feature if it has
											// missing value
						break;
					}
					values[count][dim] = (float) (v * selWeight[dim]); // convert
																		// the
																		// value
																		// to
																		// float
					originalvals[count][dim] = (float) originalv; // convert
																	// the value
																	// to
																	// float

					smoothedValues[count][dim] = (float) (vs * selWeight[dim]); // convert
																				// the
																				// value
																				// to
																				// float
					smoothedOriginalvals[count][dim] = (float) originalvs; // convert
																			// the
																			// value
																			// to
																			// float

				}
				if (!nullvalue) {
					// All plain instances share the same ratetype array object.
					data_cells[count] = new BasicInstance(n - 1, this.instances[ins].getId(), values[count],
							originalvals[count],
							ratetype, rateDenominator);

					SmoothedDataCells[count] =
							new BasicInstance(n - 1, this.instances[ins].getId(), smoothedValues[count],
									smoothedOriginalvals[count], smoothedratetype, smoothedRateDenominator);
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		this.temp_dataused = data_cells;
		this.temp_datausedSmoothed = SmoothedDataCells;
	}

	/**
	 * Builds, for each unit, its own index followed by its smoothing neighbours. The population is
	 * taken from dimension 0.
	 */
	private int[][] calNeighbor(double[][] tempPopulation) {
		double[] temp_pop = new double[tempPopulation.length];
		for (int ins = 0; ins < tempPopulation.length; ins++) {
			temp_pop[ins] = tempPopulation[ins][0]; // take one of tempPopulation
		}
		int[][] neighbor = new int[tempPopulation.length][]; // the indice of
																// neighbors for
		// each instance/unit+the instance/unit id itself
		for (int i = 0; i < tempPopulation.length; i++) {
			int conItem[]; // the neighbors for each instance following
							// order
			if ((int) this.EBSMinPop == 0) // EBS smooth is based on contiguity
			{
				conItem = contiguityItem(i, contiguity);
			} else {
				conItem = contiguityItem(i, contiguity, temp_pop, this.EBSMinPop, centroids);
			}
			neighbor[i] = conItem;
		}
		return neighbor;
	}

	/**
	 * This method returns the items of the ID records in the contiguity table
	 * 
	 * @param ID
	 *            int the ID record to be retrieved
	 * @return int[] all items of the ID record in the contiguity table
	 */
	private int[] contiguityItem(int ID, Hashtable[] contiguityH, double[] denominator, double popConstraint,
			double[][] centroids) {
		// If a population constraint is given, when not enough neighbors in
		// contiguity can be found, search
		// the nearest neighbors based on distance of the centroids
		// contiguityItem store all the final neighbors selected
		int contiguityItem[] = (int[]) null;
		double[] curCentroid = centroids[ID];
		double tempSum = denominator[ID];
		int curID = ID; // ID of current unit
		ArrayList<Integer> contiguityList = new ArrayList<Integer>();
		ArrayList<Integer> searchList = new ArrayList<Integer>(); // stores
																	// candidates
		contiguityList.add(curID);
		double tempMinPop = -1;
		double tempMinDist = Double.MAX_VALUE;
		double tempDist = -1;
		int tempMinID = -1;
		int tempID = -1;
		// Grows the neighbour set while the summed denominator is below popConstraint. If the
		// unit's own denominator already reaches it, only ID is returned. Each pass adds the
		// candidate nearest to the centroid of ID, together with its denominator.
		while (tempSum < popConstraint) // continue search in contiguity or in
										// euclidean distance neighbors if the
										// smooth base of a unit is not
										// sufficient.
		{
			int[] tempContiguityItem = contiguityItem(curID, contiguityH);
			// there are some neighbors in contiguity
			for (int i = 1; i < tempContiguityItem.length; i++) {
				if (!searchList.contains(tempContiguityItem[i]) && !contiguityList.contains(tempContiguityItem[i])) {
					searchList.add(tempContiguityItem[i]);
				}
			}
			if (searchList.isEmpty()) break;
			tempMinDist = Double.MAX_VALUE;

			// compare the candidate units to find the unit which has
			// the shortest distance
			for (int i = 0; i < searchList.size(); i++) {
				tempID = searchList.get(i);
				tempDist =
						Math.sqrt((centroids[tempID][0] - curCentroid[0]) * (centroids[tempID][0] - curCentroid[0])
								+ (centroids[tempID][1] - curCentroid[1]) * (centroids[tempID][1] - curCentroid[1]));
				if (tempDist < tempMinDist) {
					tempMinDist = tempDist;
					tempMinID = tempID;
					tempMinPop = denominator[tempMinID];
				}
			}
			tempSum = tempSum + tempMinPop;
			contiguityList.add(tempMinID);
			searchList.remove(Integer.valueOf(tempMinID));
			curID = tempMinID;
		}

		contiguityItem = new int[contiguityList.size()];
		for (int p = 0; p < contiguityList.size(); p++) {
			int temp_value = (int) contiguityList.get(p);
			contiguityItem[p] = temp_value;
		}
		return contiguityItem;

	}

	/**
	 * Takes units in ascending order of temp_cen_dis[ID] and stops once the summed denominator
	 * strictly exceeds temp_minpop. For example, denominators 100, 150, 400 in distance order with
	 * temp_minpop 300 give sums 100, 250, 650, so three units are taken. If the sum never exceeds
	 * temp_minpop, all units are returned.
	 */
	public int[] contiguityItem(int ID, double denominator[], double temp_minpop, double temp_cen_dis[][]) {
		int[] indice = arrayIndices(temp_cen_dis[ID]);
		double sum = 0;
		ArrayList<Integer> contiguity_list = new ArrayList<Integer>();

		for (int i = 0; i < indice.length; i++) {
			sum = sum + denominator[indice[i]];
			contiguity_list.add(indice[i]);
			if ((sum - temp_minpop) > 0) {
				break;
			}
		}

		int[] contiguityItem = new int[contiguity_list.size()];
		for (int p = 0; p < contiguity_list.size(); p++) {
			int temp_value = contiguity_list.get(p);
			contiguityItem[p] = temp_value;
		}

		return contiguityItem;
	}

	public int[] arrayIndices(double[] testArray)// input: an array; output: the
													// indices of the array
													// sorted in ascending order
	{
		ArrayOrder[] ao = new ArrayOrder[testArray.length];

		for (int i = 0; i < testArray.length; i++) {
			ao[i] = new ArrayOrder(i, testArray[i]);

		}

		// Arrays.sort on objects is stable, so elements that compare equal keep their original
		// index order.
		Arrays.sort(ao);
		int[] indice = new int[ao.length];
		for (int i = 0; i < testArray.length; i++) {
			indice[i] = ao[i].id;
		}
		return indice;
	}

	/**
	 * This method returns the items of the ID record in the contiguity table
	 * 
	 * @param ID
	 *            int the ID record to be retrieved
	 * @return int[] all items of the ID record in the contiguity table
	 */
	public int[] contiguityItem(int ID, Hashtable[] contiguityH) {
		// The result starts with ID itself, followed by the keys of its contiguity entry in
		// Hashtable enumeration order, which is not sorted. Keys are parsed from their trimmed
		// string form.
		int[] contiguityItem = new int[contiguityH[ID].size() + 1];
		int i = 1;
		contiguityItem[0] = ID;
		for (Enumeration e = contiguityH[ID].keys(); e.hasMoreElements();) {
			contiguityItem[i] = Integer.parseInt(e.nextElement().toString().trim());
			i++;
		}
		return contiguityItem;
	}

	/**
	 * Sums column 0 (cases) and column 1 (population) of the units into their regions. Every
	 * region id must be below num_region_id. For example, ids {0,1,0} with cases {2,3,4} give
	 * region 0 six cases and region 1 three.
	 */
	protected double[][] cal_region_attri(double[][] temp_unit_attri, int[] temp_region_id, int num_region_id) {
		double[][] temp_region_attri = new double[num_region_id][2];
		for (int i = 0; i < temp_region_id.length; i++) {
			temp_region_attri[temp_region_id[i]][0] = temp_region_attri[temp_region_id[i]][0] + temp_unit_attri[i][0];
			temp_region_attri[temp_region_id[i]][1] = temp_region_attri[temp_region_id[i]][1] + temp_unit_attri[i][1];
		}

		return temp_region_attri;
	}

	/**
	 * Monte Carlo test. repeatTime simulated datasets are regionalized and the largest allowed
	 * likelihood ratio of each is kept. The observed data are then regionalized, and each region's
	 * ratio is ranked against those maxima.
	 */
	protected void startRegionalization() {
		for (int i = 0; i < n; i++) {
			for (int dim = 0; dim < dimension; dim++) {
				this.unit_var_used[i][dim] = this.temp_unit_var[i][dim];
				this.unit_nor_used[i][dim] = this.temp_unit_nor[i][dim];
			}
		}

		// Only option 3 is active. It relocates cases among the population while keeping each
		// unit's population and the total case count.
		int random_option = 3; // 0: shuffling; 1: randomly at individual unit
								// level with population
								// weight; 2: random location based on overall
								// incidence rate; 3: random location based on
								// the location of cancers

		int[] region_id = new int[n]; // the region id of each unit
		// in the first level
		// represent the original id

		likelihoodRate LLR = new likelihoodRate();

		if (random_option == 0) // shuffling
		{
			for (int i = 0; i < n; i++) {
				temp_list.add(i);
			}
		} else if (random_option == 1) // random location at individual unit
										// with population weight
		{

			for (int i = 0; i < rad_weight.length; i++) {
				for (int dim = 0; dim < dimension; dim++) {
					rad_weight[i][dim] = (int) temp_unit_var[i][dim];
				}

			}
		} else if (random_option == 2) // random location with overall
										// incidence rate
		{
			double[] temp_weight = new double[temp_unit_var[0].length];
			for (int i = 0; i < rad_weight.length; i++) {
				for (int dim = 0; dim < dimension; dim++) {
					temp_weight[dim] += temp_unit_var[i][dim];
					cumu_weight[i][dim] = temp_weight[dim];
				}

			}
		} else if (random_option == 3) // ecological simulation based on case
										// location with different control
										// location
		{
			for (int i = 0; i < rad_weight.length; i++) {
				for (int dim = 0; dim < dimension; dim++) {
					// Gives the non-cases per unit, assuming a unit's cases do not exceed its
					// population.
					unit_no_cancer[i][dim] = this.temp_unit_nor[i][dim] - temp_unit_var[i][dim];
				}

			}
		}

		double[] total_rate = new double[dimension];
		for (int dim = 0; dim < dimension; dim++) {
			// Overall rate used by option 2. For example, 300 cases in 1,000,000 people gives
			// 0.0003.
			total_rate[dim] = (temp_total_var[dim] + 0.0) / temp_total_nor[dim];
		}

		double sum = 0;
		for (int rep = 0; rep < this.repeatTime; rep++) {
			output.println("\n============================");
			output.println("Repeat #" + Integer.toString((rep + 1)));
			output.println("============================\n");

			if (random_option == 0) {
				Collections.shuffle(temp_list);

				for (int k = 0; k < temp_list.size(); k++) {
					int value = temp_list.get(k);

					for (int dim = 0; dim < dimension; dim++) {
						this.unit_var_used[k][dim] = this.temp_unit_var[value][dim];
						this.unit_nor_used[k][dim] = this.temp_unit_nor[value][dim];
					}
				}
			} else if (random_option == 1) {
				for (int dim = 0; dim < 1; dim++) {
					int[] temp_cancer = new int[n];
					WeightedRandomGenerator x = new WeightedRandomGenerator(rad_weight[dim]);

					for (int k = 0; k < temp_total_var[dim]; k++) {
						int temp = x.getNext();
						temp_cancer[temp]++;
					}

					for (int k = 0; k < temp_cancer.length; k++) {
						this.unit_var_used[k][dim] = temp_cancer[k];
					}

				}
				for (int k = 0; k < n; k++) {
					unit_var_used[k][1] = unit_var_used[k][0];
				}
			} else if (random_option == 2) {
				for (int dim = 0; dim < 1; dim++) {
					int[] temp_cancer = new int[n];
					Random rand = new Random();
					for (int k = 0; k < n; k++) {
						// Each person becomes a case with the overall rate. The simulated total
						// therefore varies, and temp_total_var is reset to it.
						for (int p = 0; p < this.temp_unit_nor[k][dim]; p++) {
							double temp_value = rand.nextDouble();
							if (temp_value < total_rate[dim]) {
								temp_cancer[k]++;
							}
						}
					}

					for (int k = 0; k < temp_cancer.length; k++) {
						this.unit_var_used[k][dim] = temp_cancer[k];
					}
					sum = 0;
					for (int k = 0; k < temp_cancer.length; k++) {
						sum += temp_cancer[k];
					}
					temp_total_var[dim] = (int) sum;

				}
				for (int k = 0; k < n; k++) {
					unit_var_used[k][1] = unit_var_used[k][0];
				}
				temp_total_var[1] = temp_total_var[0];
			} else if (random_option == 3) {
				for (int k = 0; k < n; k++) {
					temp_cancer[k] = 0;
				}

				int id = 0;
				// The first temp_total_var[0] slots hold the unit index of each case, and the
				// remaining slots hold the unit index of each non-case.
				for (int k = 0; k < n; k++) {
					for (int p = 0; p < this.temp_unit_var[k][0]; p++) {
						this.temp_whole_cancer_id[id] = k;
						id++;
					}
				}

				for (int k = 0; k < n; k++) {
					for (int p = 0; p < this.unit_no_cancer[k][0]; p++) {
						this.temp_whole_cancer_id[id] = k;
						id++;
					}
				}

				Random rand = new Random();

				// randomly swap 3 times as many cancer cases
				for (int k = 0; k < temp_total_var[0] * 3; k++) {
					int random_a = rand.nextInt(temp_total_var[0]);
					int random_b = rand.nextInt(temp_total_nor[0] - temp_total_var[0]);
					int temp_value = this.temp_whole_cancer_id[random_a];

					this.temp_whole_cancer_id[random_a] = this.temp_whole_cancer_id[random_b + temp_total_var[0]];
					this.temp_whole_cancer_id[random_b + temp_total_var[0]] = temp_value;
				}
				// The unit of each slot now in the case part receives one simulated case.
				for (int k = 0; k < temp_total_var[0]; k++) {
					temp_cancer[temp_whole_cancer_id[k]]++;
				}
				for (int k = 0; k < temp_cancer.length; k++) {
					this.unit_var_used[k][0] = temp_cancer[k];
				}

				for (int k = 0; k < n; k++) {
					unit_var_used[k][1] = unit_var_used[k][0];
				}

			}

			// Rebuilds temp_dataused and temp_datausedSmoothed from the simulated counts. The
			// regionalization below reads those fields.
			this.tempBasicInstanceGenearte(this.unit_var_used, this.unit_nor_used, this.selWeight);// generate
																									// dataused
																									// and
																									// datausedSmoothed
			this.regionalizationResult =
					this.startRegionalization(this.regMethod, this.temp_dataused, this.temp_datausedSmoothed);
			// Starts at 0, so only positive ratios raise this repetition's maximum.
			double temp_max_lambda = 0;

			double unit_attri_used[][] = new double[n][2];
			for (int i = 0; i < n; i++) {
				unit_attri_used[i][0] = this.unit_var_used[i][0];
				unit_attri_used[i][1] = this.unit_nor_used[i][0];
			}

			if (bottom_flag == 0) {
				// With bottom_flag 0 only the last column is used, which holds reg regions with
				// ids 0 to reg - 1.
				int reg = this.regionalizationResult[0].length;

				for (int j = 0; j < n; j++) {
					region_id[j] = regionalizationResult[j][reg - 1];
				}

				this.region_attri = cal_region_attri(unit_attri_used, region_id, reg);
				double[] temp_lambda = new double[region_attri.length];

				if (hlIdx == 0) {
					temp_lambda =
							LLR.per_region_high_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
				} else if (hlIdx == 1) {
					temp_lambda =
							LLR.per_region_low_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
				}

				for (int j = 0; j < temp_lambda.length; j++) {
					// Regions holding more than maxSizePercentage of the total population get a
					// ratio of 0. The threshold uses integer division, so 50 percent of 1,000,001
					// is 500000.
					if (region_attri[j][1] > (this.maxSizePercentage * temp_total_nor[0]) / 100) {
						temp_lambda[j] = 0;
					}
				}

				for (int j = 0; j < temp_lambda.length; j++) {
					if (temp_lambda[j] >= temp_max_lambda) {
						temp_max_lambda = temp_lambda[j];
					}
				}

			}

			if (bottom_flag == 1) {
				for (int reg = 0; reg < this.regionalizationResult[0].length; reg++) {
					for (int j = 0; j < n; j++) {
						region_id[j] = regionalizationResult[j][reg];
					}

					// Column reg partitions the units into reg + 1 regions.
					this.region_attri = cal_region_attri(unit_attri_used, region_id, reg + 1);
					double[] temp_lambda = new double[region_attri.length];

					if (hlIdx == 0) {
						temp_lambda =
								LLR.per_region_high_likelihood_ration(region_attri, temp_total_var[0],
										temp_total_nor[0]);
					} else if (hlIdx == 1) {
						temp_lambda =
								LLR.per_region_low_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
					}

					for (int j = 0; j < temp_lambda.length; j++) {
						if (region_attri[j][1] > (this.maxSizePercentage * temp_total_nor[0]) / 100) {
							temp_lambda[j] = 0;
						}
					}

					for (int j = 0; j < temp_lambda.length; j++) {
						if (temp_lambda[j] >= temp_max_lambda) {
							temp_max_lambda = temp_lambda[j];
						}
					}

				}

			}

			// One maximum per repetition forms the reference distribution for the p-values.
			permutate_lambda[rep] = temp_max_lambda;
		}

		// The observed data are rebuilt last, so dataused and datausedSmoothed hold the real data
		// after the method returns.
		this.tempBasicInstanceGenearte(this.temp_unit_var, this.temp_unit_nor, this.selWeight);// generate
																								// dataused
																								// and
																								// datausedSmoothed

		this.dataused = this.temp_dataused;
		this.datausedSmoothed = this.temp_datausedSmoothed;

		this.regionalizationResult =
				this.startRegionalization(this.regMethod, this.dataused, this.datausedSmoothed);

		int region_length = this.regionalizationResult[0].length;

		double unit_attri_used[][] = new double[n][2];
		for (int i = 0; i < n; i++) {
			unit_attri_used[i][0] = this.temp_unit_var[i][0];
			unit_attri_used[i][1] = this.temp_unit_nor[i][0];
		}
		// Has one column per level plus a final column for the smallest p-value over all levels.
		unit_p_value = new double[n][region_length + 1];

		for (int level = 0; level < region_length; level++) {
			for (int i = 0; i < n; i++) {
				region_id[i] = regionalizationResult[i][level];
			}

			this.region_attri = cal_region_attri(unit_attri_used, region_id, level + 1);

			double region_lambda[] = new double[level + 1];
			for (int i = 0; i < region_lambda.length; i++) {
				if (hlIdx == 0) {
					region_lambda[i] =
							LLR.cal_poisson_likelihood_ratio((int) region_attri[i][0], temp_total_var[0],
									(int) region_attri[i][1], temp_total_nor[0]);
				} else if (hlIdx == 1) {
					region_lambda[i] =
							LLR.cal_low_poisson_likelihood_ratio((int) region_attri[i][0], temp_total_var[0],
									(int) region_attri[i][1], temp_total_nor[0]);
				}

			}

			for (int j = 0; j < region_lambda.length; j++) {
				if (region_attri[j][1] > (this.maxSizePercentage * temp_total_nor[0]) / 100) {
					region_lambda[j] = 0;
				}
			}

			// calculate the p-value
			int[] region_lambda_count = new int[region_lambda.length]; // count
																		// the
																		// number
																		// of
																		// permutation
																		// lambdas
																		// that
																		// are
																		// greater
																		// than
																		// the
																		// region
																		// likelihood
																		// ratio

			for (int i = 0; i < region_lambda.length; i++) {
				for (int j = 0; j < permutate_lambda.length; j++) {
					// Maxima at least as large are counted, so ties count against the region.
					if (region_lambda[i] <= permutate_lambda[j]) {
						region_lambda_count[i]++;
					}
				}
			}

			double[] p_value = new double[region_lambda.length];
			for (int i = 0; i < region_lambda.length; i++) {
				// For example, 4 of 99 repetitions at or above the region gives 5 / 100 = 0.05. The
				// denominator uses repeatTime, so it must match the length of permutate_lambda.
				p_value[i] = (region_lambda_count[i] + 1.0) / (this.repeatTime + 1);
			}

			for (int i = 0; i < n; i++) {
				int temp_value = region_id[i];
				unit_p_value[i][level] = p_value[temp_value];
			}

		}

		for (int i = 0; i < n; i++) {
			// Starting at 1 means a unit whose p-values are all 1 keeps 1 as its minimum.
			double temp_min = 1;
			for (int level = 0; level < region_length; level++) {
				if (unit_p_value[i][level] < temp_min) {
					temp_min = unit_p_value[i][level];
				}
			}
			unit_p_value[i][region_length] = temp_min;
		}

		// Levels are numbered from 1, matching the column k - 1 lookup in
		// saveRegionalizationResult.
		this.selectedLevels = new Integer[this.regionalizationResult[0].length];
		for (int i = 0; i < this.regionalizationResult[0].length; i++) {
			this.selectedLevels[i] = i + 1;
		}

	}

	protected boolean regFinished = false;

	/**
	 * When smoothing is on, the tree is built on the smoothed instances and the measure on the
	 * unsmoothed ones. Returns one column per level.
	 */
	protected int[][] startRegionalization(Regionalization reg, BasicInstance[] temp_dataused,
			BasicInstance[] temp_datausedSmoothed) {
		// determine which data to use for the regionalization building
		// phase
		// (basic data or normalized smoothed data)
		if (this.smoothType > 0) {
			dataBuildT = temp_datausedSmoothed;
			dataPartitionT = temp_dataused;
		} else if (this.smoothType == 0) {
			dataBuildT = temp_dataused;
			dataPartitionT = temp_dataused;
		}

		regFinished = false;
		System.out.println("region pop > " + minpop + "\n\tpop of the first 5 features:");
		// Prints the first five populations, so at least five units are needed.
		for (int i = 0; i < 5; i++) {
			System.out.println("\t" + controlpopulation[i]);
		}

		// set cells for regionalization
		BasicCell[] cells = new BasicCell[dataPartitionT.length];
		int[] dims = new int[dataPartitionT[0].getNumOfDimensions()];
		boolean[] rateData = new boolean[dims.length]; // indicate if one dimension is rate data

		for (int i = 0; i < dims.length; i++) {
			dims[i] = i;
			if (dataPartitionT[0].isRate(i)) {
				rateData[i] =true;
			}
			else{
				rateData[i] = false;
			}
		}

		double[][] dataRowCol = new double[cells.length][dims.length]; // store raw values for temporal data
		double[][] rateDenominatorColRow = new double[dims.length][]; // store normalizing data for computing rate data
		for (int i = 0; i < dataPartitionT.length; i++) {//ins
			cells[i] = new BasicCell(i, dims, null, true);
			// set values for data array in cell
			for (int k = 0; k < dims.length; k++) {//attribute
				dataRowCol[i][k] = dataPartitionT[i].getElement(k);
			}
			// add respective instance with (smoothed) data for
			// building the tree structure (equals normal data instance,
			// if no smoothing)
			cells[i].addInstance(dataBuildT[i], false);

		}
		for (int d = 0; d < dims.length; d++)
		{
			if (rateData[d]) {
				rateDenominatorColRow[d] = new double[temp_dataused.length]; // normalizing (denominator) data for rate data
				for (int i = 0; i < temp_dataused.length; i++) {
					// getWeight(d) is taken as each unit's rate denominator.
					rateDenominatorColRow[d][i] = temp_dataused[i].getWeight(d);
				}
			}
		}

		if (measureIdx == 0) {
			measure = new MeasureMV_SSD();
			measure.setData(dataRowCol, null, rateDenominatorColRow);
		} else if (measureIdx == 1) {
			measure = new MeasureMV_LLR();
			// convert rates back to case counts
			for (int i = 0; i < dataPartitionT.length; i++) {
				for (int k = 0; k < dims.length; k++) {
					if(rateData[k]){
						// The likelihood ratio measure works on counts, so rates become cases by
						// multiplying the original rate by the dimension 0 denominator and
						// rounding. For example, 0.002 × 50000 = 100.
						dataRowCol[i][k] =
								Math.round(dataPartitionT[i].getOriginalElementValue(k) * rateDenominatorColRow[0][i]);
					}
				}
			}
			measure.setData(dataRowCol, null, rateDenominatorColRow);
			measure.setHighLowLLR(this.hlIdx);
			measure.setMaxSize(this.maxSizePercentage);
		}

		// partition cells
		TreePartitionNodeFTArtHutest.stoppingRule = 1;// for stop at number of regions

		TreePartitionFTArtHutest tr =
				new TreePartitionFTArtHutest(cells, null, contiguity, reg,
						measure, controlpopulation, minpop,
						maxNumOfRegions, false, 0, true, output, true);
		regionalizationResult = tr.getResult();
		// get all measure reductions (the values are mapped to all
		// levels)
		this.measureReduction = tr.getMeasureReduction();
		regFinished = true;
		return regionalizationResult;
	}

}
