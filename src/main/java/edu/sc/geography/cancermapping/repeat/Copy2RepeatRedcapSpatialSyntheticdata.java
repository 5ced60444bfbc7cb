/*
 * Runs a Monte Carlo significance test for spatial clusters found by tree-based regionalization.
 * setData reads polygon centroids, unit attributes and a contiguity file, then for each cancer
 * column stores observed case and population counts in shared fields before calling the
 * no-argument startRegionalization. That method permutes cases over the population repeatTime
 * times. It regionalizes each permuted map and keeps the largest high and low likelihood ratios,
 * then regionalizes the observed map and ranks each region's ratios against those maxima to get
 * per-unit p-values, which savePvalue writes out. tempBasicInstanceGenearte must run before each
 * tree build, because the builder reads the instances it leaves in temp_dataused and
 * temp_datausedSmoothed.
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
import edu.sc.geography.cancermapping.MeasureMV_LLR;
import edu.sc.geography.cancermapping.TreePartitionFTArtHutest;
import edu.sc.geography.cancermapping.TreePartitionNodeFTArtHutest;
import edu.sc.geography.cancermapping.WeightedRandomGenerator;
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
 * Runs REDCAP repeatedly on permuted synthetic data and calculates p-values of the detected regions.
 */
public class Copy2RepeatRedcapSpatialSyntheticdata{
  private static final long serialVersionUID = 1L;
  private Regionalization regMethod;
  /**
   * Candidate tree builders; setData always uses the first entry.
   */
  protected Regionalization[] regMethods = {
      new WARDRegionalization(), new ALKDynamicRegionalization(),
      new CLKDynamicRegionalization(), new MSTDynamicRegionalization(),
      new MSTStaticRegionalization()};
  /**
   * One Hashtable per unit, indexed like the CSV rows; its keys are neighbor indices that
   * contiguityItem parses as integers, and the tree builder also reads it.
   */
  protected Hashtable[] contiguity;
  /**
   * setData overwrites this default with 100 before any tree is built.
   */
  protected int maxNumOfRegions = 10;
  protected BasicInstance[] dataused;
  protected BasicInstance[] datausedSmoothed;
  /**
   * Instances whose values are added to the tree cells, chosen by soIdx.
   */
  protected BasicInstance[] dataBuildT;
  /**
   * Instances whose values fill the measure's data matrix, chosen by soIdx.
   */
  protected BasicInstance[] dataPartitionT;

  /**
   * Output slots of tempBasicInstanceGenearte, read by the next tree build.
   */
  protected BasicInstance[] temp_dataused;
  protected BasicInstance[] temp_datausedSmoothed;

  /**
   * Minimum region population passed to the tree builder; setData sets it to 10000.
   */
  protected float minpop = 0;
  protected SystemOutputNonstatic output = new SystemOutputNonstatic();

  /**
   * Rows are units and columns are levels; column c is treated as holding region ids from 0 to c,
   * so the last column is the finest level.
   */
  protected int[][] regionalizationResult;
  protected MeasureMV measure = new MeasureMV_SSD();

  protected double[] controlpopulation;

  protected double[] measureReduction;

  public Integer[] selectedLevels; //the levels to display
  
  protected String[] shapeIDs;
  
  private String filename;

  /**
   * Maps the CSV first-column ID to its row index; readCCMatrix uses it to turn IDs in the
   * contiguity file into indices.
   */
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
  
  public int seletedCancer;
  
  public int popID;
  /**
   * Selects the build and partition data: 0 is smoothed build with raw partition, 1 is raw for
   * both, 2 is smoothed for both; the file-name tags SO, OO and SS follow the same order.
   */
  public int soIdx;
  /**
   * Passed to the LLR measure only, so it has an effect only when measureIdx is 1.
   */
  public int hlIdx;
  /**
   * Zero selects contiguity neighbors for smoothing; any other value selects nearest-centroid
   * neighbors up to this population.
   */
  private double EBSMinPop;
  private int n;
  private int sdlen;
  /**
   * Number of permutations; permutate_lambda holds one row per repeat, and the p-value denominator
   * is this plus one.
   */
  private int repeatTime;
  private InstanceData[] instances;

  private ShapeFile shp;
  private Shape[] shapes;
  /**
   * Symmetric matrix of centroid distances with a zero diagonal.
   */
  private double[][] cen_distance;
  /**
   * Per-unit neighbor index lists passed to the empirical Bayes smoother; each list starts with
   * the unit itself.
   */
  private int[][] neighbor;
  private int[] selVar;
  private int[] selNor;
  private float[] selWeight;
  /**
   * Regions whose population exceeds this percentage of the total get a likelihood ratio of zero
   * in both the permuted and the observed runs.
   */
  private int maxSizePercentage;
  
  /**
   * 0 selects the sum-of-squares measure, 1 the likelihood-ratio measure.
   */
  private int measureIdx;
  
  /**
   * 0 scores only the finest level of each permuted tree; 1 takes the maximum over every level.
   */
  private int bottom_flag;
  
  /**
   * Per-unit p-values, column 0 from the high-ratio test and column 1 from the low-ratio test.
   */
  private double[][] unit_p_value;
  /**
   * Observed case counts per unit; both columns hold the same selected variable.
   */
  private double[][] temp_unit_var;
  /**
   * Observed population per unit, duplicated in both columns.
   */
  private double[][] temp_unit_nor;
  /**
   * Counts used in the current repeat; permutation rewrites this array, while temp_unit_var keeps
   * the observed counts.
   */
  private double[][] unit_var_used;
  private double[][] unit_nor_used;
  private double[][] region_attri;
  private double[][] cumu_weight;
  /**
   * Population minus cases per unit, filled only for random option 3.
   */
  private double[][] unit_no_cancer;
  
