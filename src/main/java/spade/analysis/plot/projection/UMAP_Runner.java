/*
 * Runs UMAP dimensionality reduction by generating a Windows batch file and a Python script in
 * ioFilePath. A SwingWorker then writes the input table or distance matrix to CSV, runs the batch
 * and reads the resulting coordinates back into proj. doProjection makes one embedding with the
 * current N_neighbors and min_dist. doProjectionIteratively runs every combination from vNN and
 * vMD, seeding each run with the previous embedding, and caches the results in hsProj by index
 * pair, from which retrieveResult picks one later. File names carry this instance's two-digit
 * number, and every file produced is appended to createdFiles.
 */
package spade.analysis.plot.projection;

import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.CoordinatesReader;
import spade.analysis.plot.projection.io.MatrixWriter;
import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.plot.projection.io.TableWriter;
import spade.lib.util.WherePython;

/**
 * Adds UMAP's own parameters and script text to ProjectionRunner. The inherited fields read here
 * (inputData, distances, proj, scalers, metrics, selectedScaler, selectedMetrics, random_state,
 * createdFiles, lStatus) are also read and written by the background worker after the projection
 * methods have returned.
 */
public class UMAP_Runner extends ProjectionRunner {
  /**
   * Number of instances created so far. Used for creation of files with different names.
   */
  public static int nInstancesCreated=0;
  /**
   * The ordinal number of this instance
   */
  public int currInstanceN=-1;
  
  /**
   * Pre-incrementing the static counter gives the first instance number 1 and the second number 2.
   * Within one run, instances therefore write differently named script and data files.
   */
  public UMAP_Runner() {
    super();
    currInstanceN=++nInstancesCreated;
  }
  
  //============ UMAP specific parameters ===================
  public int N_neighbors=15;
  /**
   * The value is written into the script as a Python integer and also forms part of the output
   * file name that the worker reads back.
   */
  public int getNneighbors() { return N_neighbors; }
  public void setNneighbors(int nn) { N_neighbors=nn; }
  
  /**
   * This determines how tightly UMAP is allowed to pack points together.
   * It, quite literally, provides the minimum distance apart that points are
   * allowed to be in the low dimensional representation.
   * This means that low values of min_dist will result in clumpier embeddings.
   * This can be useful if you are interested in clustering,
   * or in finer topological structure. Larger values of min_dist will prevent
   * UMAP from packing points together and will focus instead on
   * the preservation of the broad topological structure.
   */
  public double min_dist=0.1;
  /**
   * Concatenation uses Double.toString, which always writes a dot as the decimal separator, so 0.1
   * reaches Python as "0.1" whatever the default locale.
   */
  public double getMinDist() { return min_dist; }
  public void setMinDist(double minDist) { min_dist=minDist; }

