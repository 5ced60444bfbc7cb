/*
 * Runs a Monte Carlo significance test on regions built by a contiguity-constrained tree partition
 * of per-unit case and population counts. setData reads the shapes, a CSV of units and a
 * contiguity file, and builds kernel neighborhoods. Then, for each case column in a fixed range,
 * it fills the count arrays, calls startRegionalization and writes unit p-values.
 * startRegionalization regionalizes randomized data many times to collect the largest high and low
 * likelihood ratios, then regionalizes the real data and ranks each region's ratios against those
 * maxima. State passes between methods through fields, so setData must run first.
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
import edu.sc.geography.cancermapping.LLRRegionalization;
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
 * Holds everything one run needs in instance fields: geometry, contiguity, count arrays,
 * randomization buffers and results.
 */
public class repeatRedcapSpatialSyntheticdata
{

	private static final long serialVersionUID = 1L;

	private Regionalization regMethod;
	/**
	 * Candidate methods for the tree partition; setData uses only index 5, the LLR method.
	 */
	protected Regionalization[] regMethods =
	{
		new WARDRegionalization(), new ALKDynamicRegionalization(), new CLKDynamicRegionalization(),
		new MSTDynamicRegionalization(), new MSTStaticRegionalization(), new LLRRegionalization()
	};

	// the input files
	//
	protected Hashtable[] contiguity;

	// the input parameters
	//
	protected int maxNumOfRegions = 10;

	// the input data for regionalization
	//
	protected BasicInstance[] dataused;
	/**
	 * Instances built from the observed data by the last tempBasicInstanceGenearte call, kept
	 * separate from the per-repetition temp_ arrays.
	 */
	protected BasicInstance[] datausedSmoothed;
	/**
	 * Instances used to build the tree; these are the smoothed ones whenever smoothType is above
	 * zero.
	 */
	protected BasicInstance[] dataBuildT;
	/**
	 * Instances whose values fill the data matrix handed to the measure; these are always the
	 * unsmoothed ones.
	 */
	protected BasicInstance[] dataPartitionT;

	/**
	 * Output of tempBasicInstanceGenearte, overwritten on every call, including each randomized
	 * repetition.
	 */
	protected BasicInstance[] temp_dataused; 
	protected BasicInstance[] temp_datausedSmoothed; 
	/**
	 * Population floor passed to the tree partition, which setData sets to 10000.
	 */
	protected float minpop = 0;

	// the regionalization output
	//
	protected SystemOutputNonstatic output = new SystemOutputNonstatic();
	/**
	 * One row per unit and one column per level of the partition; the code reads the last column
	 * as the finest level.
	 */
	protected int[][] regionalizationResult;
	protected MeasureMV measure = new MeasureMV_SSD();
	/**
	 * Population per unit, read from column popID and passed to the tree partition as the
	 * population that minpop is checked against.
	 */
	protected double[] controlpopulation;
	protected double[] measureReduction;
	/**
	 * Levels 1..k for the columns of regionalizationResult, used by saveRegionalizationResult to
	 * pick result columns.
	 */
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
	public BasicInstance[] data_cells;
	public DataEntries dataentries;
	protected double[] localEBSRate;
	protected double[] globalEBSRate;

	/**
	 * Column index of the case count being tested; the output file names use this value minus 2.
	 */
	public int seletedCancer;
	public int popID;
	/**
	 * Direction switch for the LLR measure and method: 0 selects high, anything else selects low.
	 */
	public int hlIdx;
	/**
	 * Population target for growing neighborhoods in calNeighbor; with the value 0 set in setData,
	 * only direct contiguity is used.
	 */
	private double EBSMinPop;

	/**
	 * Number of units, taken from the instance count of the CSV.
	 */
	private int n;
	private int sdlen;
	/**
	 * Number of randomized repetitions; p-values are computed with repeatTime + 1 as denominator.
	 */
	private int repeatTime;
	private InstanceData[] instances;
	private ShapeFile shp;
	private Shape[] shapes;
	private double[][] centroids;
	private int[][] neighbor;
	/**
	 * Both entries hold the same case column, so the two dimensions carry identical data.
	 */
	private int[] selVar;
	private int[] selNor;
	private float[] selWeight;
	/**
	 * Regions holding more than this percent of the total population get their likelihood ratios
	 * set to zero.
	 */
	private int maxSizePercentage;

	/**
	 * 0 selects the sum-of-squared-deviation measure and 1 the LLR measure.
	 */
	private int measureIdx;
	/**
	 * 0 tests only the finest partition level; 1 takes the maxima over every level.
	 */
	private int bottom_flag;
	
	/**
	 * Per unit, the high and low p-values of the region that holds it in the observed
	 * regionalization.
	 */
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
	/**
	 * One row per repetition holding the largest high and low ratios that the repetition produced.
	 */
	private double[][] permutate_lambda;
	private int dimension;
	/**
	 * Totals are int, so compound += truncates after each addition.
	 */
	private int[] temp_total_var;
	private int[] temp_total_nor;
	/**
	 * One slot per person, holding the unit index, used to relabel cases among persons.
	 */
	private int[] temp_whole_cancer_id;
	private int[] temp_cancer;
	
	
	/**
	 * 0 uses raw rates, 1 empirical Bayes smoothing, 2 kernel smoothing.
	 */
	private int smoothType;
	private KernelSmoother ks;
	
	
	protected double[] area;
	protected double[] perimeter;



	/**
	 * Entry point; setData reads the inputs and runs every test.
	 */
	public static void main(String[] args)
	{
		repeatRedcapSpatialSyntheticdata reg = new repeatRedcapSpatialSyntheticdata();
		reg.setData();
	}