  /**
   * Unit indices for random option 0; the option-0 setup adds n more entries on each call.
   */
  private ArrayList<Integer> temp_list = new ArrayList<Integer>();
  private int[][] rad_weight;
  /**
   * Row rep holds the largest high and low ratios of repeat rep.
   */
  private double[][] permutate_lambda;
  
  private int dimension;
  private int[] temp_total_var;
  private int[] temp_total_nor;
  /**
   * One slot per person, sized by the truncated total population, so memory grows with population;
   * option 3 labels each slot with its unit.
   */
  private int[] temp_whole_cancer_id;
  /**
   * Per-unit permuted case counts, reset at the start of each option-3 repeat.
   */
  private int[] temp_cancer;

  
  /**
   * Builds the object and runs the whole analysis from setData; command-line arguments are
   * ignored.
   */
  public static void main(String[] args) {
	  Copy2RepeatRedcapSpatialSyntheticdata reg = new Copy2RepeatRedcapSpatialSyntheticdata();
	  reg.setData();
  }

  /**
   * Fixes the run parameters, loads geometry, attributes and contiguity, sizes every work array
   * from n, and then loops over the cancer columns. It returns silently on any read failure, on
   * more than 50000 rows, or on a duplicate ID.
   */
  protected void setData() {
	EBSMinPop = 0;
    minpop = 10000;
    repeatTime = 99;
    maxSizePercentage = 50;
    measureIdx = 0;
    bottom_flag = 0;
    soIdx = 0;
    
    // Read built-in geographic objects data
    ReadCSVFile csv = null;
    filename = "C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.shp";
    String contiguityFilePath = "C:/Documents and Settings/user1/My Documents/test/TP1000_1m_reduced_contiguity.ctg";
    String csvFile = "C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.csv";
    
	popID = 1;
	
//Read all the shapes and obtain all the centers of shapes   
    try {
        shp = new ShapeFile(filename);
        shapes = MapUtil.createPolygons(shp);
        Area shapesAsArea[] = new Area[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
          shapesAsArea[i] = new Area(shapes[i]);
        }
        // Centroids are taken from Area copies of the polygons and indexed like the shapes, which
        // assumes the shapefile and CSV rows share an order.
        double[][] cen = MapUtil.getCentroids(shapesAsArea);
        cen_distance = new double[shapes.length][shapes.length];
        for (int i = 0; i < shapes.length; i++){
      	  // Only the upper triangle is computed and then mirrored, so each pair is measured once
      	  // and the diagonal stays 0.
      	  for (int j = i+1; j < shapes.length; j++) {
      		 double temp_value = Math.sqrt((cen[i][0] - cen[j][0])*(cen[i][0] - cen[j][0]) + (cen[i][1] - cen[j][1])*(cen[i][1] - cen[j][1]));
      		 cen_distance[i][j] = cen_distance[j][i] = temp_value;
      	  }
        }
        
//Reading data        
    csv = new ReadCSVFile(csvFile, true);
    SystemOutput.println(csv.rowCount + " rows and " + csv.colCount + " columns");
    if(csv.rowCount >50000) return;
    
    shapeIDtoIndex = new HashMap<String, Integer>();
    shapeIDs = new String[csv.rowCount];
    for(int i = 0; i< csv.rowCount; i++){
      // A repeated ID ends setData at once, because shapeIDtoIndex needs unique keys.
      if(shapeIDtoIndex.containsKey(csv.values[i][0])){
        return;
      }
      else{
        shapeIDtoIndex.put(csv.values[i][0], Integer.valueOf(i));
        shapeIDs[i] = csv.values[i][0];
      }
    }    
    
    datainstances = csv.getDataSetByInstances();
    csv.values = null;
    csv = null;
    
    } catch (Exception e1) {
      // The exception is swallowed, so a missing file leaves datainstances null and nothing is
      // run.
      return;
    }
    
    hlIdx = 0; //select high-risk clusters
    contiguity = new Hashtable[datainstances.getInstSize()];

    n = datainstances.getInstSize();
    instances = datainstances.getInstances();
    controlpopulation = new double[n]; // population
    Arrays.fill(controlpopulation, 1);
    //extract normalizing variable for rate calculation
    selNor = new int[]{popID, popID};

    // Both columns read the population variable, and calNeighbor uses only column 0.
    double[][] tempPOP = new double[n][2]; //extract values for the population
    for (int i = 0; i < n; i++) {
      for(int dim = 0; dim < 2; dim++){
         tempPOP[i][dim] = instances[i].getOriginalElementValue(selNor[0]);
      }
    }
    sdlen = 2;
    
    //read contiguity into hashtable
    try {
      // Contiguity must be loaded before calNeighbor, which reads it when EBSMinPop is 0.
      RegUtil.readCCMatrix(contiguity, contiguityFilePath, shapeIDtoIndex);
    }
    catch (Exception e1) {
      e1.printStackTrace();
      return;
    }
    
    neighbor = calNeighbor(tempPOP);
    selWeight = new float[]{1,1};
    dimension = 2;
    temp_unit_var = new double[n][dimension];
    temp_unit_nor = new double[n][dimension];
    unit_var_used = new double[n][dimension];
    unit_nor_used = new double[n][dimension];
    permutate_lambda = new double[repeatTime][2];
    rad_weight = new int[n][dimension];
    cumu_weight = new double[n][dimension];
    unit_no_cancer = new double[n][dimension];
    
//Fill the population of every unit and the population totals
    for (int i = 0; i < n; i++){
      for(int dim = 0; dim < dimension; dim++){
    	  temp_unit_nor[i][dim] = instances[i].getOriginalElementValue(selNor[0]);
      }
    }
    this.temp_total_nor = new int[dimension];
    // The int cast applies after each addition, so fractions are dropped step by step: populations
    // 2.7 and 1.6 give 0+2.7→2, then 2+1.6→3.
    for (int i = 0; i < n; i++){
      for(int dim = 0; dim < dimension; dim++){
    	temp_total_nor[dim] = (int)(temp_total_nor[dim] + temp_unit_nor[i][dim]);
      }
    }
    // One slot per person for the option-3 permutation; its length equals the truncated total
    // population.
    temp_whole_cancer_id = new int[temp_total_nor[0]];
    temp_cancer = new int[n];
    
//Run regionalization method on the data for each cancer variable
    for(int j = 2; j < 3; j++){
       regMethod = regMethods[0];
       maxNumOfRegions = 100;
  	      
       for (int i = 0; i < n; i++){
   	      // The tree builder reads controlpopulation for its minimum-population constraint, so it
   	      // holds real populations here rather than the earlier 1s.
   	      controlpopulation[i] = instances[i].getOriginalElementValue(selNor[0]);
       }
       
       // Columns 170 to 1001 are used as cancer variables, and output files are named after p,
       // which is seletedCancer minus 2.
       for(int p = 168; p < 1000; p++){
    	  seletedCancer = p+2; // cancer ID

    	  selVar = new int[]{seletedCancer,seletedCancer};

          for (int i = 0; i < n; i++){
            for(int dim = 0; dim < dimension; dim++){
        	    temp_unit_var[i][dim] = instances[i].getOriginalElementValue(selVar[0]);
            }
          }
    	  
          // The totals are rebuilt for each cancer, because option 2 changes temp_total_var while
          // it runs.
          this.temp_total_var = new int[dimension];
          for (int i = 0; i < n; i++){
            for(int dim = 0; dim < dimension; dim++){
          	  temp_total_var[dim] = (int)(temp_total_var[dim] + temp_unit_var[i][dim]);
            }
          }
          
          // Sets unit_p_value as a side effect, and savePvalue writes it right after.
          startRegionalization();           
          savePvalue(unit_p_value);
       }
    }
  }
  
