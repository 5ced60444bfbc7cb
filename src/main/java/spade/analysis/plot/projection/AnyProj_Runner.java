package spade.analysis.plot.projection;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.lib.util.WherePython;

/**
 * Running any method from scikit-learn selected by the user.
 */

public class AnyProj_Runner extends ProjectionRunner {

	/**
	 * counter for debugging
	 */
	public static int nInstancesCreated = 0;
	/**
	 * counter for debugging
	 */
	public int currInstanceN = -1;

	/**
	 * The field initializer has already set selectedMethod to 0, so a new runner starts with a
	 * copy of the PCA defaults; setSelectedMethod does not refresh them.
	 */
	public AnyProj_Runner() {
		super();

		// The instance number keeps each runner's file names distinct and is written with at least
		// two digits, so 7 gives "07".
		currInstanceN = ++nInstancesCreated;
		methodParam = new Vector<String>();
		for (String s : methodParams[selectedMethod]) {
			methodParam.add(s); //copying the default values
		}

	}

	public void setFileRegister(ArrayList<File> createdFiles) {
		this.createdFiles = createdFiles;
	}

	/**
	 * Entries at the same index in methodNames, methodImports and methodParams belong to the same
	 * method; selectedMethod indexes all of them.
	 */
	public static String methodNames[] = { "PCA", "TSNE", "MDS", "UMAP", "pacmap", "localmap", "Isomap",
			"SpectralEmbedding",
			"LocallyLinearEmbedding" };
	//the names of the methods
	public static String methodImports[] = { "from sklearn.decomposition import PCA", // import statement to add into the py file
			"from sklearn.manifold import TSNE",
			"from sklearn.manifold import MDS",
			"import umap as umap",
			"try:\n import pacmap\nexcept ImportError:\n raise ImportError('PaCMAP is not installed. Install it with pip install pacmap')",
			"try:\n import pacmap\nexcept ImportError:\n raise ImportError('PaCMAP is not installed. Install it with pip install pacmap')",
			"from sklearn.manifold import Isomap",
			"from sklearn.manifold import SpectralEmbedding",
			"from sklearn.manifold import LocallyLinearEmbedding" };
	/**
	 * Keyword appended to the estimator call only for distance-matrix input, that is, when
	 * inputData is null.
	 */
	public String methodParamMatrix[] = {
			"",
			"metric=\"precomputed\", init=\"random\"",
			"dissimilarity=\"precomputed\"",
			"metric=\"precomputed\"",
			"distance=\"precomputed\", init=\"random\"",
			"distance=\"precomputed\", init=\"random\"",
			"metric=\"precomputed\"",
			"affinity=\"precomputed_nearest_neighbors\"",
			"" };
	/**
	 * Default keyword=value strings for each method, pasted verbatim into the generated Python
	 * call.
	 */
	public static String methodParams[][] = { { "whiten=False" },
			{ "perplexity=30", "early_exaggeration=12",
					"learning_rate=200" },
			{ "metric=True" },
			{ "n_neighbors=15", "min_dist=0.1" },//UMAP
			{ "MN_ratio=0.5", "FP_ratio=2.0", "n_neighbors=5" },
			{ "MN_ratio=0.5", "FP_ratio=2.0", "low_dist_thres=10", "n_neighbors=5" }  , //localmap
			{ "n_neighbors=5" } ,
			{ "n_neighbors=5" },
			{ "n_neighbors=5", "method='standard'" }
	};
	public Vector<String> methodParam = null;

	protected int selectedMethod = 0;

	public void setSelectedMethod(int selectedMethod) {
		this.selectedMethod = selectedMethod;
	}

	/**
	 * Stores the given vector itself, not a copy; doProjection reads it on every run.
	 */
	public void setMethodParams(Vector<String> param) {
		methodParam = param;
	}