	/**
	 * Configures the run, reads the inputs, derives neighbors and smoothing weights, then loops
	 * over case columns, testing and saving each. Any failure while reading the shapefile or CSV,
	 * more than 50000 rows, or a repeated ID ends the method without output.
	 */
	protected void setData()
	{
		minpop=10000;
		repeatTime = 99;
	
		
		this.maxSizePercentage=50;
		this.measureIdx=0;		
		this.bottom_flag=0;
		
		this.smoothType=2;
		
		this.EBSMinPop=0;
		
	
		int kernelK = 5;
		boolean kFixed = false;
		String kernelFunction = "gaussian";
		
		ReadCSVFile csv = null;		
		filename = "C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.shp";
		String contiguityFilePath = "C:/Documents and Settings/user1/My Documents/test/TP1000_1m_reduced_contiguity.ctg";
		String csvFile = "C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.csv";	
		
	
		popID =1;
		maxNumOfRegions = 100;
		

		try
		{
			// read shape geometries
			shp = new ShapeFile(filename);
			
			shapes = MapUtil.createPolygons(shp);
		
			Area[] shapesAsArea = new Area[shapes.length];
			// Area wrapping is needed because MapUtil.getCentroids takes Area objects.
			for (int i=0; i<shapes.length; i++) shapesAsArea[i] = new Area(shapes[i]);
			centroids = MapUtil.getCentroids(shapesAsArea);
			area = MapUtil.calculateArea(shp);
			perimeter = MapUtil.calculateArea(shp);
		
			csv = new ReadCSVFile(csvFile, true);
			SystemOutput.println(csv.rowCount + " rows and " + csv.colCount + " columns");

			// limit the number of rows, then check for duplicate IDs
			if (csv.rowCount > 50000)
			{
				return;
			} else
			{
				shapeIDtoIndex = new HashMap<String, Integer>();
				shapeIDs = new String[csv.rowCount];
				// Column 0 of the CSV is the unit ID; a repeated ID ends the run, since it would
				// break the ID-to-row map used to read contiguity.
				for (int i = 0; i < csv.rowCount; i++)
				{
					if (shapeIDtoIndex.containsKey(csv.values[i][0]))
					{
						return;
					} else
					{
						shapeIDtoIndex.put(csv.values[i][0], i);
						shapeIDs[i] = csv.values[i][0];
					}
				}
			}
			datainstances = csv.getDataSetByInstances();
			// Drops the raw CSV strings once the instances exist, to free memory.
			csv.values = null;
			csv = null;
			
			
			
		} catch (Exception e1)
		{
			return;
		}
	
		hlIdx = 0;
		// spatial data reading
		contiguity = new Hashtable[datainstances.getInstSize()];
		// The contiguity array is sized by instance count, so it must match the rows indexed in
		// shapeIDtoIndex.
		n = datainstances.getInstSize();

		instances = datainstances.getInstances();

		controlpopulation = new double[n];
		Arrays.fill(controlpopulation, 1);
		selNor = new int[]
		{ popID, popID };
		
		
		// Two identical population columns, one per dimension, used by the empirical Bayes
		// neighbor search.
		double[][] tempPOP = new double[n][2];
		for (int i = 0; i < n; i++)
		{
			controlpopulation[i] = instances[i].getOriginalElementValue(selNor[0]);
			for (int dim = 0; dim < 2; dim++)
				tempPOP[i][dim] = instances[i].getOriginalElementValue(selNor[0]);
		}
		
		
		sdlen = 2;

		try
		{
			// Fills one Hashtable per unit whose keys are neighbor indexes, mapped from IDs
			// through shapeIDtoIndex.
			RegUtil.readCCMatrix(contiguity, contiguityFilePath, shapeIDtoIndex);

		} catch (Exception e1)
		{
			e1.printStackTrace();
			return;
		}
		

		// Empirical Bayes neighborhoods come from calNeighbor; kernel neighborhoods come from
		// calNeighbor with k = 5 and centroids.
		if ( smoothType==1 )
			this.neighbor=calNeighbor(tempPOP);
		//using kernel smoother
		else if ( smoothType==2)
		{
			calNeighbor calN = new calNeighbor(kernelK, contiguity, centroids);
			this.neighbor=calN.getNeighbor();
			this.ks= new KernelSmoother(this.neighbor);
			double[] bandwidth=new double[this.neighbor.length];
			// Computes the kernel weights once; later kernelRate calls reuse them for every
			// repetition and case column.
			ks.kernel_weight(bandwidth, kFixed, this.neighbor, kernelFunction, centroids);		
		}

		selWeight = new float[] { (float) 1, (float) 1 };
		
		dimension = 2;
		this.temp_unit_var = new double[n][dimension];
		this.temp_unit_nor = new double[n][dimension];
		this.unit_var_used = new double[n][dimension];
		this.unit_nor_used = new double[n][dimension];
		this.permutate_lambda = new double[repeatTime][2];
		rad_weight = new int[n][dimension];
		cumu_weight = new double[n][dimension];
		unit_no_cancer = new double[n][dimension];
		
		// Population per unit is the same for every case column, so it and its total are built
		// once here.
		for (int i = 0; i < n; i++)
			for (int dim = 0; dim < (dimension); dim++)
				temp_unit_nor[i][dim] = instances[i].getOriginalElementValue(selNor[0]);
		
		this.temp_total_nor = new int[dimension];
		for (int i = 0; i < n; i++)
		{
			for (int dim = 0; dim < (dimension); dim++)
			{
				// Example: adding 2.7 and then 3.6 to 0 gives (int)2.7 = 2, then (int)5.6 = 5.
				this.temp_total_nor[dim] += this.temp_unit_nor[i][dim];
			}
		}
		
		// One slot per person, sized by the truncated population total of dimension 0.
		this.temp_whole_cancer_id = new int[this.temp_total_nor[0]];
		this.temp_cancer = new int[n];
		
		// Runs once, with j equal to 2.
		for(int j=2; j<3; j++)
		{
			regMethod = regMethods[5];
			
			// Tests case columns 1001 down to 863, 139 columns in all, since seletedCancer is p +
			// 2 and the files are named by p.
			for(int p=999; p>860; p--)
			{

			this.seletedCancer=p+2;
			selVar = new int[] { seletedCancer, seletedCancer };
			// Reloads case counts for the new column, with the same values in both dimensions.
			for (int i = 0; i < n; i++)
			{
				for (int dim = 0; dim < (dimension); dim++)
				{
					this.temp_unit_var[i][dim] = instances[i].getOriginalElementValue(selVar[0]);
				}
			}
			// A new totals array is made so sums from the previous column do not carry over.
			this.temp_total_var = new int[dimension];
			for (int i = 0; i < n; i++)
			{
				for (int dim = 0; dim < (dimension); dim++)
					this.temp_total_var[dim] += this.temp_unit_var[i][dim];
			}
			
			
			startRegionalization();
			
			// Writes the per-unit high and low p-values that startRegionalization left in
			// unit_p_value.
			this.savePvalue(this.unit_p_value);
			}			
		}

	}
	
	
	/**
	 * Writes region p-values, then the region labels for the levels in selectedLevels, as two CSV
	 * files sharing one base name.
	 */
	protected void saveRegionalizationResult(int[][] results, double[][] p_value)
	{
		String suffix = "_result";
		String so_method = "";
		if(this.smoothType>0)
			so_method = "SO";
		else if (this.smoothType==0)
			so_method = "OO";
		// Example: LLR method, kernel smoothing and seletedCancer 1001 give "_" plus the method
		// name, "_SO" and "999.csv".
		suffix = "_"+this.regMethod.toString()+"_"+so_method+new DecimalFormat("#0.#").format(this.seletedCancer-2)+".csv";
		
		String[] colnames = new String[selectedLevels.length + 1];
		String[] rownames = new String[results.length];

		colnames[0] = "ObjectID";          //the * colnames is the number of regions and rownames is the number of objects
		for (int i = 1; i < colnames.length; i++)
			colnames[i] = "regions" + selectedLevels[i - 1];
		for (int i = 0; i < rownames.length; i++)
			rownames[i] = shapeIDs[i] + ""; 

		int[][] selectedResults = new int[results.length][selectedLevels.length];
		for (int i = 0; i < results.length; i++)
			for (int j = 0; j < selectedLevels.length; j++)
			{
				// Level L is read from column L - 1 of the results, so level 1 is column 0.
				selectedResults[i][j] = results[i][selectedLevels[j] - 1];
			}
		String filename = "C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/kernel/WARD/"+suffix;

		// That method replaces the extension with "_pvalue.csv", so the two files do not collide.
		this.savePvalue(p_value, filename);

		int idx = filename.lastIndexOf('.');

		if (idx == -1)
		{
			filename += ".csv";
		} else
		{
			// The name already ends in .csv, so this step keeps it unchanged.
			filename = filename.substring(0, idx) + ".csv";
		}

		ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);
	}

	/**
	 * Writes one row per unit with its high and low p-values, named by method, smoothing and case
	 * column.
	 */
	protected void savePvalue(double[][] results)
	{
		String so_method = "";
		if(this.smoothType>0)
			so_method = "SO";
		else if (this.smoothType==0)
			so_method = "OO";
	
		String suffix = this.regMethod.toString()+"_"+so_method+ new DecimalFormat("#0.#").format(this.seletedCancer-2)+".csv";

		String filename = "C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/kernel/ALK/"+suffix;

		// For an n-by-2 input the header has 3 names: RegionID, High and Low.
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];

		colnames[0] = "RegionID";
		
		// Row names are unit indexes, not shape IDs.
		for (int i = 0; i < rownames.length; i++)
			rownames[i] = Integer.toString(i);
	
		colnames[colnames.length-2] = "High";
		colnames[colnames.length-1] = "Low";

		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}

	/**
	 * Writes a p-value table beside the given file by swapping its extension for "_pvalue.csv".
	 */
	protected void savePvalue(double[][] results, String filename)
	{
		int idx = filename.lastIndexOf('.');

		if (idx == -1)
		{
			filename += "_pvalue.csv";
		} else
		{
			filename = filename.substring(0, idx) + "_pvalue.csv";
		}

		// Example: a width of 3 gives RegionID, Reg_1, Reg_2 and Min.
		String[] colnames = new String[results[0].length + 1];
		String[] rownames = new String[results.length];

		colnames[0] = "RegionID";

		for (int i = 1; i < colnames.length - 1; i++)
			colnames[i] = "Reg_" + Integer.toString(i);

		for (int i = 0; i < rownames.length; i++)
			rownames[i] = Integer.toString(i);
	
		colnames[colnames.length - 1] = "Min";

		ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
	}


	/**
	 * Turns count and population arrays into rate instances: raw and normalized rates, then
	 * smoothed rates, each scaled by selWeight. Results replace temp_dataused and
	 * temp_datausedSmoothed. Units whose original rate is NaN are skipped, leaving trailing null
	 * entries. On an exception the fields keep their previous contents.
	 */
	public void tempBasicInstanceGenearte(double[][] temp_cancer, double[][] temp_pop, float[] selWeight)
	{

		float[][] values = new float[n][sdlen];
		float[][] originalvals = new float[n][sdlen];
		float[][] smoothedValues = new float[n][sdlen];
		float[][] smoothedOriginalvals = new float[n][sdlen];
		double[][] cancer = new double[n][sdlen];
		double[][] population = new double[n][sdlen];

		double[][] tempvalues = new double[sdlen][];
		double[][] tempOrigValues = new double[sdlen][];
		double[] tempStdDev = new double[sdlen];
		int[] normVariable = new int[sdlen];

		// normalize the data
		for (int d = 0; d < sdlen; d++)
		{
			// With popID 1 this is 0, so every dimension is treated as a rate.
			normVariable[d] = popID - 1;
			if (normVariable[d] != -1)
			{
				tempvalues[d] = new double[n];
				for (int ins = 0; ins < n; ins++)
				{
					// got to deal with zero rates
					double v1;
					double v2;
					v1 = temp_cancer[ins][d];
					v2 = temp_pop[ins][d];
					cancer[ins][d] = v1;
					population[ins][d] = v2;
					double rate;
					// NaN marks missing data; a zero population gives rate 0 so no unit divides by
					// zero.
					if (Double.isNaN(v1) || Double.isNaN(v2))
					{
						rate = Double.NaN;
					} else if (Double.compare(v2, 0) == 0)
					{
						rate = 0;
					} else
					{
						rate = v1 / v2;
					}

					tempvalues[d][ins] = rate;

				}
				tempOrigValues[d] = new double[n];
				// Keeps the unnormalized rates before normalizingData changes tempvalues.
				System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
				
				double[] normalizingStdDev = datainstances.normalizingData(tempvalues[d]);
				// A null result means all rates were equal, so every normalized value is 0 and the
				// deviation is 0.
				if (normalizingStdDev == null)
				{
					System.out.println("One of more set of normalized values should not be all equal. \n" +
									"Please reselect normalizing variables or reselect variables to normalize.");
					Arrays.fill(tempvalues[d], 0);
					normalizingStdDev = new double[]{0, 0};
				}
				// Only index 1 of the returned array is kept, as the dimension's deviation.
				tempStdDev[d] = normalizingStdDev[1];
			}
		}

		BasicInstance[] data_cells = new BasicInstance[n];
		BasicInstance[] SmoothedDataCells = new BasicInstance[n];

		double[][] originalSmoothRate;
		double[][] normalizedSmoothRate;
		
		//empirical Bayes smoothing
		if (this.smoothType==1)
		{
			// Smoothing receives raw counts and populations, not the rates computed above.
			EmpiricalBayesSmoother LBS = new EmpiricalBayesSmoother(cancer, population, neighbor);
			originalSmoothRate = LBS.getOriginalLEBSRate();
			normalizedSmoothRate = LBS.getNormalizedEBSRate();
		}
		//using kernel smoother
		else if ( smoothType==2)
		{
			this.ks.kernelRate(cancer, population);
			originalSmoothRate = ks.getOriginalKR();
			normalizedSmoothRate = ks.getNormalizedKR();
		}		
		else
		{
			// Without smoothing, the smoothed arrays are copies of the raw ones, so later code can
			// read both the same way.
			originalSmoothRate = new double[sdlen][n];
			normalizedSmoothRate = new double[sdlen][n];
			for (int d = 0; d < sdlen; d++)
			{
				System.arraycopy(tempvalues[d], 0, normalizedSmoothRate[d], 0, n);
				System.arraycopy(tempOrigValues[d], 0, originalSmoothRate[d], 0, n);
			}
		}

		// count is the next output slot; it lags ins once a NaN unit has been skipped.
		int count = 0;
		boolean nullvalue = false;
		double v, originalv, vs, originalvs;
		boolean[] ratetype = new boolean[sdlen];
		float[] rateDenominator = new float[sdlen];

		boolean[] smoothedratetype = new boolean[sdlen];
		float[] smoothedRateDenominator = new float[sdlen];
		try
		{
			for (int ins = 0; ins < n; ins++)
			{
				nullvalue = false;
				for (int dim = 0; dim < sdlen; dim++)
				{
					if (normVariable[dim] != -1)
					{
						ratetype[dim] = true;
						smoothedratetype[dim] = false;
						v = tempvalues[dim][ins];
						originalv = tempOrigValues[dim][ins];
						// Smoothed rates are read at count, not ins, so they line up with the kept
						// units.
						vs = normalizedSmoothRate[dim][count];
						originalvs = originalSmoothRate[dim][count];
						// The rate denominator is the population column of the instance, read one
						// past normVariable.
						rateDenominator[dim] = (float) instances[ins].getOriginalElementValue(normVariable[dim] + 1);
					} else
					{
						ratetype[dim] = false;
						smoothedratetype[dim] = false;
						v = temp_cancer[ins][dim];
						originalv = temp_cancer[ins][dim];
						vs=v;
						originalvs=originalv;
					}

					// A NaN original value drops the whole unit, for every dimension.
					if (Double.isNaN(originalv))
					{
						nullvalue = true;
						break;
					}
				
					values[count][dim] = (float) (v*selWeight[dim]);
					originalvals[count][dim] = (float) originalv;
					smoothedValues[count][dim] = (float) (vs*selWeight[dim]);
					smoothedOriginalvals[count][dim] = (float) originalvs;
				}

				if (!nullvalue)
				{
					// Both instances keep the unit's CSV ID, so regions can be traced back to
					// units.
					data_cells[count] = new BasicInstance(n - 1, instances[ins].getId(), values[count], originalvals[count],
							ratetype, rateDenominator);
					SmoothedDataCells[count] = new BasicInstance(n - 1, instances[ins].getId(), smoothedValues[count],
							smoothedOriginalvals[count], smoothedratetype, smoothedRateDenominator);
					count++;
				}
			}

		} catch (Exception e1)
		{
			e1.printStackTrace(System.err);
			return;
		}

		
		// Replaced only after every unit has been processed.
		temp_dataused = data_cells;
		temp_datausedSmoothed = SmoothedDataCells;
	}

	
	
	
	
	
	/**
	 * Calculate neighbors
	 * */
	private int[][] calNeighbor(double[][] tempPopulation)
	{
		// Builds neighbor lists from the first population column: each list is the unit itself
		// followed by its contiguous units. When EBSMinPop truncates to a nonzero int, the
		// population-constrained search is used instead.
		double[] temp_pop = new double[tempPopulation.length];
		for (int ins = 0; ins < tempPopulation.length; ins++)
		{
			temp_pop[ins] = tempPopulation[ins][0];
		}
		int[][] neighbor = new int[tempPopulation.length][];
		for (int i = 0; i < tempPopulation.length; i++)
		{
			int[] conItem;
			if ( (int)EBSMinPop == 0)
				conItem = contiguityItem(i, contiguity);
			else
				conItem = contiguityItem(i, contiguity, temp_pop, EBSMinPop, centroids);
			neighbor[i] = conItem;
		}
		return neighbor;
	}
	
	
	/**
	 * Grows a neighbor list from unit ID until the summed denominator reaches popConstraint. Each
	 * pass adds the contiguous units of curID to a search list without duplicates. It then picks
	 * the listed unit closest to ID's centroid, adding its denominator and index. The closest
	 * distance carries over between passes, so a later pass changes the pick only for a strictly
	 * nearer unit. If ID alone meets the constraint, the list is just ID.
	 */
	private int[] contiguityItem(int ID, Hashtable[] contiguityH, double[] denominator, double popConstraint, double[][] centroids)
	{

		int[] contiguityItem = (int[]) null;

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
		int i, p;

		while (tempSum < popConstraint)
		{

			// Index 0 of the returned array is the unit itself, so the loop below starts at 1.
			int[] tempContiguityItem = contiguityItem(curID, contiguityH);

			for (i = 1; i < tempContiguityItem.length; i++)
			{
				if (!searchList.contains(tempContiguityItem[i]))
				{
					searchList.add(tempContiguityItem[i]);
				}
			}

			for (i = 0; i < searchList.size(); i++)
			{

				tempID = (searchList.get(i)).intValue();

				tempDist = Math
						.sqrt((centroids[tempID][0] - curCentroid[0]) * (centroids[tempID][0] - curCentroid[0])
								+ (centroids[tempID][1] - curCentroid[1]) * (centroids[tempID][1] - curCentroid[1]));
				if (tempDist < tempMinDist)
				{
					tempMinDist = tempDist;
					tempMinID = tempID;
					tempMinPop = denominator[tempMinID];
				}
			}
			tempSum = tempSum + tempMinPop;
			contiguityList.add(tempMinID);

		}

		contiguityItem = new int[contiguityList.size()];

		for (p = 0; p < contiguityList.size(); p++)
		{
			int temp_value = (contiguityList.get(p)).intValue();
			contiguityItem[p] = temp_value;
		}

		return contiguityItem;

	}

	/**
	 * Takes units in the order arrayIndices gives for row ID of the distance matrix and adds their
	 * denominators until the sum is strictly above temp_minpop. Example: values 4000, 3000, 5000
	 * with temp_minpop 6000 stop after two units at 7000. If the sum never passes the limit, every
	 * unit is returned.
	 */
	public int[] contiguityItem(int ID, double[] denominator, double temp_minpop, double[][] temp_cen_dis)
	{
		int[] indice = arrayIndices(temp_cen_dis[ID]);
		double sum = 0;
		int i, p;
		ArrayList<Integer> contiguity_list = new ArrayList<Integer>();
		for (i = 0; i < indice.length; i++)
		{
			sum += denominator[indice[i]];
			contiguity_list.add(indice[i]);
			if (sum - temp_minpop > 0)
			{
				break;
			}
		}
		int[] contiguityItem = new int[contiguity_list.size()];
		for (p = 0; p < contiguity_list.size(); p++)
		{
			int temp_value = (contiguity_list.get(p)).intValue();
			contiguityItem[p] = temp_value;
		}
		return contiguityItem;

	}

	/**
	 * Returns the original indexes of test in the order ArrayOrder's natural ordering sorts the
	 * values.
	 */
	public int[] arrayIndices(double[] test)
	{
		ArrayOrder[] ao = new ArrayOrder[test.length];

		for (int i = 0; i < test.length; i++)
		{
			ao[i] = new ArrayOrder(i, test[i]);
		}

		Arrays.sort(ao);
		int[] indice = new int[ao.length];
		for (int i = 0; i < test.length; i++)
			indice[i] = ao[i].id;

		return indice;

	}


	/**
	 * Returns ID followed by the keys of its contiguity table, parsed as ints. The neighbor order
	 * follows the Hashtable enumeration. A key that does not parse as an integer throws
	 * NumberFormatException.
	 */
	public int[] contiguityItem(int ID, Hashtable[] contiguityH)
	{

		int[] contiguityItem = new int[contiguityH[ID].size() + 1];
		int i;

		contiguityItem[0] = ID;

		i = 1;

		for (Enumeration e = contiguityH[ID].keys(); e.hasMoreElements();)
		{
			contiguityItem[i] = Integer.parseInt(e.nextElement().toString().trim());
			i++;
		}

		return contiguityItem;
	}

	/**
	 * Sums the two unit columns, cases and population, into each unit's region. Region ids must
	 * lie in 0..num_region_id-1. Example: ids {0,1,0} with cases {2,3,4} give region 0 six cases
	 * and region 1 three.
	 */
	protected double[][] cal_region_attri(double[][] temp_unit_attri, int[] temp_region_id, int num_region_id)
	{
		double[][] temp_region_attri = new double[num_region_id][2];
		for (int i = 0; i < temp_region_id.length; i++)
		{
			temp_region_attri[temp_region_id[i]][0] = temp_region_attri[temp_region_id[i]][0] + temp_unit_attri[i][0];
			temp_region_attri[temp_region_id[i]][1] = temp_region_attri[temp_region_id[i]][1] + temp_unit_attri[i][1];
		}
		return temp_region_attri;
	}


	/**
	 * Runs the Monte Carlo test for the current case column. Each repetition randomizes cases,
	 * regionalizes, and records the largest high and low ratios. The real data is then
	 * regionalized and each region gets the share of repetitions whose maximum reaches its ratio.
	 * temp_unit_var, temp_unit_nor and both totals must already be filled.
	 */
	protected void startRegionalization()
	{
		for (int i = 0; i < n; i++)
			for (int dim = 0; dim < dimension; dim++)
			{
				unit_var_used[i][dim] = temp_unit_var[i][dim];
				unit_nor_used[i][dim] = temp_unit_nor[i][dim];
			}
		
		// Option 3, fixed here, shuffles case labels among persons and keeps each unit's
		// population.
		int random_option = 3;//0 is swap, 1 is radamucher, 2 is re-simulation, 3 is re-labing
		
		int[] region_id = new int[n];
		
		double[] temp_max_lambda;
		
		likelihoodRate LLR = new likelihoodRate();
		
		if (random_option == 0)
		{
			for (int i = 0; i < n; i++)
			{
				temp_list.add(i);
			}
		}
		
		else if (random_option == 1)
		{
			// Option 1 weights come from the observed case counts.
			for (int i = 0; i < rad_weight.length; i++)
			{
				for (int dim = 0; dim < dimension; dim++)
				{
					rad_weight[i][dim] = (int) temp_unit_var[i][dim];
				}
			}
		}
		
		else if (random_option == 2)
		{
			// Option 2 prepares running case sums per dimension.
			double[] temp_weight = new double[temp_unit_var[0].length];
			for (int i = 0; i < rad_weight.length; i++)
			{
				for (int dim = 0; dim < dimension; dim++)
				{
					temp_weight[dim] = temp_weight[dim] + temp_unit_var[i][dim];
					cumu_weight[i][dim] = temp_weight[dim];
				}
			}
		}
		
		else if (random_option == 3)
		{
			// Option 3 needs each unit's non-case count, its population minus its cases.
			for (int i = 0; i < rad_weight.length; i++)
			{
				for (int dim = 0; dim < dimension; dim++)
				{
					unit_no_cancer[i][dim] = temp_unit_nor[i][dim] - temp_unit_var[i][dim];
				}
			}
		}
		
		// Overall rate, used as each person's case probability in option 2.
		double[] total_rate = new double[dimension];
		for (int dim = 0; dim < dimension; dim++)
			total_rate[dim] = ((double)temp_total_var[dim]+0.0)/(double)temp_total_nor[dim];
		
		
		for(int rep=0; rep<repeatTime; rep++)
		{
			double temp_sum = 0;
			output.println("\n============================");
			output.println("Repeat #" + Integer.toString(rep+1));
			output.println("============================\n");
			if (random_option == 0)
			{
				// Option 0 moves each unit's counts to a shuffled position, so counts and
				// populations stay paired.
				Collections.shuffle(temp_list);
				
				for (int k = 0; k < temp_list.size(); k++)
				{
					int value = temp_list.get(k);
					for (int dim = 0; dim < dimension; dim++)
					{
						unit_var_used[k][dim] = temp_unit_var[value][dim];
						unit_nor_used[k][dim] = temp_unit_nor[value][dim];
					}
				}
			}
			
			else if (random_option == 1)
			{
				//only the first variable is resampled, the second copies it
				for (int dim = 0; dim < 1; dim++)
				{
					int[] temp_cancer = new int[n];
					// Draws temp_total_var[0] cases, each landing on the index the generator
					// returns.
					WeightedRandomGenerator x = new WeightedRandomGenerator(rad_weight[dim]);
					for (int k = 0; k < temp_total_var[dim]; k++)
					{
						int temp = x.getNext();
						temp_cancer[temp] = temp_cancer[temp] + 1;
					}
					for (int k = 0; k < temp_cancer.length; k++)
						unit_var_used[k][dim] = temp_cancer[k];
				}
				
				for (int k = 0; k < n; k++)
					unit_var_used[k][1] = unit_var_used[k][0];
			}
			
			else if (random_option == 2)
			{
				for (int dim = 0; dim < 1; dim++)
				{
					int[] temp_cancer = new int[n];
					// Each person of unit k becomes a case with probability total_rate, so the
					// total case count varies; the totals are updated to match.
					Random rand=new Random();
					for (int k = 0; k < n; k++)
						for(int p=0; p < temp_unit_nor[k][dim]; p++)
						{
							double temp_value= rand.nextDouble();
							if (temp_value < total_rate[dim])
								temp_cancer[k]=temp_cancer[k] + 1;
						}
					
					for (int k = 0; k < temp_cancer.length; k++)
						unit_var_used[k][dim] = temp_cancer[k];
					
					temp_sum = 0;
					for (int k = 0; k < temp_cancer.length; k++)
					{
						temp_sum = temp_sum + temp_cancer[k];
					}
					temp_total_var[dim] = (int) temp_sum;
					
				}
				for (int k = 0; k < n; k++)
					unit_var_used[k][1] = unit_var_used[k][0];
				temp_total_var[1] = temp_total_var[0];
			}

			else if (random_option == 3)
			{
				// Counts are rebuilt from zero each repetition because temp_cancer is a shared
				// field.
				for (int k = 0; k < n; k++)
					temp_cancer[k] = 0;
				int id = 0;
				// Lays out persons with cases first, then non-cases, each slot holding its unit
				// index.
				for (int k = 0; k < n; k++)
				{
					for (int p = 0; p < temp_unit_var[k][0]; p++)
					{
						temp_whole_cancer_id[id] = k;
						id++;
					}
				}
				for (int k = 0; k < n; k++)
				{
					for (int p = 0; p < unit_no_cancer[k][0]; p++)
					{
						temp_whole_cancer_id[id] = k;
						id++;
					}
				}
				
				Random rand = new Random();
				// Only the first temp_total_var[0] slots are cases. Pass k swaps case slot k with a
				// random slot from k onwards, so the case slots become a uniform random draw of
				// persons, while the total case count and each unit's population are preserved.
				for (int k = 0; k < temp_total_var[0]; k++)
				{
					int random_b = k + rand.nextInt(temp_total_nor[0] - k);
					int temp_value = temp_whole_cancer_id[k];
					temp_whole_cancer_id[k] = temp_whole_cancer_id[random_b];
					temp_whole_cancer_id[random_b] = temp_value;
					
				}
				// Tallies the chosen case slots back into per-unit counts.
				for (int k = 0; k < temp_total_var[0]; k++)
				{
						temp_cancer[temp_whole_cancer_id[k]] = temp_cancer[temp_whole_cancer_id[k]] + 1;
				}
				for (int k = 0; k < temp_cancer.length; k++)
					unit_var_used[k][0] = temp_cancer[k];
				// The second dimension mirrors the first, as in the observed data.
				for (int k = 0; k < n; k++)
					unit_var_used[k][1] = unit_var_used[k][0];
			}
			
			// Populations are not randomized, so only the case columns differ from the real data.
			tempBasicInstanceGenearte(unit_var_used, unit_nor_used, selWeight);
			this.regionalizationResult = startRegionalization(this.regMethod, temp_dataused, temp_datausedSmoothed);

			
			temp_max_lambda = new double[]{0,0};				
			
			// Column 0 holds cases and column 1 population, the layout that cal_region_attri and
			// the ratio methods expect.
			double[][] unit_attri_used = new double[n][2];
			for (int i = 0; i < n; i++)
			{
				unit_attri_used[i][0] = unit_var_used[i][0];
				unit_attri_used[i][1] = unit_nor_used[i][0];
			} 
			
			if(this.bottom_flag==0)
			{
				
				// The last column is the finest level, and its region count is taken as the number
				// of columns.
				int reg = regionalizationResult[0].length;
				
				for (int j = 0; j < n; j++)
				{
					region_id[j] = regionalizationResult[j][reg-1];
				}
				
				region_attri = cal_region_attri(unit_attri_used, region_id, reg);
			
				double[][] temp_lambda = new double[2][region_attri.length];
			
				temp_lambda[0] = LLR.per_region_high_likelihood_ration(region_attri, this.temp_total_var[0], this.temp_total_nor[0]);
				temp_lambda[1] = LLR.per_region_low_likelihood_ration(region_attri, this.temp_total_var[0], this.temp_total_nor[0]);
			
				for (int j = 0; j < region_attri.length; j++)
				{
					// Int arithmetic with truncating division: with maxSizePercentage 50 and a
					// total of 1001, the limit is 50 * 1001 / 100 = 500.
					if (region_attri[j][1] > this.maxSizePercentage * this.temp_total_nor[0] / 100)
					{
						temp_lambda[0][j] = 0;
						temp_lambda[1][j] = 0;
					}
				}
				
				// The maxima start at 0 and use >=, so a repetition whose regions are all over the
				// size limit records 0.
				for (int j = 0; j < region_attri.length; j++)
				{
					if (temp_lambda[0][j] >= temp_max_lambda[0])
						temp_max_lambda[0] = temp_lambda[0][j];
					if (temp_lambda[1][j] >= temp_max_lambda[1])
						temp_max_lambda[1] = temp_lambda[1][j];
				}

			}
			
			if(this.bottom_flag==1)
			{
				
				// Level reg is assumed to hold reg + 1 regions, labelled 0..reg.
				for(int reg=0; reg < regionalizationResult[0].length; reg++)
				{
					for (int j = 0; j < n; j++)
					{
						region_id[j] = regionalizationResult[j][reg];
					}
					region_attri = cal_region_attri(unit_attri_used, region_id, reg+1);
					double[][] temp_lambda = new double[2][region_attri.length];
					temp_lambda[0] = LLR.per_region_high_likelihood_ration(region_attri, this.temp_total_var[0],
					this.temp_total_nor[0]);
					temp_lambda[1] = LLR.per_region_low_likelihood_ration(region_attri, this.temp_total_var[0],
							this.temp_total_nor[0]);
					
					for (int j = 0; j < region_attri.length; j++)
					{
						if (region_attri[j][1] > this.maxSizePercentage * this.temp_total_nor[0] / 100)
						{
							temp_lambda[0][j] = 0;
							temp_lambda[1][j] = 0;
						}
					}
					
					for (int j = 0; j < region_attri.length; j++)
					{
						if (temp_lambda[0][j] >= temp_max_lambda[0])
							temp_max_lambda[0] = temp_lambda[0][j];
						if (temp_lambda[1][j] >= temp_max_lambda[1])
							temp_max_lambda[1] = temp_lambda[1][j];
					}
				}
			}
			
			// A new array is made per repetition, so rows do not share storage.
			this.permutate_lambda[rep] = temp_max_lambda;
		}
		
		
		// Rebuilds instances from the unrandomized counts and keeps them in dataused.
		tempBasicInstanceGenearte(this.temp_unit_var, this.temp_unit_nor, selWeight);
		this.dataused = this.temp_dataused;
		this.datausedSmoothed = this.temp_datausedSmoothed;
		this.regionalizationResult = startRegionalization(this.regMethod, dataused, datausedSmoothed);
		
		int region_length = this.regionalizationResult[0].length;
		
		double[][] unit_attri_used = new double[n][2];
		for (int i = 0; i < n; i++)
		{
			unit_attri_used[i][0] = this.temp_unit_var[i][0];
			unit_attri_used[i][1] = this.temp_unit_nor[i][0];
		}
		
		unit_p_value = new double[n][2];
		
		for (int i = 0; i < n; i++)
		{
			region_id[i] = this.regionalizationResult[i][region_length-1];
		}
		
		region_attri = cal_region_attri(unit_attri_used, region_id, region_length);
		double[][] region_lambda = new double[2][region_length];
		for (int i = 0; i < region_lambda[0].length; i++)
		{
			// Region totals are cast to int, dropping any fraction before the Poisson ratios are
			// computed.
			region_lambda[0][i] = LLR.cal_poisson_likelihood_ratio((int) region_attri[i][0], this.temp_total_var[0],
					(int) region_attri[i][1], this.temp_total_nor[0]);
			region_lambda[1][i] = LLR.cal_low_poisson_likelihood_ratio((int) region_attri[i][0], this.temp_total_var[0],
					(int) region_attri[i][1], this.temp_total_nor[0]);
		}
		
		// The same size limit as in the repetitions applies, so observed and simulated maxima are
		// comparable.
		for (int j = 0; j < region_lambda[0].length; j++)
		{
			if (region_attri[j][1] > this.maxSizePercentage * this.temp_total_nor[0] / 100)
			{
				region_lambda[0][j] = 0;
				region_lambda[1][j] = 0;
			}
		}
		
		int[][] region_lambda_count = new int[2][region_lambda[0].length];
		
		// Counts the repetitions whose maximum is at least the region's ratio; ties count against
		// the region.
		for (int i = 0; i < region_lambda[0].length; i++)
		{
			for (int j = 0; j < this.repeatTime; j++)
			{
				if (region_lambda[0][i] <= permutate_lambda[j][0])
					region_lambda_count[0][i] = region_lambda_count[0][i] + 1;
				if (region_lambda[1][i] <= permutate_lambda[j][1])
					region_lambda_count[1][i] = region_lambda_count[1][i] + 1;
			}
		}
		
		double[][] p_value = new double[2][region_lambda[0].length];
		
		for (int i = 0; i < region_lambda[0].length; i++)
		{
			// Monte Carlo p-value: one plus the number of repetitions whose maximum lambda reaches
			// this region's, divided by repeatTime + 1. With 99 repetitions and 4 maxima at least as
			// large, p = 5 / 100 = 0.05. Ties count, so the smallest possible value is 1 / 100.
			p_value[0][i] = ((double) region_lambda_count[0][i] + 1.0) / (this.repeatTime + 1);
			p_value[1][i] = ((double) region_lambda_count[1][i] + 1.0) / (this.repeatTime + 1);
		}
		
		// Each unit takes the p-values of its region at the finest level.
		for (int i = 0; i < n; i++)
		{
			int temp_value = region_id[i];
			unit_p_value[i][0] = p_value[0][temp_value];
			unit_p_value[i][1] = p_value[1][temp_value];
		}
		
		// Level i + 1 stands for column i of the result.
		this.selectedLevels = new Integer[this.regionalizationResult[0].length];
		for (int i = 0; i < this.regionalizationResult[0].length; i++)
			selectedLevels[i] = i + 1;
	}
	/**
	 * False while a tree partition runs, true once its result is stored.
	 */
	protected boolean regFinished = false;

	/**
	 * Builds one cell per instance, configures the measure and method, and runs the tree
	 * partition. The smoothed instances build the tree whenever smoothType is above zero. The raw
	 * instances always supply the measure's data matrix and rate weights. Also updates
	 * regionalizationResult and measureReduction.
	 */
	protected int[][] startRegionalization(Regionalization reg, BasicInstance[] temp_dataused, BasicInstance[] temp_datausedSmoothed)
	{
		
		if (this.smoothType > 0)
		{
			this.dataBuildT = temp_datausedSmoothed;
			this.dataPartitionT = temp_dataused;
		} 
		else if (this.smoothType == 0)
		{
			
			this.dataBuildT = temp_dataused;
			this.dataPartitionT = temp_dataused;
		}

		regFinished = false;
	

		// Prints the first five control populations, so at least five units are needed.
		System.out.println("region pop > " + minpop + "\n\tpop of the first 5 features:");
		for (int i = 0; i < 5; i++)
			System.out.println("\t" + controlpopulation[i]);

		
		
		BasicCell[] cells = new BasicCell[dataPartitionT.length];
		// Dimension count and rate flags are taken from the first instance and assumed to hold for
		// all.
		int[] dims = new int[dataPartitionT[0].getNumOfDimensions()];

		boolean[] rateData = new boolean[dims.length];
	
		for (int i = 0; i < dims.length; i++)
		{
			dims[i] = i;
			if (dataPartitionT[0].isRate(i))
				rateData[i] = true;
			else
				rateData[i] = false;
		}

		// create cells
		double[][] dataRowCol = new double[cells.length][dims.length];
		double[][] rateDenominatorColRow = new double[dims.length][];

		
		for (int i = 0; i < dataPartitionT.length; i++)
		{
			
			cells[i] = new BasicCell(i, dims, null, true);
			for (int k = 0; k < dims.length; k++)
				dataRowCol[i][k] = dataPartitionT[i].getElement(k);

			// The cell holds the build instance, while dataRowCol holds the partition values.
			cells[i].addInstance(dataBuildT[i], false);
			
		}

		for (int d = 0; d < dims.length; d++)
		{
	
			if (rateData[d])
			{
				// Rate weights are read from the raw instances for every rate dimension.
				rateDenominatorColRow[d] = new double[temp_dataused.length];
				for (int i = 0; i < temp_dataused.length; i++)
					rateDenominatorColRow[d][i] =  temp_dataused[i].getWeight(d);
			}
		}
		
		if (measureIdx == 0)
		{
			measure = new MeasureMV_SSD();
			measure.setData(dataRowCol, null, rateDenominatorColRow);
		} else if (measureIdx == 1)
		{
			// The LLR measure works on counts, so rate values are turned back into counts with the
			// first weight column and rounded.
			measure = new MeasureMV_LLR();
			for (int i = 0; i < dataPartitionT.length; i++)
				for (int k = 0; k < dims.length; k++)
					if (rateData[k])
						dataRowCol[i][k] =
								Math.round(dataPartitionT[i].getOriginalElementValue(k) * rateDenominatorColRow[0][i]);
			measure.setData(dataRowCol, null, rateDenominatorColRow); //TODO check here for rounding!!!!
			measure.setHighLowLLR(this.hlIdx);
			measure.setMaxSize(maxSizePercentage);
		}

		// Sets the LLR method's direction from hlIdx, with 0 selecting high, and passes the area
		// and perimeter arrays.
		if (reg.toString().trim() == "LLR")
		{
			LLRRegionalization llrReg = (LLRRegionalization) reg;
			boolean highLow = true;
			if (hlIdx == 1)
				highLow = false;
			llrReg.setHighLow(highLow);
			llrReg.setArea(area);
			llrReg.setPerimeter(perimeter);
		}

		// A static field, so this stopping rule applies to every tree partition node.
		TreePartitionNodeFTArtHutest.stoppingRule = 1;
		// Partitions with contiguity, minpop as the floor on controlpopulation, and at most
		// maxNumOfRegions regions.
		TreePartitionFTArtHutest tr =
				new TreePartitionFTArtHutest(cells, null, contiguity, reg, measure, controlpopulation, minpop, maxNumOfRegions, false,
						0, true, output, true);

		regionalizationResult = tr.getResult();
		measureReduction = tr.getMeasureReduction();
		
		// Marks completion only after both result and measure reduction are stored.
		regFinished = true;
		
		return regionalizationResult;
	}

}