  /**
   * Writes region ids for each level in selectedLevels; level L is read from results column L-1,
   * with one row per unit labeled by its shape ID.
   */
  protected void saveRegionalizationResult(int[][] results, double[][] p_value)
  {
    String suffix = "_result";
    String so_method = "";
    if(soIdx == 0)
    	so_method = "SO";
    else if(soIdx == 1)
    	so_method = "OO";
    else if(soIdx == 2)
    	so_method = "SS";
    // The suffix already ends in .csv, so the extension rewrite below keeps the name unchanged;
    // for cancer 168 the name ends in SO168.csv when soIdx is 0.
    suffix = "_" +regMethod.toString() + "_" + so_method + new DecimalFormat("#0.#").format(seletedCancer-2) + ".csv";
	String[] colnames = new String[selectedLevels.length+1];
    String[] rownames = new String[results.length];
    colnames[0] = "ObjectID";
    for (int i = 1; i < colnames.length; i++) {
      colnames[i] = "regions" + selectedLevels[i - 1];
    }
    for (int i = 0; i < rownames.length; i++) {
      rownames[i] = shapeIDs[i] + "";
    }
    int[][] selectedResults = new int[results.length][selectedLevels.length];
    for (int i = 0; i < results.length; i++) {
      for (int j = 0; j < selectedLevels.length; j++) {
        selectedResults[i][j] = results[i][selectedLevels[j] - 1];
      }
    }
    
 			String filename = "C:/_DATA/CancerData/test/Jan15/spatialREDCAP/" + suffix;
			String temp_suffix = "pvalue";
		  int idx = filename.lastIndexOf('.');
	      if (idx == -1) {
	    	    filename += ".csv";
	      }
	      else {
	    	    filename = filename.substring(0, idx) + ".csv";
	      }
      ReadCSVFile.writeToCSV(colnames, rownames, selectedResults, filename);
  }
  
  /**
   * Writes the per-unit p-value matrix; rows are labeled by unit index, and the file name gets
   * _pvalue inserted before .csv.
   */
  protected void savePvalue(double[][] results)
  {
    String suffix = "_result";
    String so_method = "";
    if(soIdx == 0)
    	so_method = "SO";
    else if(soIdx == 1)
    	so_method = "OO";
    else if(soIdx == 2)
    	so_method = "SS";
    suffix = "_" +regMethod.toString() + "_" + so_method + new DecimalFormat("#0.#").format(seletedCancer-2) + ".csv";
 			String filename = "C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/WARD/" + suffix;
			String temp_suffix = "pvalue";
		  int idx = filename.lastIndexOf('.');
	      if (idx == -1) {
	    	    filename += "_" + temp_suffix + ".csv";
	      }
	      else {
	    	    filename = filename.substring(0, idx) + "_" + temp_suffix + ".csv";
	      }
	    // With two result columns the header is RegionID, Reg_1 and Min; the loop fills every
	    // column between the first and last.
	    String[] colnames = new String[results[0].length+1];
	    String[] rownames = new String[results.length];
	    colnames[0] = "RegionID";
	    for (int i = 1; i < colnames.length - 1; i++) {
	      colnames[i] = "Reg_" + Integer.toString(i);
	    }
	    for (int i = 0; i < rownames.length; i++) {
	      rownames[i] = Integer.toString(i) + "";
	    }
	    colnames[colnames.length-1] = "Min";
	    ReadCSVFile.writeToCSV(colnames, rownames, results, filename);
  }