	/**
	 * Writes the .bat and .py files for the selected method and runs them
	 * in a separate thread by means of a swing worker.
	 **/
	@Override
	public boolean doProjection() {
		// At least one input is needed; when inputData is null, the distance-matrix path is taken
		// further down.
		if (distances == null && inputData == null)
			return false; //no data init yet
		System.out.println("Running the selected algorithm " + methodNames[selectedMethod] + " # " + currInstanceN);

		//output: csv file with rows and columns.
		String numSt = String.format("%02d", currInstanceN);
		// Example: instance 7 reads data_07.csv and writes data_07_out.csv in ioFilePath, through
		// AnyProj-07.bat and AnyProj-07.py.
		String dataFName = ioFilePath  + "data_" + numSt; //without extension
		String[] batch = {
				"@set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
				WherePython.wherePython() + " \"" + ioFilePath + "AnyProj-" + numSt + ".py\"" };
		ScriptWriter.writeScriptToFile(batch, ioFilePath + "AnyProj-" + numSt + ".bat");
		Vector<String> vs = new Vector<String>(10);
		vs.add("import numpy as np");
		vs.add("import pandas as pd");
		vs.add("fname='" + dataFName + "'");
		vs.add("df=pd.read_csv(fname+'.csv', header=None, sep=',')");
		// The order of these blocks sets the order of the transformations in the script: optional
		// PCA, then L2 normalization, then the selected scaler. A distance matrix is passed as it is.
		if (inputData != null && reduceDimensionalityByPCA) {
			vs.add("from sklearn.decomposition import PCA");
			vs.add("df=PCA(n_components=" + nDesiredDimensions + ", whiten=False, random_state=0).fit_transform(df)");
		}
		if (inputData != null && reduceDimensionalityByPCANorm) {
			vs.add("from sklearn.preprocessing import Normalizer");
			vs.add("df=Normalizer(norm='l2').fit_transform(df)");
		}
		if (inputData != null && !noScaler) {
			vs.add("from sklearn.preprocessing import " + scalers[selectedScaler]);
			vs.add("scaler = " + scalers[selectedScaler] + "()");
			vs.add("df=scaler.fit_transform(df)");
		}
		vs.add(methodImports[selectedMethod]);
		String s = "out = ";
		// UMAP and the two pacmap variants are called through their module with their own class
		// names; every other class name equals its methodNames entry.
		if (methodNames[selectedMethod].equals("UMAP"))
			s += "umap.UMAP";
		else
			if (methodNames[selectedMethod].equals("pacmap")) //todo: check if still needed.
				s += "pacmap.PaCMAP";
			else
				if (methodNames[selectedMethod].equals("localmap"))
					s += "pacmap.LocalMAP";
		else
			s += methodNames[selectedMethod];
		s += "(n_components=" + n_components;
		// -1 means no fixed seed; Isomap does not take random_state, so it never gets one.
		if (random_state != -1 && !methodNames[selectedMethod].equals("Isomap"))
			s += ", random_state=" + random_state;
		if (inputData != null && (methodNames[selectedMethod].equals("TSNE") || methodNames[selectedMethod].equals("UMAP") || methodNames[selectedMethod].equals("Isomap"))) { //MDS must be precomputed!
			s += ", metric='" + metrics[selectedMetrics] + "'";
			// Index 2 of metrics is the one that needs the exponent pMinkowski.
			if (selectedMetrics == 2) {
				s += String.format(Locale.ROOT, methodNames[selectedMethod].equals("UMAP") ? ", metric_kwds={'p': %f}" : ", metric_params={'p': %f}", pMinkowski);
			}
		}
		// The pacmap estimators call this parameter distance, not metric. For a distance matrix, the
		// metric or distance comes from methodParamMatrix.
		if (inputData != null && (methodNames[selectedMethod].equals("pacmap") || methodNames[selectedMethod].equals("localmap")))
			s += ", distance='" + metrics[selectedMetrics] + "'";

		// Entries starting with metric are skipped because the metric was set above, except for
		// MDS, where metric=True selects metric MDS. Entries starting with distance are always
		// skipped, since pacmap already got it.
		for (int i = 0; i < methodParam.size(); i++)
			if (!methodParam.elementAt(i).startsWith("metric") || methodNames[selectedMethod].equals("MDS")) //SMACOF on DM does not accept "metric" - it accepts "dissimilarity"
				if(!methodParam.elementAt(i).startsWith("distance")){
					if (!s.endsWith(","))
						s += ", ";
					s += methodParam.elementAt(i);
				}
		if (inputData == null)
			s += (methodParamMatrix[selectedMethod].isEmpty() ? "" : ", ") + methodParamMatrix[selectedMethod];			
		s += ").fit_transform(df)";
		vs.add(s);
		System.out.println(s);
		// This output name must match the one passed to the worker below.
		vs.add("np.savetxt(fname+'_out.csv',out,delimiter=',',fmt='%3.10f')");
		ScriptWriter.writeScriptToFile(vs, ioFilePath  + "AnyProj-" + numSt + ".py");
		// The scripts go into the register shared through setFileRegister; a private list is made
		// if none was set.
		if (createdFiles == null)
			createdFiles = new ArrayList<File>(20);
		createdFiles.add(new File(ioFilePath + "AnyProj-" + numSt + ".bat"));
		createdFiles.add(new File(ioFilePath + "AnyProj-" + numSt + ".py"));
		// The worker runs the script in the background, so true means the run has started, not
		// that the projection is ready.
		SwingWorker worker = getSwingWorker("AnyProj-" + numSt, dataFName, dataFName + "_out.csv", methodNames[selectedMethod]);
		worker.execute();
		return true;
	}

	@Override
	public String getProjectionTypeName() {
		return "AnyProj";
	}

	@Override
	public String getProjectionTitle() {
		return "AnyProj projection";
	}



}