  /**
   * Executes the projection algorithm on a Python script written to a file
   * with an auto-generated name. The generated file is automatically run by
   * invoking the "python" command in the operating system, and the
   * calculated coordinates are read from the file created by the script.
   * Returns false if data is not available.
   */
  @Override
  public boolean doProjection() {
    // At least one input source is required. When both are set, the table is used and the
    // distances are ignored.
    if (distances==null && inputData==null)
      return false;
    System.out.println("Running the UMAP algorithm # "+currInstanceN);
    // Zero-pads the instance number to two digits, so instance 3 gives "03" and files such as
    // UMAP-03.bat, UMAP-03.py and data_03.csv.
    String numSt=String.format("%02d",currInstanceN);
    final String dataFName=ioFilePath+"data_"+numSt;

    String batFName=ioFilePath+"UMAP-"+numSt+".bat";
    // In cmd the leading "@" stops the set command from being echoed. The second line runs the
    // interpreter found by WherePython on the quoted script path, so paths with spaces still work.
    String[] sBatch = new String[]{
        "@set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
        WherePython.wherePython()+" \""+ioFilePath+"UMAP-"+numSt+".py\""
    };
    ScriptWriter.writeScriptToFile(sBatch,batFName);

    // Script for raw feature data. The steps run in a fixed order: optional PCA to
    // nDesiredDimensions, then optional L2 normalisation, then the chosen scaler unless noScaler,
    // then UMAP. A disabled step becomes an empty string, which is written as a harmless blank
    // line. Metric index 0 adds no metric argument, so the library default applies. Only index 2
    // also gets the p keyword, formatted with Locale.ROOT to keep a dot decimal. random_state -1
    // leaves the seed out.
    String[] sTable=new String[]{
        "import pandas as pd",
        "import numpy as np",
        "import datetime",
        "fname='"+dataFName+"'",
        "df=pd.read_csv(fname+'.csv', header=None, sep=',')",
        (reduceDimensionalityByPCA)?"from sklearn.decomposition import PCA":"",
        (reduceDimensionalityByPCA)?"df=PCA(n_components="+nDesiredDimensions+", whiten=False, random_state=0).fit_transform(df)":"",
        (reduceDimensionalityByPCANorm)?"from sklearn.preprocessing import Normalizer":"",
        (reduceDimensionalityByPCANorm)?"df=Normalizer(norm='l2').fit_transform(df)":"",
        (noScaler)?"":"from sklearn.preprocessing import "+scalers[selectedScaler],
        (noScaler)?"":"scaler = "+scalers[selectedScaler]+"()",
        (noScaler)?"":"df=scaler.fit_transform(df)",
        "print(str(datetime.datetime.now())+\" data loaded\")",
        "import umap as umap",
        "n_neighbors="+N_neighbors,
        "out = umap.UMAP(n_neighbors=n_neighbors, n_components="+n_components+", min_dist="+min_dist+
            ((selectedMetrics==0)?"":", metric=\""+metrics[selectedMetrics]+"\"")+
            ((2==selectedMetrics)?String.format(java.util.Locale.ROOT,", metric_kwds={'p': %f}",pMinkowski):"")+ //  Minkowski metric: metric_kwds={'p': 3}
            ((random_state==-1)?"":", random_state="+random_state)+
            ").fit_transform(df)",
        "print(str(datetime.datetime.now())+\" umap finished\")",
        "np.savetxt(fname+'_out_nn'+str(n_neighbors)+'.csv',out,delimiter=',',fmt='%3.10f')"
    };

    // Script for a square distance matrix passed as metric="precomputed". No scaler or PCA is
    // applied, because the values are already distances.
    String[] sMatrixUmap=new String[]{
        "import pandas as pd",
        "import numpy as np",
        "import datetime",
        "fname='"+dataFName+"'",
        "df=pd.read_csv(fname+'.csv', header=None, sep=',')",
        "print(str(datetime.datetime.now())+\" data loaded\")",
        "import umap as umap",
        "n_neighbors="+N_neighbors,
        "out = umap.UMAP(metric=\"precomputed\", n_neighbors=n_neighbors, n_components="+n_components+", min_dist="+min_dist+
            ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "print(str(datetime.datetime.now())+\" umap finished\")",
        "np.savetxt(fname+'_out_nn'+str(n_neighbors)+'.csv',out,delimiter=',',fmt='%3.10f')"
    };

    // Picks the script by the same test the worker uses later (inputData==null), so the script
    // format always matches the CSV the worker writes.
    ScriptWriter.writeScriptToFile((inputData==null)?sMatrixUmap:sTable,ioFilePath+"UMAP-"+numSt+".py");
    // The list is created lazily once and then shared by later runs. The worker thread keeps
    // appending to it after this method returns.
    if (createdFiles==null)
      createdFiles=new ArrayList<File>(20);
    createdFiles.add(new File(ioFilePath+"UMAP-"+numSt+".bat"));
    createdFiles.add(new File(ioFilePath+"UMAP-"+numSt+".py"));

    // The worker does all slow steps: writing the CSV, running Python and reading coordinates. The
    // calling thread only writes the two short script files.
    SwingWorker worker =
        new SwingWorker() {
          @Override
          public Boolean doInBackground() {
            // The data file name must equal fname+'.csv' in the script, for example data_03.csv.
            String pathName=dataFName+".csv";
            File dataFile = new File(pathName);
            boolean bOK=true;
            if (inputData==null) {
              MatrixWriter.writeMatrixToFile(distances,pathName,true);
              createdFiles.add(dataFile);
            }
            else {
              bOK=TableWriter.writeTableToFile(inputData,pathName);
              createdFiles.add(dataFile);
            }
            // Only the table writer reports success. If it fails, the worker stops before running
            // the script, and proj and the status label stay unchanged.
            if (!bOK)
              return false;
            // On Windows, "cmd.exe /C" runs the batch file and then exits; elsewhere the script runs directly.
            String command = "cmd.exe";
            String argument = "/C";
            // Same path as batFName, which was written before the worker started.
            String batchFilePath=ioFilePath+"UMAP-"+numSt+".bat";
            try {
              String fileID="UMAP-"+numSt;
              DateTimeFormatter fmt = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
              LocalTime tStart = LocalTime.now();
              // Console log line with start time, batch path and chosen options. The metric is
              // shown only for a nonzero index.
              String str=tStart.format(fmt)+" "+batchFilePath+
                    " - scaler="+ProjectionRunner.scalers[selectedScaler]+
                    ((selectedMetrics>0)?", metric="+ProjectionRunner.metrics[selectedMetrics]:"");
              System.out.println(str);
              if (lStatus!=null) {
                str=fileID+": "+ProjectionRunner.scalers[selectedScaler]+
                  " "+((selectedMetrics>0)?" "+ProjectionRunner.metrics[selectedMetrics]:"");
                lStatus.setText(str);
                lStatus.setForeground(Color.black);
              }
              // makeProcessBuilder receives cmd.exe, /C and the batch path and builds the process
              // that runs the batch file.
              ProcessBuilder pb = makeProcessBuilder(command, argument, batchFilePath);
              pb.redirectOutput(ProcessBuilder.Redirect.INHERIT); //Should print output of bat-file to system.out
              // Python's stderr goes to the console too, so import or UMAP errors appear there.
              // Nothing is parsed from either stream.
              pb.redirectError(ProcessBuilder.Redirect.INHERIT);

              Process p=pb.start();
              // Blocks the worker thread until the batch finishes. Only the exit code is kept; it
              // is logged and colours the label.
              int exit_value = p.waitFor();
              LocalTime tEnd = LocalTime.now();
              str=tEnd.format(fmt)+" "+batchFilePath+
                      " - scaler="+ProjectionRunner.scalers[selectedScaler]+
                      ((selectedMetrics>0)?", metric="+ProjectionRunner.metrics[selectedMetrics]:"")+
                      " - finished, code="+exit_value;
              System.out.println(str);
              if (lStatus!=null) {
                Duration duration = Duration.between(tStart, tEnd);
                long l=duration.toMillis();
                // Splits the elapsed milliseconds for display; for example, 2345 ms gives nSec=2
                // and nMsec=345, shown as "done in 2.345 seconds".
                long nSec=l/1000, nMsec=l%1000;
                str="<html><table><tr><td>"+fileID+"</td><td>"+
                   String.format("done in %d.%03d seconds",nSec,nMsec)+
                     "</td></tr><tr><td>scaler</td><td>"+ProjectionRunner.scalers[selectedScaler]+
                     "</td></tr><tr><td>metrics</td><td>"+ProjectionRunner.metrics[selectedMetrics]+"</td></tr></table></html>";
                lStatus.setText(str);
                // Exit code 0 turns the label dark green and any other code turns it dark red.
                // Coordinates are still read in both cases.
                lStatus.setForeground((exit_value==0)?Color.green.darker():Color.red.darker());
                lStatus.setToolTipText(String.format("<html><body style=background-color:rgb(255,255,204)><table><tr><td>Start:</td><td>%s</td></tr><tr><td>End:</td><td>%s</td></tr><tr><td>Elapsed:</td><td>%02d.%03d seconds</td></tr></table></html>",
                    tStart.format(fmt),tEnd.format(fmt),nSec,nMsec));
              }

              // Must match the name used by np.savetxt in the script; for example, instance 3 with
              // N_neighbors 15 reads data_03_out_nn15.csv. N_neighbors is read again here, so it
              // has to hold the value written into the script.
              pathName=dataFName+"_out_nn"+N_neighbors+".csv";
              proj=CoordinatesReader.readCoordinatesFromFile(pathName);
              createdFiles.add(new File(pathName));
              // Listeners learn of the new coordinates only through this call, because
              // doProjection has already returned true.
              notifyChange();
            } catch(Exception e) {
              // Any exception is printed and the worker still returns true. If it happens before
              // proj is assigned, the previous projection stays current.
              e.printStackTrace();
            }
            return true;
          }

          @Override
          protected void done() {
          }
        };
    worker.execute();

    // True means only that the worker was started, not that UMAP succeeded.
    return true;
  }