    /**
     * Turns case and population counts into rate instances, raw and empirically Bayes smoothed,
     * and stores them in temp_dataused and temp_datausedSmoothed. The local arrays hide the fields
     * of the same names, so those fields are not updated.
     */
    public void tempBasicInstanceGenearte(double[][] temp_cancer, double[][] temp_pop,
    		float[] selWeight) {
        float[][] values = new float[n][sdlen];
        float[][] originalvals = new float[n][sdlen];

        float[][] smoothedValues = new float[n][sdlen];
        float[][] smoothedOriginalvals = new float[n][sdlen];

        double[][] cancer = new double[n][sdlen];
        double[][] population = new double[n][sdlen];

        //calculate and save original rates/proportion and their standard deviation
        double[][] tempvalues = new double[sdlen][];
        double[][] tempOrigValues = new double[sdlen][];
        double[] tempStdDev = new double[sdlen];
        int[] normVariable = new int[sdlen];

        for (int d = 0; d < sdlen; d++) {
        	// With popID 1 this is always 0, so every dimension takes the rate branch.
        	normVariable[d] = this.popID -1;
            if (normVariable[d] != -1) { //normalized
                tempvalues[d] = new double[n];

                for (int ins = 0; ins < n; ins++) {

                    double v1 = temp_cancer[ins][d];
                    double v2 = temp_pop[ins][d];

                    cancer[ins][d] = v1;
                    population[ins][d] = v2;

                    double rate = Double.NaN;
                    if (!Double.isNaN(v1) && !Double.isNaN(v2)) {

                        // A zero population gives rate 0, and NaN in either count leaves the rate
                        // NaN.
                        if (Double.compare(v2, 0.0) == 0) { //population zero
                            rate = 0;
                        }
                        else {
                            rate = (v1 / v2);
                        }
                    }
                    tempvalues[d][ins] = rate;
                }

                tempOrigValues[d] = new double[n];
                System.arraycopy(tempvalues[d], 0, tempOrigValues[d], 0, n);
                // The copy made above keeps the raw rates, since this call replaces tempvalues[d]
                // in place with normalized values; the returned array's second entry is stored as
                // the deviation.
                double[] normalizingStdDev = datainstances.normalizingData(tempvalues[d]);
                if (normalizingStdDev == null) {
                  System.out.println("One of more set of normalized values should not be all equal. \nPlease reselect normalizing variables or reselect variables to normalize.");
                  // All values are equal, so every normalized value is 0 and the deviation is 0.
                  Arrays.fill(tempvalues[d], 0);
                  normalizingStdDev = new double[]{0, 0};
                }
                tempStdDev[d] = normalizingStdDev[1];
            }
        }

        BasicInstance[] data_cells = new BasicInstance[n];
        BasicInstance[] SmoothedDataCells = new BasicInstance[n];
        
        // Smoothed rates come from each unit's neighbor list in neighbor, so calNeighbor must have
        // run first.
        EmpiricalBayesSmoother LBS = new EmpiricalBayesSmoother(cancer, population, neighbor);
        double[][] originalLocalEBSRate = LBS.getOriginalLEBSRate(); //get local EBS rates
        double[][] normalizedLocalEBSRate = LBS.getNormalizedEBSRate();

        int count = 0;
        boolean nullvalue = false;
        boolean[] ratetype = new boolean[sdlen];
        float[] rateDenominator = new float[sdlen];
        boolean[] smoothedratetype = new boolean[sdlen];
        float[] smoothedRateDenominator = new float[sdlen];

        try {
          for (int ins = 0; ins < n; ins++) {
          nullvalue = false;
          for (int dim = 0; dim < sdlen; dim++) {
          double v, originalv, vs, originalvs;
          if (normVariable[dim] != -1) { //normalized
          ratetype[dim] = true;
          smoothedratetype[dim] = false;
          v = tempvalues[dim][ins];
          originalv = tempOrigValues[dim][ins];
          // Indexing by count matches ins only while no earlier row was skipped.
          vs = normalizedLocalEBSRate[dim][count];
          originalvs = originalLocalEBSRate[dim][count];
          // The denominator is read from the population attribute of the instance, not from
          // temp_pop.
          rateDenominator[dim] = (float) instances[ins].getOriginalElementValue(normVariable[dim] +1);
          }
          else {
          ratetype[dim] = false;
          smoothedratetype[dim] = false;
          v = temp_cancer[ins][dim];
          originalv = temp_cancer[ins][dim];
          vs = v;
          originalvs = originalv;
          }

          // A NaN raw rate skips the unit, so count is not advanced and the trailing array entries
          // stay null.
          if (Double.isNaN(originalv)) {
          nullvalue = true;
          break;
          }
          values[count][dim] = (float) (v * selWeight[dim]);
          originalvals[count][dim] = (float) originalv;
          smoothedValues[count][dim] = (float) (vs * selWeight[dim]);
          smoothedOriginalvals[count][dim] = (float) originalvs;
          }

          if (!nullvalue) {
            data_cells[count] = new BasicInstance(n-1, instances[ins].getId(),
          			 values[count], originalvals[count], ratetype, rateDenominator);
            SmoothedDataCells[count] = new BasicInstance(n-1, instances[ins].getId(),
      			     smoothedValues[count], smoothedOriginalvals[count], smoothedratetype, smoothedRateDenominator);
          
            count++;
          }
        }
          } catch (Exception e1) {
      		e1.printStackTrace();
      		return;
      	 }

         // Later tree builds read these fields, so each call replaces the input of the next build.
         temp_dataused = data_cells;
         temp_datausedSmoothed = SmoothedDataCells;
    }

