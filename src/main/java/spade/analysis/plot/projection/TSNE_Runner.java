/*
 * Runs t-SNE by writing a batch file and a Python script into ioFilePath, then starting the
 * inherited background worker, which writes the input file, runs the script and reads back the
 * projected coordinates. The script either reads a table, with optional PCA, normalization,
 * scaling and a chosen metric, or reads a precomputed distance matrix when no table is set. Each
 * instance numbers its files with its own two-digit instance number, so different runners use
 * different file names. Every generated file is recorded in createdFiles for destroy() to delete.
 */
package spade.analysis.plot.projection;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.lib.util.WherePython;

/**
 * In this class, the algorithm t-SNE (t-Distributed Stochastic Neighbor Embedding)
 * is used for projection and dimensionality reduction.
 */
public class TSNE_Runner extends ProjectionRunner {
  /**
   * Perplexity parameter for t-SNE
   */
  public int perplexity=5;
  public int getPerplexity() {
    return perplexity;
  }

  public void setPerplexity(int perplexity) {
    this.perplexity = perplexity;
  }

  @Override
  public int getRandom_state() {
    return random_state;
  }

  @Override
  public void setRandom_state(int random_state) {
    this.random_state = random_state;
  }

  /**
   * Counts the runners constructed across the class; each new instance takes the next value, so
   * the first runner gets 1 and its files are named with "01".
   */
  public static int nInstancesCreated=0;
  public int currInstanceN=-1;

  public TSNE_Runner() {
    currInstanceN=++nInstancesCreated;
  }
  /**
   * Runs the t-SNE algorithm using Python scripts
   * @return true if the attempt to start projection was successful (distance matrix available)
   */
  @Override
  public boolean doProjection() {
    // Needs either a table or a distance matrix; when both are set, the table wins, because the
    // matrix script is chosen only when inputData is null.
    if (distances == null && inputData==null)
      return false;

    System.out.println("Running the t-SNE algorithm # "+currInstanceN);
    String numSt=String.format("%02d",currInstanceN);
    String dataFName=ioFilePath+"data_"+numSt;
    String batch[] = {
        "@set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
        WherePython.wherePython()+" \""+ioFilePath+"TSNE-"+numSt+".py\""
    };
    ScriptWriter.writeScriptToFile(batch,ioFilePath+"TSNE-"+numSt+".bat");
    // Disabled steps become empty strings, so with PCA off the two PCA lines are blank lines in
    // the script. Choosing the last scaler, "None", sets noScaler and drops all three scaling
    // lines.
    String pyCodeTable[] = {
        "import pandas as pd",
        "import numpy as np",
        "fname='"+dataFName+"'",
        "df=pd.read_csv(fname+'.csv', header=None, sep=',')",
        "from sklearn.manifold import TSNE",
        (reduceDimensionalityByPCA)?"from sklearn.decomposition import PCA":"",
        (reduceDimensionalityByPCA)?"df=PCA(n_components="+nDesiredDimensions+", whiten=False, random_state=0).fit_transform(df)":"",
        (reduceDimensionalityByPCANorm)?"from sklearn.preprocessing import Normalizer":"",
        (reduceDimensionalityByPCANorm)?"df=Normalizer(norm='l2').fit_transform(df)":"",
        (noScaler)?"":"from sklearn.preprocessing import "+scalers[selectedScaler],
        (noScaler)?"":"scaler = "+scalers[selectedScaler]+"()",
        (noScaler)?"":"df=scaler.fit_transform(df)",
        "perplexity="+perplexity,
        "out = TSNE(perplexity=perplexity, n_components="+n_components+", metric='"+metrics[selectedMetrics]+"'"+
            ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "np.savetxt(fname+'_out_p'+str(perplexity)+'.csv',out,delimiter=',',fmt='%3.10f')"
    };
    // The matrix is passed as precomputed distances, so the scaler, PCA and metric settings are
    // not applied in this script.
    String pyCodeMatrix[] = {
        "import pandas as pd",
        "import numpy as np",
        "fname='"+dataFName+"'",
        "df=pd.read_csv(fname+'.csv', header=None, sep=',')",
        "from sklearn.manifold import TSNE",
        "perplexity="+perplexity,
        "out = TSNE(metric=\"precomputed\", init=\"random\", perplexity=perplexity, n_components="+n_components+
            ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "np.savetxt(fname+'_out_p'+str(perplexity)+'.csv',out,delimiter=',',fmt='%3.10f')"
    };
    ScriptWriter.writeScriptToFile(
        (inputData==null)?pyCodeMatrix:pyCodeTable,
        ioFilePath+"TSNE-"+numSt+".py");

    // createdFiles starts as null and is set back to null by destroy(), so it is recreated here
    // before the worker adds the data and output files to it.
    if (createdFiles==null)
      createdFiles=new ArrayList<File>(20);
    createdFiles.add(new File(ioFilePath+"TSNE-"+numSt+".bat"));
    createdFiles.add(new File(ioFilePath+"TSNE-"+numSt+".py"));

    // The output name must match the script's savetxt name; with perplexity 5 and instance 1 it is
    // data_01_out_p5.csv under ioFilePath.
    SwingWorker worker=getSwingWorker("TSNE-"+numSt,dataFName,dataFName+"_out_p"+perplexity+".csv","t-SNE");
    worker.execute();

    return true;
  }

  /**
   * Provides access to the name of the projection method ("t-SNE" in this case)
   * @return the name of the projection method
   */
  @Override
  public String getProjectionTypeName() {
    return "t-SNE";
  }

  /**
   * Provides a title of the current projection
   * @return
   */
  @Override
  public String getProjectionTitle() {
    return "t-SNE projection; perplexity = "+perplexity;
  }
}