  // Lists of N_neighbors and min_dist values for the iterative projection
  protected Vector<Integer> vNN=null;
  /**
   * Both vectors must be set and non-empty before doProjectionIteratively. Their first elements
   * are read directly when the lists are built.
   */
  protected Vector<Double> vMD=null;
  public void setVNN(Vector<Integer> v) { vNN=v; }
  public void setVMD(Vector<Double> v) { vMD=v; }

  // projections by indices in vNN and vMD (key is i+"-"+j)
  Hashtable<String,double[][]> hsProj=new Hashtable<String,double[][]>();

  /*
   * makes the projection for the given indices in vNN and vMD the current one
   */
  public void retrieveResult(int idxNN,int idxMD) {
    // Keys are index pairs, not parameter values. A pair that was never computed gives a null
    // proj, which is still passed on to notifyChange.
    proj=hsProj.get(idxNN+"-"+idxMD);
    notifyChange();
  }
  /**
   * Executes the projection algorithm on a Python script written to a file
   * with an auto-generated name. The generated file is automatically run by
   * invoking the "python" command in the operating system, and the
   * calculated coordinates are read from the file created by the script.
   * Returns false if data is not available.
   */
  public boolean doProjectionIteratively() {
    // check data availability
    if (distances==null && inputData==null)
      return false;
    destroy();
    System.out.println("Running the UMAP algorithm # "+currInstanceN);
    String numSt=String.format("%02d",currInstanceN);
    final String dataFName=ioFilePath+"data_"+numSt;

    String batFName=ioFilePath+"UMAP-"+numSt+".bat";
    // Same batch file as in doProjection, except that the set line is echoed.
    String[] sBatch = new String[]{
        "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
        WherePython.wherePython()+" \""+ioFilePath+"UMAP-"+numSt+".py\""
    };
    //create list as Python code
    String stNN="nn_list=["+vNN.get(0);
    // Builds Python list literals; for example, vNN [5,15] gives "nn_list=[5,15]".
    for (int i=1;i<vNN.size();i++)
      stNN+=","+vNN.get(i).toString();
    stNN+="]";
    // Uses Double.toString, so vMD [0.1,0.5] gives "md_list=[0.1,0.5]".
    String stMD="md_list=["+vMD.get(0).toString();
    for (int i=1;i<vMD.size();i++)
      stMD+=","+vMD.get(i).toString();
    stMD+="]";


    ScriptWriter.writeScriptToFile(sBatch,batFName);

    // Iterative table script. It always applies the selected scaler, has no PCA or normaliser, and
    // fixes n_components at 2. The loop is n_neighbors outer and min_dist inner, and each run
    // after the first starts from the previous embedding through init. Changing the loop order
    // therefore changes the results. Each output file is named by loop indices, and stdout is
    // flushed after each result so progress appears while the script runs.
    String[] sTable=new String[]{
        "import pandas as pd",
        "import numpy as np",
        "import datetime",
        "fname='"+dataFName+"'",
        "df=pd.read_csv(fname+'.csv', header=None, sep=',')",
        "from sklearn.preprocessing import "+scalers[selectedScaler],
        "scaler = "+scalers[selectedScaler]+"()",
        "df=scaler.fit_transform(df)",
        "print(str(datetime.datetime.now())+\" data loaded\")",
        stNN,
        stMD,
        "import umap as umap",
        "import sys",
        "initial_embedding = None",
        "for i, n_neighbors in enumerate(nn_list):",
        "    for j, min_dist in enumerate(md_list):",
        "        if initial_embedding is not None:",
        "            out = umap.UMAP(init=initial_embedding, n_neighbors=n_neighbors, n_components=2, min_dist=min_dist"+
                    ((selectedMetrics==0)?"":", metric=\""+metrics[selectedMetrics]+"\"")+
                    ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "        else:",
        "            out = umap.UMAP(n_neighbors=n_neighbors, n_components=2, min_dist=min_dist"+
                    ((selectedMetrics==0)?"":", metric=\""+metrics[selectedMetrics]+"\"")+
                    ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "        initial_embedding = out",
        "        np.savetxt(fname+f'_out_nn{i:02d}_md{j:02d}.csv',out,delimiter=',',fmt='%3.10f')",
        "        print(str(datetime.datetime.now())+\" umap finished for nn=\"+str(n_neighbors)+\", md=\"+str(min_dist))",
        "        sys.stdout.flush()",//make sure to flush before seeing the results
    };

    // Same loop for a precomputed distance matrix, with no scaler and with the same chaining of
    // initial embeddings.
    String[] sMatrixUmap=new String[]{
        "import pandas as pd",
        "import numpy as np",
        "import datetime",
        "fname='"+dataFName+"'",
        "df=pd.read_csv(fname+'.csv', header=None, sep=',')",
        "print(str(datetime.datetime.now())+\" data loaded\")",
        stNN,
        stMD,
        "import umap as umap",
        "import sys",
        "initial_embedding = None",
        "for i, n_neighbors in enumerate(nn_list):",
        "    for j, min_dist in enumerate(md_list):",
        "        if initial_embedding is not None:",
        "            out = umap.UMAP(init=initial_embedding, metric=\"precomputed\", n_neighbors=n_neighbors, n_components=2, min_dist=min_dist"+
                          ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "        else:",
        "            out = umap.UMAP(metric=\"precomputed\", n_neighbors=n_neighbors, n_components=2, min_dist=min_dist"+
                          ((random_state==-1)?"":", random_state="+random_state)+").fit_transform(df)",
        "        initial_embedding = out",
        "        np.savetxt(fname+f'_out_nn{i:02d}_md{j:02d}.csv',out,delimiter=',',fmt='%3.10f')",
        "        print(str(datetime.datetime.now())+\" umap finished for nn=\"+str(n_neighbors)+\", md=\"+str(min_dist))",
        "        sys.stdout.flush()",//make sure to flush before seeing the results
    };

    // Same choice of script as in doProjection, so the script and the CSV format agree.
    ScriptWriter.writeScriptToFile((inputData==null)?sMatrixUmap:sTable,ioFilePath+"UMAP-"+numSt+".py");
    if (createdFiles==null)
      createdFiles=new ArrayList<File>(20);
    createdFiles.add(new File(ioFilePath+"UMAP-"+numSt+".bat"));
    createdFiles.add(new File(ioFilePath+"UMAP-"+numSt+".py"));

    SwingWorker worker =
        new SwingWorker() {
          @Override
          public Boolean doInBackground() {
            String pathName=dataFName+".csv";
            File dataFile = new File(pathName);
            boolean bOK=true;
            if (inputData==null) {
              MatrixWriter.writeMatrixToFile(distances,pathName,true);
              createdFiles.add(dataFile);
            }
            else {
              bOK=TableWriter.writeTableToFile(inputData,pathName);
              createdFiles.add(dataFile);
            }
            if (!bOK)
              return false;
            String command = "cmd.exe";
            String argument = "/C";
            String batchFilePath=ioFilePath+"UMAP-"+numSt+".bat";
            try {
              String fileID="UMAP-"+numSt;
              DateTimeFormatter fmt = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
              LocalTime tStart = LocalTime.now();
              String str=tStart.format(fmt)+" "+batchFilePath+
                        " - scaler="+ProjectionRunner.scalers[selectedScaler]+
                        ((selectedMetrics>0)?", metric="+ProjectionRunner.metrics[selectedMetrics]:"");
              System.out.println(str);
              if (lStatus!=null) {
                str=fileID+": "+ProjectionRunner.scalers[selectedScaler]+
                      " "+((selectedMetrics>0)?" "+ProjectionRunner.metrics[selectedMetrics]:"");
                lStatus.setText(str);
                lStatus.setForeground(Color.black);
              }
              ProcessBuilder pb = makeProcessBuilder(command, argument, batchFilePath);
              pb.redirectOutput(ProcessBuilder.Redirect.INHERIT); //Should print output of bat-file to system.out
              pb.redirectError(ProcessBuilder.Redirect.INHERIT);
              Process p=pb.start();
              int exit_value = p.waitFor();
              LocalTime tEnd = LocalTime.now();
              str=tEnd.format(fmt)+" "+batchFilePath+
                      " - scaler="+ProjectionRunner.scalers[selectedScaler]+
                      ((selectedMetrics>0)?", metric="+ProjectionRunner.metrics[selectedMetrics]:"")+
                      " - finished, code="+exit_value;
              System.out.println(str);
              if (lStatus!=null) {
                Duration duration = Duration.between(tStart, tEnd);
                long l=duration.toMillis();
                long nSec=l/1000, nMsec=l%1000;
                str="<html><table><tr><td>"+fileID+"</td><td>"+
                   String.format("done in %d.%03d seconds",nSec,nMsec)+
                   "</td></tr><tr><td>scaler</td><td>"+ProjectionRunner.scalers[selectedScaler]+
                   "</td></tr><tr><td>metrics</td><td>"+ProjectionRunner.metrics[selectedMetrics]+"</td></tr></table></html>";
                lStatus.setText(str);
                lStatus.setForeground((exit_value==0)?Color.green.darker():Color.red.darker());
                lStatus.setToolTipText(String.format("<html><body style=background-color:rgb(255,255,204)><table><tr><td>Start:</td><td>%s</td></tr><tr><td>End:</td><td>%s</td></tr><tr><td>Elapsed:</td><td>%02d.%03d seconds</td></tr></table></html>",
                    tStart.format(fmt),tEnd.format(fmt),nSec,nMsec));
              }
              // read all into the Hashtable
              for (int i=0;i<vNN.size();i++)
                for (int j=0;j<vMD.size();j++) {
                  // Java's %02d mirrors Python's {i:02d}; for example, i=1 and j=0 give
                  // data_03_out_nn01_md00.csv. The file names therefore hold indices, not
                  // neighbour counts or distances.
                  pathName=dataFName+String.format("_out_nn%02d_md%02d.csv",i,j);
                  // proj briefly holds each grid result in turn and is reset to the first pair
                  // after the loop.
                  proj=CoordinatesReader.readCoordinatesFromFile(pathName);
                  // The key format "i-j" must match the one retrieveResult builds. For two values
                  // in each list, the keys are 0-0, 0-1, 1-0 and 1-1.
                  hsProj.put(i+"-"+j,proj);
                  createdFiles.add(new File(pathName));
                }
              // set default projection
              proj=hsProj.get("0-0");
              // The first combination becomes current, and retrieveResult can switch to any other
              // cached pair without rerunning Python.
              notifyChange();
            } catch(Exception e) {
              e.printStackTrace();
            }
            return true;
          }

          @Override
          protected void done() {
          }
        };
    worker.execute();

    return true;
  }

  @Override
  public String getProjectionTypeName() {
    // Short type name, as opposed to the title, which includes the neighbour count.
    return "UMAP";
  }

  @Override
  public String getProjectionTitle() {
    // Shows N_neighbors only. After an iterative run the title reflects this field, not the pair
    // currently chosen from hsProj.
    return "UMAP projection; N_neighbors = "+N_neighbors;
  }
}