	  /**
	   * Builds one neighbor list per unit. Lists come from contiguity when EBSMinPop truncates to
	   * 0, and otherwise from the nearest centroids until population passes EBSMinPop; only column
	   * 0 of the population matrix is used.
	   */
	  private int[][] calNeighbor(double[][] tempPopulation) {
			int[][] neighbor;    	
	    	double[] temp_pop = new double[tempPopulation.length];
			for (int ins = 0; ins < tempPopulation.length; ins++){
				temp_pop[ins] = tempPopulation[ins][0];
			}
			neighbor = new int[tempPopulation.length][];
			for (int i = 0; i < tempPopulation.length; i++) {
	    		int[] conItem;
	    		if((int)EBSMinPop == 0)
	        		conItem = contiguityItem(i, contiguity); //first entry is the feature itself, the rest are its adjacent features
	    		else	        		
	        		conItem = contiguityItem(i, temp_pop, EBSMinPop, cen_distance); //minPop constraint for finding neighbors
	    		neighbor[i] = conItem;
			}
			return neighbor;
		}
	    /**
	     * Collects units in order of increasing distance from ID, adding populations until the sum
	     * strictly exceeds temp_minpop, and keeps the unit that crosses it. For example,
	     * populations 4000, 3000 and 5000 with a threshold of 6000 stop after two units, because
	     * 7000 is greater than 6000. If the threshold is never passed, every unit is returned.
	     */
	    public int[] contiguityItem(int ID, double[] denominator, double temp_minpop, double[][] temp_cen_dis) {
	    	// The unit itself has distance 0 and so sorts first, unless another centroid is at
	    	// distance 0 too.
	    	int[] indice = arrayIndices(temp_cen_dis[ID]);
	    	double sum = 0;
	    	ArrayList<Integer> contiguity_list = new ArrayList<Integer>();
	    	for (int i = 0; i < indice.length; i++){
	    		sum = sum + denominator[indice[i]];
	    		contiguity_list.add(indice[i]);
	    	    if ((sum - temp_minpop) > 0){
	    	    	break;
	    	    	}
	    	  }

	    	int[] contiguityItem = new int[contiguity_list.size()];

	    	for(int p = 0; p < contiguity_list.size(); p++){
	    		int temp_value = contiguity_list.get(p);
	    		contiguityItem[p] = temp_value;
	    	}
	    	  return contiguityItem;
	    	}
	    
	    /**
	     * Returns the original positions of the values in ascending value order, so for {5, 1, 3}
	     * it returns {1, 2, 0}.
	     */
	    public int[] arrayIndices(double[] testArray) {

	        ArrayOrder[] ao = new ArrayOrder[testArray.length];
	        for (int i = 0; i < testArray.length; i++){
	          ao[i] = new ArrayOrder(i, testArray[i]);
	        }
	        Arrays.sort(ao);  //sort array in increasing order and tract object id

	        int[] indice = new int[ao.length];

	        for (int i = 0; i < testArray.length; i++) {
	            indice[i] = ao[i].id;
	        }
	        return indice;
	    }
	    
	    /**
	     * contiguityItem method.
	     *
	     * @param ID int
	     * @param contiguityH Hashtable[]
	     * @return int[]
	     */
	    public int[] contiguityItem(int ID, Hashtable[] contiguityH) {
	        // Puts the feature itself first, followed by its neighbors in the Hashtable's
	        // enumeration order.
	        int[] contiguityItem = new int[contiguityH[ID].size() + 1];
	        //details: the index of the feature itself, then the indices of neighboring features
	        contiguityItem[0] = ID;
	        int i = 1;

	        for (Enumeration e = contiguityH[ID].keys(); e.hasMoreElements(); i++) {
	            contiguityItem[i] = Integer.parseInt(e.nextElement().toString().trim());
	        }
	        return contiguityItem;
	    }
	 
	    /**
	     * Sums columns 0 and 1 of the unit rows into rows indexed by region id, so each id must
	     * lie in 0 to num_region_id-1. For example, units (3,100) and (2,50) both in region 1 give
	     * region 1 the values (5,150).
	     */
	    protected double[][] cal_region_attri(double[][] temp_unit_attri, int[] temp_region_id, int num_region_id) {
	    	double[][] temp_region_attri = new double[num_region_id][2];
	    	for(int i = 0; i < temp_region_id.length; i++){
	            temp_region_attri[temp_region_id[i]][0] = temp_region_attri[temp_region_id[i]][0] + temp_unit_attri[i][0];
	            temp_region_attri[temp_region_id[i]][1] = temp_region_attri[temp_region_id[i]][1] + temp_unit_attri[i][1];
	    	}
	    	return temp_region_attri;
	    }
	    
