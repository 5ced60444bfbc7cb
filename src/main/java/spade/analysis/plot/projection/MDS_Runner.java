/*
 * Builds a batch file and a Python script that run scikit-learn MDS, then starts them through the
 * base class's SwingWorker, which is given the expected output CSV name. A feature table goes
 * through optional PCA, L2 normalization and scaling before MDS, while a distance matrix is passed
 * to MDS as precomputed dissimilarities. All file names carry the instance's two-digit number.
 */
package spade.analysis.plot.projection;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.lib.util.WherePython;

/**
 * Running MDS from scikit-learn
 */

public class MDS_Runner extends ProjectionRunner {

	/**
	 * counter for debugging
	 */
	public static int nInstancesCreated = 0;
	/**
	 * counter for debugging
	 */
	public int currInstanceN = -1;
	
	public boolean metric = true;
	
	public MDS_Runner() {
		super();
		// The static counter gives each MDS_Runner its own number, so its files do not overwrite
		// another MDS instance's files; "%02d" turns 7 into "07" and 123 into "123".
		currInstanceN = ++nInstancesCreated;
	}
	
	public boolean getMetric(){
		return metric;
	}
	
	public void setMetric(boolean metric){
		this.metric = metric;
	}
	
	/**
	 * Writes the .bat and .py files for MDS and runs them
	 * in a separate thread by means of a swing worker.
	 **/
	@Override
	public boolean doProjection(){
		// Either input is enough; when both are set, the table script is chosen.
		if (distances==null && inputData==null)
			return false; //no data init yet
		
		System.out.println("Running the MDS algorithm # "+currInstanceN);
		
		//output: csv file with rows and columns.
		String numSt = String.format("%02d", currInstanceN);
		// ioFilePath is joined without a separator, so it must end with one; the script reads this
		// name plus ".csv".
		String dataFName = ioFilePath + "data_"+ numSt; //without extension
		// The script path is quoted so that spaces in ioFilePath do not split the command.
		String [] batch={
				"@set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
				WherePython.wherePython() + " \"" + ioFilePath + "MDS-" + numSt + ".py\"" };
		ScriptWriter.writeScriptToFile(batch, ioFilePath + "MDS-" + numSt + ".bat");

		// Disabled steps become empty lines, so the array keeps a fixed size; a random_state of -1
		// leaves the keyword out.
		String [] pyCodeTable={
			"import pandas as pd",
			"import numpy as np",
			"fname='"+dataFName+"'",
			"df=pd.read_csv(fname+'.csv', header=None, sep=',')",
			"from sklearn.manifold import MDS",
			(reduceDimensionalityByPCA?	"from sklearn.decomposition import PCA" :""),
			(reduceDimensionalityByPCA?	"df=PCA(n_components="+this.nDesiredDimensions+", whiten=False, random_state=0).fit_transform(df)" :""),
			(reduceDimensionalityByPCANorm? "from sklearn.preprocessing import Normalizer" :""),
			(reduceDimensionalityByPCANorm? "df=Normalizer(norm='l2').fit_transform(df)" :""),
			(noScaler?"" : "from sklearn.preprocessing import "+scalers[selectedScaler]),
			(noScaler?"" : "scaler = "+ scalers[selectedScaler]+ "()"),
			(noScaler?"" : "df=scaler.fit_transform(df)"),
			"out = MDS(n_components="+n_components+", metric="+(metric?"True":"False")+(random_state==-1?"":", random_state="+random_state)+").fit_transform(df)",
			"np.savetxt(fname+'_out_m"+ (metric?"True":"False")+".csv',out,delimiter=',',fmt='%3.10f')"
		};
		// Preprocessing is skipped for a distance matrix, and the metric flag is not passed to
		// MDS, though it still appears in the output name.
		String [] pyCodeMatrix={
			"import pandas as pd",
			"import numpy as np",
			"fname='"+dataFName+"'",
			"df=pd.read_csv(fname+'.csv', header=None, sep=',')",
			"from sklearn.manifold import MDS",
			"out = MDS(dissimilarity=\"precomputed\", n_components="+n_components+(random_state==-1?"":", random_state="+random_state)+").fit_transform(df)",
			"np.savetxt(fname+'_out_m"+ (metric?"True":"False")+".csv',out,delimiter=',',fmt='%3.10f')"
		};
		ScriptWriter.writeScriptToFile(inputData==null?pyCodeMatrix:pyCodeTable, ioFilePath + "MDS-" + numSt + ".py");
		
		if (createdFiles == null)
			createdFiles = new ArrayList<File>(20);
		createdFiles.add(new File(ioFilePath + "MDS-" + numSt + ".bat"));
		createdFiles.add(new File(ioFilePath + "MDS-" + numSt + ".py"));

		// This name must match the savetxt target in both scripts, e.g. data_07_out_mTrue.csv.
		SwingWorker worker = getSwingWorker("MDS-" + numSt, dataFName, dataFName+"_out_m"+ (metric?"True":"False")+".csv", "MDS");
		worker.execute();
		
		return true;
	}
	


	@Override
	public String getProjectionTypeName() {
		return "MDS";
	}
	
	@Override
	public String getProjectionTitle() {
		// Shows the metric flag even when a distance matrix was used and the flag was not passed.
		return "MDS projection; isMetric = "+(metric?"True":"False");
	}

}
