/*
 * Generates and runs a PaCMAP script: it writes a batch launcher and a Python file, records both
 * in createdFiles, and gives the base class's SwingWorker the output CSV name. Subclasses change
 * the run through getProjectionTypeName, which names the files and selects the pacmap estimator,
 * and through the two string hooks that add extra parameters. A feature table may be PCA-reduced,
 * L2-normalized and scaled before embedding, and a distance matrix is embedded as precomputed.
 */
package spade.analysis.plot.projection;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.lib.util.WherePython;

/**
 * Running the PaCMAP algorithm
 */

public class PaCMAP_Runner extends ProjectionRunner {

	/**
	 * counter for debugging
	 */
	public static int nInstancesCreated = 0;
	/**
	 * counter for debugging
	 */
	public int currInstanceN = -1;
	
	/**
	 * Passed to the script as n_neighbors and also put into the output file name.
	 */
	public int N_neighbors = 15;
	public double MN_ratio = 0.5;
	public double FP_ratio = 2.0;
	
	public PaCMAP_Runner() {
		super();
		currInstanceN = ++nInstancesCreated;
	}
	
	// Getters and setters
	
	public int getNneighbors() {
		return N_neighbors;
	}

	public void setNneighbors(int nneighbors) {
		N_neighbors = nneighbors;
	}

	public double getMN_ratio() {
		return MN_ratio;
	}

	public void setMN_ratio(double mN_ratio) {
		MN_ratio = mN_ratio;
	}
	
	public double getFP_ratio() {
		return FP_ratio;
	}

	public void setFP_ratio(double fP_ratio) {
		FP_ratio = fP_ratio;
	}

	
	// these two methods are here as subclass for LocalMAP differs only there, so no need to repeat the code.
	protected String getMethodSpecificString1(){
		// An empty default produces a blank line in the script; a subclass returns an assignment
		// such as "low_dist_thres=10.0".
		return "";
	}
	
	protected String getMethodSpecificString2(){
		// A subclass returns a fragment starting with ", ", which is placed right after FP_ratio
		// in the estimator call.
		return "";
	}
	
	/**
	 * Writes the .bat and .py files for the algorithm and runs them
	 * in a separate thread by means of a swing worker.
	 **/
	@Override
	public boolean doProjection(){
		// When both inputs are set, the table script is used.
		if (distances==null && inputData==null)
			return false; //no data init yet
		// The constructor that LocalMAP_Runner inherits increments the same static counter, so
		// PaCMAP and LocalMAP instances share one numbering.
		System.out.println("Running the "+getProjectionTypeName()+" algorithm # "+currInstanceN);
		
		//output: csv file with rows and columns.
		String numSt = String.format("%02d", currInstanceN);
		String dataFName = ioFilePath + "data_"+ numSt; //without extension
		// The type name goes into the file names, e.g. PaCMAP-03.py or LocalMAP-03.py.
		String [] batch={
				"@set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
				WherePython.wherePython() + " \"" + ioFilePath + getProjectionTypeName() + "-" + numSt + ".py\"" };
		ScriptWriter.writeScriptToFile(batch, ioFilePath + getProjectionTypeName() + "-" + numSt + ".bat");

		// Parameters are first assigned as Python variables and then passed by name; Java prints
		// doubles like 0.5 and 2.0, which Python reads as floats. Disabled preprocessing steps
		// turn into empty lines.
		String [] pyCodeTable={
			"import pandas as pd",
			"import numpy as np",
			"fname='"+dataFName+"'",
			"df=pd.read_csv(fname+'.csv', header=None, sep=',')",
			"try:",
			" import pacmap",
			"except ImportError:",
			" raise ImportError('PaCMAP is not installed. Install it with pip install pacmap')",
			(reduceDimensionalityByPCA?	"from sklearn.decomposition import PCA" :""),
			(reduceDimensionalityByPCA?	"df=PCA(n_components="+this.nDesiredDimensions+", whiten=False, random_state=0).fit_transform(df)" :""),
			(reduceDimensionalityByPCANorm? "from sklearn.preprocessing import Normalizer" :""),
			(reduceDimensionalityByPCANorm? "df=Normalizer(norm='l2').fit_transform(df)" :""),
			(noScaler?"" : "from sklearn.preprocessing import "+scalers[selectedScaler]),
			(noScaler?"" : "scaler = "+ scalers[selectedScaler]+ "()"),
			(noScaler?"" : "df=scaler.fit_transform(df)"),
			"n_neighbors="+N_neighbors,
			"MN_ratio="+MN_ratio,
			"FP_ratio="+FP_ratio,
			getMethodSpecificString1(),
			"out = pacmap."+getProjectionTypeName()+"(n_components="+n_components+", distance='"+metrics[selectedMetrics]+"', n_neighbors=n_neighbors, MN_ratio=MN_ratio, FP_ratio=FP_ratio"+getMethodSpecificString2()+(random_state==-1?"":", random_state="+ random_state)+").fit_transform(df)",
			"np.savetxt(fname+'_out_nn"+N_neighbors+".csv',out,delimiter=',',fmt='%3.10f')"
		};
		// Precomputed distances skip all preprocessing and start from a random init.
		String [] pyCodeMatrix={
				"import pandas as pd",
				"import numpy as np",
				"fname='"+dataFName+"'",
				"df=pd.read_csv(fname+'.csv', header=None, sep=',')",
				"try:",
				" import pacmap",
				"except ImportError:",
				" raise ImportError('PaCMAP is not installed. Install it with pip install pacmap')",
				"n_neighbors="+N_neighbors,
				"MN_ratio="+MN_ratio,
				"FP_ratio="+FP_ratio,
				getMethodSpecificString1(),
				"out = pacmap."+getProjectionTypeName()+"(distance=\"precomputed\", init=\"random\", n_components="+n_components+", n_neighbors=n_neighbors, MN_ratio=MN_ratio, FP_ratio=FP_ratio"+getMethodSpecificString2()+(random_state==-1?"":", random_state="+ random_state)+").fit_transform(df)",
				"np.savetxt(fname+'_out_nn"+N_neighbors+".csv',out,delimiter=',',fmt='%3.10f')"
			};
		// A null inputData means only the distance matrix is set.
		ScriptWriter.writeScriptToFile(inputData==null?pyCodeMatrix:pyCodeTable, ioFilePath + getProjectionTypeName() + "-" + numSt + ".py");
		
		if (createdFiles == null)
			createdFiles = new ArrayList<File>(20);
		createdFiles.add(new File(ioFilePath + getProjectionTypeName() + "-" + numSt + ".bat"));
		createdFiles.add(new File(ioFilePath + getProjectionTypeName() + "-" + numSt + ".py"));

		// The expected output must match the savetxt target in both scripts, e.g.
		// data_03_out_nn15.csv for 15 neighbours.
		SwingWorker worker = getSwingWorker(getProjectionTypeName() + "-" + numSt, dataFName, dataFName + "_out_nn"+N_neighbors+".csv", getProjectionTypeName());
		worker.execute();
		
		return true;
	}
	

	@Override
	public String getProjectionTypeName() {
		// Also used as the attribute name on the pacmap module, so it must name a real estimator
		// class.
		return "PaCMAP";
	}
	
	@Override
	public String getProjectionTitle() {
		return getProjectionTypeName()+" projection; n_neighbors = "+N_neighbors;
	}

}