	    /**
	     * Runs the permutation test for the current cancer: repeats permutation, rebuilds
	     * instances, builds the tree and keeps the largest ratios, then does the same for the
	     * observed data and turns ratio ranks into per-unit p-values. It needs temp_unit_var,
	     * temp_unit_nor and both totals to be set first.
	     */
	    protected void startRegionalization(){
	        // Starts each call from the observed counts so that no earlier permutation carries
	        // over.
	        for (int i = 0; i < n; i++){
	            for(int dim = 0; dim < dimension; dim++){
	          	  unit_var_used[i][dim] = temp_unit_var[i][dim];
	          	  unit_nor_used[i][dim] = temp_unit_nor[i][dim];
	            }
	        }
	        
	    	int random_option = 3; //0: shuffle units; 1: weighted random; 2: random draw at the overall rate; 3: permute cases within the population
	    	
	    	int[] region_id = new int[n];
	    	likelihoodRate LLR = new likelihoodRate();
	    	
	    if(random_option == 0){
	        for (int i = 0; i < n; i++){
	          temp_list.add(i);
	        }
	    }
	    else if(random_option == 1){
	        for (int i = 0; i < rad_weight.length; i++){
	            for(int dim = 0; dim < dimension; dim++){
	          	  rad_weight[i][dim] = (int)temp_unit_var[i][dim];
	            }
	        }
	    }
	    else if(random_option == 2){
	        double[] temp_weight = new double[temp_unit_var[0].length];
	        for (int i = 0; i < rad_weight.length; i++){
	            for(int dim = 0; dim < dimension; dim++){
	          	  temp_weight[dim] += temp_unit_var[i][dim];
	          	  cumu_weight[i][dim] = temp_weight[dim];
	            }
	        }
	    }
	    else if(random_option == 3){
	        for (int i = 0; i < rad_weight.length; i++){
	            for(int dim = 0; dim < dimension; dim++){
	          	  unit_no_cancer[i][dim] = temp_unit_nor[i][dim] - temp_unit_var[i][dim];
	            }
	        }
	    }
	    //calculate the total rate of each cancer
	    double[] total_rate = new double[dimension];
	    // The overall rate is used only by random option 2.
	    for(int dim = 0; dim < dimension; dim++){
	      total_rate[dim] = (temp_total_var[dim] + 0.0)/temp_total_nor[dim];
	    }
	    double temp_sum = 0;
	        // Every repeat draws a fresh permutation and stores its largest high and low ratios in
	        // permutate_lambda[rep].
	        for(int rep = 0; rep < repeatTime; rep++){
	        	output.println("\n============================");
	          output.println("Repeat #" + Integer.toString(rep+1));	  
	          output.println("============================\n");
	        	if(random_option == 0){
	                Collections.shuffle(temp_list);
	                for(int k = 0; k < temp_list.size(); k++){
	                  int value = temp_list.get(k);
	                  for(int dim = 0; dim < dimension; dim++){
	                    unit_var_used[k][dim] = temp_unit_var[value][dim];
	                    unit_nor_used[k][dim] = temp_unit_nor[value][dim];
	                  }
	                }
		  		}
	    		else if(random_option == 1){
	    	        for(int dim = 0; dim < 1; dim++){	    	        	
	                int[] temp_cancer = new int[n];
	                WeightedRandomGenerator x = new WeightedRandomGenerator(rad_weight[dim]);	  
	                for(int k = 0; k < temp_total_var[dim]; k++){
	                         int temp = x.getNext();
	                         temp_cancer[temp] = temp_cancer[temp] + 1;
	                }
	               	for(int k = 0; k < temp_cancer.length; k++){
	               		unit_var_used[k][dim] = temp_cancer[k];
	               	}
	    	        }
	                for (int k = 0; k < n; k++){
	                    unit_var_used[k][1] = unit_var_used[k][0];
	                }
	    		}
	    		else if(random_option == 2){
	                  for(int dim = 0; dim < 1; dim++){	    
	                  int[] temp_cancer = new int[n];
	                  Random rand = new Random(); 
	                  for(int k = 0; k < n; k++){
	                	for(int p = 0; p < temp_unit_nor[k][dim]; p++){
		  	              double temp_value = rand.nextDouble();
		  	              if(temp_value < total_rate[dim]) temp_cancer[k] = temp_cancer[k]+1;
	                	}
	                  }
	                 	for(int k = 0; k < temp_cancer.length; k++){
	                 		unit_var_used[k][dim] = temp_cancer[k];
	                 	}
	                 	temp_sum = 0;
	                 	for(int k = 0; k < temp_cancer.length; k++){
	                 		temp_sum += temp_cancer[k];
	                 	}
	                 	temp_total_var[dim] = (int)temp_sum; //update the sum of cancer
	                  }
	                  for (int k = 0; k < n; k++){
	                        unit_var_used[k][1] = unit_var_used[k][0];
	                  }
                      temp_total_var[1] = temp_total_var[0];
	    		}
	    	    else if(random_option == 3){
	                 // The option-3 repeat lays out one slot per case and then one per non-case,
	                 // each labeled with its unit. It shuffles the first total-cases slots and
	                 // counts them per unit, so totals and populations stay the same while cases
	                 // move.
	                 for(int k = 0; k < n; k++){
	               	      temp_cancer[k] = 0;
	                 }
	                 // Example: unit A has population 3 and 1 case, unit B has population 2 and 0
	                 // cases. The layout is A (case) then A, A, B, B, so the single drawn case
	                 // lands in A with probability 3/5.
	                 int id = 0;
	                 for(int k = 0; k < n; k++){
	                	 for(int p = 0; p < temp_unit_var[k][0]; p++){
	                	    temp_whole_cancer_id[id] = k;
	                	    id = id + 1;
	                	 }
	                 }
	                 for(int k = 0; k < n; k++){
	                	 for(int p = 0; p < unit_no_cancer[k][0]; p++){
	                	    temp_whole_cancer_id[id] = k;
	                	    id = id + 1;
	                	 }
	                 }
	                 Random rand = new Random(); 
	                 // Shuffles case labels by swapping case slot k with a random slot from k
	                 // onwards, so after the loop the first temp_total_var[0] entries are a uniform
	                 // random draw of persons and hold the units that receive a case.
	                 for(int k = 0; k < temp_total_var[0]; k++){
	                	 int random_b = k + rand.nextInt(temp_total_nor[0] - k);
	                	 int temp_value = temp_whole_cancer_id[k];
	                	 temp_whole_cancer_id[k] = temp_whole_cancer_id[random_b];
	                	 temp_whole_cancer_id[random_b] = temp_value;        	 
	                 }
	                 for(int k = 0; k < temp_total_var[0]; k++){
	                	 temp_cancer[temp_whole_cancer_id[k]] = temp_cancer[temp_whole_cancer_id[k]] + 1;        	 
	                 }
	                 for(int k = 0; k < temp_cancer.length; k++){
	                     unit_var_used[k][0] = temp_cancer[k];
	                 }
	                 
                 // Column 1 mirrors column 0 because the instances expect sdlen equal to 2
                 // dimensions.
                 for (int k = 0; k < n; k++){
                     unit_var_used[k][1] = unit_var_used[k][0];
                 }
	    	    }
	        	
	             // Instances have to be rebuilt from the permuted counts before the tree is built,
	             // since the builder reads the fields set here.
	             tempBasicInstanceGenearte(unit_var_used, unit_nor_used, selWeight);
	             regionalizationResult = startRegionalization(regMethod, temp_dataused, temp_datausedSmoothed);  //return regionalizationResult
	            
	        	 // Starting at 0 means regions zeroed by the size cap never raise the maximum, and
	        	 // a repeat with no positive ratio records 0.
	        	 double[] temp_max_lambda = new double[]{0,0};
	 	    	double[][] unit_attri_used = new double[n][2];
	 	        for (int i = 0; i < n; i++){
	 	        	unit_attri_used[i][0] = unit_var_used[i][0];
	 	        	unit_attri_used[i][1] = unit_nor_used[i][0];
	 	        }

	 	        if (bottom_flag == 0){
	 	    		// The number of columns equals the finest level, and that level uses that many
	 	    		// region ids.
	 	    		int reg = regionalizationResult[0].length;
	 	    		for(int j = 0; j < n; j++){
	 	    			region_id[j] = regionalizationResult[j][reg-1];
	 	    		}
	 	    		region_attri = cal_region_attri(unit_attri_used, region_id, reg);
	 	    		double[][] temp_lambda = new double[2][region_attri.length];
	 		        temp_lambda[0] = LLR.per_region_high_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
	 		        temp_lambda[1] = LLR.per_region_low_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);	 	
	 		        for(int j = 0; j < region_attri.length; j++){
	 		        	// Evaluated in int arithmetic: with a 50 percent cap and 1000000 people
	 		        	// the limit is 50*1000000/100 = 500000.
	 		        	if(region_attri[j][1] > maxSizePercentage*temp_total_nor[0]/100){
	 		        		temp_lambda[0][j] = 0;
	 		        		temp_lambda[1][j] = 0;
	 		        	}
	 		        }
	 		        
	 		        for(int j = 0; j < region_attri.length; j++){
	 		        	if(temp_lambda[0][j] >= temp_max_lambda[0]){
	 		        		temp_max_lambda[0] = temp_lambda[0][j];
	 		        	}
	 		        	if(temp_lambda[1][j] >= temp_max_lambda[1]){
	 		        		temp_max_lambda[1] = temp_lambda[1][j];
	 		        	}
	 		        }
	 	        }
	 	        
	 	        //bottom_flag = 1: searching all levels
	 	        if(bottom_flag == 1){
	  	        // Column reg is treated as holding reg+1 regions, which matches the finest-level
	  	        // case above.
	  	        for(int reg = 0; reg < regionalizationResult[0].length; reg++){
	     	    		for(int j = 0; j < n; j++){
	 	    			region_id[j] = regionalizationResult[j][reg];
	 	    		}
	 	    		region_attri = cal_region_attri(unit_attri_used, region_id, reg+1);
	 	    		double[][] temp_lambda = new double[2][region_attri.length];
	 		        temp_lambda[0] = LLR.per_region_high_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);
	 		        temp_lambda[1] = LLR.per_region_low_likelihood_ration(region_attri, temp_total_var[0], temp_total_nor[0]);	 		        
	 		        for(int j = 0; j < region_attri.length; j++){
	 		        	if(region_attri[j][1] > maxSizePercentage*temp_total_nor[0]/100){
	 		        		temp_lambda[0][j] = 0;
	 		        		temp_lambda[1][j] = 0;
	 		        	}
	 		        }
	 		        
	 		        for(int j = 0; j < region_attri.length; j++){
	 		        	if(temp_lambda[0][j] >= temp_max_lambda[0]){
	 		        		temp_max_lambda[0] = temp_lambda[0][j];
	 		        	}
	 		        	if(temp_lambda[1][j] >= temp_max_lambda[1]){
	 		        		temp_max_lambda[1] = temp_lambda[1][j];
	 		        	}
	 		        }
	  	        }
	 	        }
	 	        
				// A new temp_max_lambda array is created each repeat, so the rows do not share
				// storage.
				permutate_lambda[rep] = temp_max_lambda;
	        }
	        
	        
	      // Rebuilds instances from the observed counts, so the final tree reflects the real map
	      // and not the last permutation.
	      tempBasicInstanceGenearte(temp_unit_var, temp_unit_nor, selWeight);
	      dataused = temp_dataused;
	      datausedSmoothed = temp_datausedSmoothed;
	      regionalizationResult = startRegionalization(regMethod, dataused, datausedSmoothed);  //return regionalizationResult
	      // Only the finest level of the observed tree is tested, whatever bottom_flag is.
	      int region_length = regionalizationResult[0].length;
	      
	      double[][] unit_attri_used = new double[n][2];
	      for (int i = 0; i < n; i++){
	        unit_attri_used[i][0] = temp_unit_var[i][0];
	        unit_attri_used[i][1] = temp_unit_nor[i][0];
	      }
	      
	      unit_p_value = new double[n][2];
	      for (int i = 0; i < n; i++){
	    	region_id[i] = regionalizationResult[i][region_length - 1];
	      }	  
	      region_attri = cal_region_attri(unit_attri_used, region_id, region_length);
	      double[][] region_lambda = new double[2][region_length];
	      for (int i = 0; i < region_lambda[0].length; i++){
	          // Region sums are cast to int, so fractional counts are truncated before the ratio
	          // is computed.
	          region_lambda[0][i] = LLR.cal_poisson_likelihood_ratio((int)region_attri[i][0], temp_total_var[0], (int)region_attri[i][1], temp_total_nor[0]);
	          region_lambda[1][i] = LLR.cal_low_poisson_likelihood_ratio((int)region_attri[i][0], temp_total_var[0], (int)region_attri[i][1], temp_total_nor[0]);
	      }
	      
	      // The same size cap as in the permuted runs, so an oversized observed region gets ratio
	      // 0 and is matched or beaten by every permutation.
	      for(int j = 0; j < region_lambda[0].length; j++){
	        if(region_attri[j][1] > maxSizePercentage*temp_total_nor[0]/100){
	    	  region_lambda[0][j] = 0;
	    	  region_lambda[1][j] = 0;
	        }
	      }
	      
	      // For each observed region, counts the permutations whose largest likelihood ratio
	      // reaches that region's own ratio, separately for the high and low tests.
	      int[][] region_lambda_count = new int[2][region_lambda[0].length];
	      for (int i = 0; i < region_lambda[0].length; i++){
	    	  for(int j = 0; j < repeatTime; j++){
		          if(region_lambda[0][i] <= permutate_lambda[j][0]){
		        	  region_lambda_count[0][i] = region_lambda_count[0][i] + 1;
		          }
		          if(region_lambda[1][i] <= permutate_lambda[j][1]){
		        	  region_lambda_count[1][i] = region_lambda_count[1][i] + 1;
		          }
	    	  }
	      }
		      double[][] p_value = new double[2][region_lambda[0].length];
		      for (int i = 0; i < region_lambda[0].length; i++){
			          // Monte Carlo p-value with the observed map counted as one more draw. With
			          // 99 repeats the denominator is 100, so a region beaten by 4 permutation
			          // maxima gets 0.05, and the smallest possible value is 0.01. Ties count against
			          // the region, because the comparison above is less-than-or-equal.
			          p_value[0][i] = (region_lambda_count[0][i]+1.0)/(repeatTime+1);
			          p_value[1][i] = (region_lambda_count[1][i]+1.0)/(repeatTime+1);
		      }
	      
	      // Each unit takes its region's p-values, for the high test in column 0 and the low test
	      // in column 1.
	      for(int i = 0; i < n; i++){
	    	int temp_value = region_id[i];
	        unit_p_value[i][0] = p_value[0][temp_value];
	        unit_p_value[i][1] = p_value[1][temp_value];
	      }    
	      
	      // Lists every level from 1 up to the number of result columns for
	      // saveRegionalizationResult.
	      selectedLevels = new Integer[regionalizationResult[0].length];
	      for (int i = 0; i < regionalizationResult[0].length; i++) {
	            selectedLevels[i] = i + 1;
	      }
	        
	  }
 
  /**
   * Set false while a tree build runs and true after it returns.
   */
  protected boolean regFinished = false;

  /**
   * Assembles cells and the dissimilarity measure from the given instances and builds the
   * regionalization tree. It stores the level-by-unit result and the measure reductions in fields
   * and returns the result, reading soIdx, measureIdx, contiguity, controlpopulation and minpop.
   */
  protected int[][] startRegionalization(Regionalization reg,
                                         BasicInstance[] temp_dataused, BasicInstance[] temp_datausedSmoothed) {
  	 
  	if (soIdx == 0) {
        dataBuildT = temp_datausedSmoothed;
        dataPartitionT = temp_dataused;
    }
    else if (soIdx == 1) {
        dataBuildT = temp_dataused;
        dataPartitionT = temp_dataused;
    }
    else if (soIdx == 2) {
    	dataBuildT = temp_datausedSmoothed;
        dataPartitionT = temp_datausedSmoothed;
    }

    regFinished = false;
    System.out.println("region pop > " + minpop + "\n\tpop of the first 5 features:");
	// Prints the first five populations, which requires at least five units.
	for(int i = 0; i<5; i++)
		System.out.println("\t" + controlpopulation[i]);
    BasicCell[] cells = new BasicCell[dataPartitionT.length];
    
    // The dimension count and rate flags come from the first partition instance, so every instance
    // is assumed to share them.
    int[] dims = new int[dataPartitionT[0].getNumOfDimensions()];
    boolean[] rateData = new boolean[dims.length];
    for(int i = 0;i<dims.length;i++){
    	dims[i] = i;
    	if(dataPartitionT[0].isRate(i))
    		rateData[i] = true;
    	else
    		rateData[i] = false;
    }
    // Each cell holds the build instance for unit i, while the measure matrix holds the partition
    // values for the same unit.
    double[][] dataRowCol = new double[cells.length][dims.length];
    double[][] rateDenominatorColRow = new double[dims.length][];
    for (int i = 0; i < dataPartitionT.length; i++) {
      cells[i] = new BasicCell(i, dims, null, true);
      for (int k = 0; k < dims.length; k++)
		dataRowCol[i][k] = dataPartitionT[i].getElement(k);
      cells[i].addInstance(dataBuildT[i], false);
    }
    
	// Denominator rows exist only for rate dimensions and are read from temp_dataused, whatever
	// soIdx selects.
	for (int d = 0; d < dims.length; d++) {
		if(rateData[d])
		{
			rateDenominatorColRow[d] = new double[temp_dataused.length];
			for (int i = 0; i < temp_dataused.length; i++)
				rateDenominatorColRow[d][i] = temp_dataused[i].getWeight(d);
		}
	}
	
	if(measureIdx == 0)
    {
		measure = new MeasureMV_SSD();
		measure.setData(dataRowCol, null, rateDenominatorColRow);
    }
	else if(measureIdx == 1)
	{
		measure = new MeasureMV_LLR();
		// For the LLR measure, rate columns are turned back into counts by rounding rate times the
		// denominator of dimension 0; for example, 0.002 times 5000 gives 10.
		for (int i = 0; i < dataPartitionT.length; i++)
		{
			for (int k = 0; k < dims.length; k++)
			{
				if(rateData[k])
					dataRowCol[i][k] = Math.round(dataPartitionT[i].getOriginalElementValue(k)*rateDenominatorColRow[0][i]);
			}
		}
		measure.setData(dataRowCol, null, rateDenominatorColRow);
		// hlIdx and the size cap are set here, each time a new LLR measure is created.
		measure.setHighLowLLR(hlIdx);//whenever measure is changed, this info must be set again
		measure.setMaxSize(maxSizePercentage);
	}
	// This is a static field, so the setting applies to every tree built afterwards.
	TreePartitionNodeFTArtHutest.stoppingRule = 1;
	TreePartitionFTArtHutest tr = new TreePartitionFTArtHutest(cells, null, contiguity, reg, measure, controlpopulation, minpop, maxNumOfRegions, false,
		    0, true, output, true);
	// The result field is also assigned here, before the caller assigns the returned array to it
	// again.
	regionalizationResult = tr.getResult();
	measureReduction = tr.getMeasureReduction();
    regFinished = true;

    return regionalizationResult;
  }
}
