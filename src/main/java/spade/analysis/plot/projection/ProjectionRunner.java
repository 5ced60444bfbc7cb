package spade.analysis.plot.projection;

import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.analysis.plot.projection.io.CoordinatesReader;
import spade.analysis.plot.projection.io.MatrixWriter;
import spade.analysis.plot.projection.io.TableWriter;
import spade.lib.util.WherePython;

/**
 * Implements common functionality for runners of a concrete algorithm,
 * such as UMAP, TSNE, Isomap.
 */
public abstract class ProjectionRunner implements ProjectionProvider {
  /**
   * Input table data. This may be an alternative to distances
   */
  public double[][] inputData=null;
  /**
   * The distance matrix to be projected by the algorithm
   */
  public double[][] distances=null;
  /**
   * The obtained projection
   */
  protected double[][] proj=null;
  /**
   * A path to the disk directory where IO files should be put.
   * Used for communication with Python programs for execution of
   * the manifold learning procedures.
   */
  public String ioFilePath=null;
  /**
   * A list of files created during running the projection procedures.
   * This list is used and cleared when destroy() is called.
   */
  public ArrayList<File> createdFiles=null;
  /**
   * The types of scalers that can be applied to projected data before projecting
   * It can be one of:
   *  - 'None'
   *  - 'StandardScaler'
   *  - 'MinMaxScaler'
   *  - 'MaxAbsScaler'
   *  - 'RobustScaler'
   *  - 'Normalizer'
   *  - 'QuantileTransformer'
   *  - 'PowerTransformer'
   */
  public static String scalers[]={"StandardScaler", "MinMaxScaler", "RobustScaler",
    "MaxAbsScaler", "Normalizer", "QuantileTransformer", "PowerTransformer", "None"};
  /**
   * The types of distances to be used for computing neighbourhoods
   * It can be one of:
   *  - 'euclidean'
   *  - 'cosine'
   *  - 'manhattan'
   *  - 'minkowski'
   *  - 'chebyshev'
   *  - 'correlation'
   *  - 'mahalanobis'
   *  - 'canberra'
   */
  public static String metrics[]={"euclidean", "manhattan", "minkowski",
    "chebyshev", "cosine", "correlation", "mahalanobis", "canberra"};

  /**
   * The index of the currently selected scaler
   */
  protected int selectedScaler=0;
  public void setSelectedScaler(int selectedScaler) {
    this.selectedScaler=selectedScaler;
    // noScaler becomes true only for the last entry of scalers, "None". The script generators then
    // leave out every scaler line, so "None" must stay last in the array.
    noScaler=(selectedScaler==scalers.length-1);
  }
  /**
   * The index of the currently selected metrics
   */
  protected int selectedMetrics=0;
  public void setSelectedMetrics(int selectedMetrics) {
    this.selectedMetrics = selectedMetrics;
  }
  protected float pMinkowski=1.5f;
  public void setpMinkowski(float pMinkowski) { this.pMinkowski = pMinkowski; }
  protected boolean noScaler=false;

  /**
   * A flag explaining whether it is necessary to apply dimensionality
   * reduction by means of PCA before running the algorithm
   */
  protected boolean reduceDimensionalityByPCA=false;
  /**
   * Whether PCA is applied, it is necessary to decide whether the
   * PCA results should be normalized
   */
  protected boolean reduceDimensionalityByPCANorm=false;
  /**
   * Sets the flags for using or not using PCA and
   * for normalizing or not PCA results
   * @param reduceDimensionalityByPCA - whether to do PCA or not
   * @param reduceDimensionalityByPCANorm - whether to normalize PCA results or not, if PCA is applied
   */
  public void setReduceDimensionalityByPCA(boolean reduceDimensionalityByPCA, boolean reduceDimensionalityByPCANorm) {
    this.reduceDimensionalityByPCA = reduceDimensionalityByPCA;
    this.reduceDimensionalityByPCANorm = reduceDimensionalityByPCANorm;
  }

  /**
   * If data are reduced by PCA, this specifies the desired number of dimensions
   */
  int nDesiredDimensions=10;
  public void setNDesiredDimensions(int nDesiredDimensions) {
    this.nDesiredDimensions = nDesiredDimensions;
  }
  /**
   * Number of dimensions of the projection space
   */
  protected int n_components=2;
  public void setN_components(int n_components) {
    this.n_components = n_components;
  }
  public int getN_components() {
    return n_components;
  }
  /**
   * Possible random state to provide to the algorithm, value -1 means no random_state
   */
  protected int random_state=0;
  public void setRandom_state(int random_state) {
    this.random_state = random_state;
  }
  public int getRandom_state() {
    return random_state;
  }
  /**
   * ChangeListeners
   */
  protected ArrayList<ChangeListener> changeListeners=null;
  protected static Color cDarkGreen=new Color(0,96,0), cDarkRed=new Color(96,0,0);
  
  @Override
  public void addChangeListener(ChangeListener l) {
    // The listener list is created on first use, and a listener already in it is not added a
    // second time.
    if (changeListeners==null)
      changeListeners=new ArrayList<ChangeListener>(5);
    if (!changeListeners.contains(l))
      changeListeners.add(l);
  }
  
  public void removeChangeListener(ChangeListener l) {
    if (l==null || changeListeners==null) return;
    changeListeners.remove(l);
  }

  /**
   * Notifies all registered ChangeListeners about a change of the projection
   */
  public void notifyChange() {
    if (changeListeners==null || changeListeners.isEmpty()) return;
    ChangeEvent e=new ChangeEvent(this);
    for (ChangeListener l:changeListeners)
      l.stateChanged(e);
  }
  /**
   * Returns the path to the directory where the IO files should be put
   * @return
   */
  @Override
  public String getIoFilePath() {
    return ioFilePath;
  }
  /**
   * Defines where the IO files should be put (path to the directory).
   * Used for communication with Python programs for execution of
   * the manifold learning procedures.
   * @param ioFilePath
   */
  @Override
  public void setIoFilePath(String ioFilePath) {
    this.ioFilePath = ioFilePath;
    if (this.ioFilePath!=null) {
      int idx=this.ioFilePath.lastIndexOf(File.separatorChar);
      if (idx>0)
        this.ioFilePath=this.ioFilePath.substring(0,idx+1);
      // Forward slashes let the path go inside generated Python string literals without escaping.
      this.ioFilePath=this.ioFilePath.replace("\\","/");
    }
  }

  /**
   * Sets the input data directly as a table.
   * This method should be called before calling the method doProjection().
   * Otherwise, the previously set (or unset) input for projection
   * (a distance matrix) will be reset.
   * @param data
   */
  @Override
  public void setInputData(double data[][]) {
    inputData=data;
    // Switching to table input drops both the distances and any projection computed from earlier
    // input.
    distances=null;
    proj=null;
  }
  /**
   * Sets the distance matrix to be projected.
   * If the projection has been previously computed and does not match
   * the size of the matrix, removes it.
   *
   * @param distances - the distance matrix
   */
  @Override
  public void setDistanceMatrix(double distances[][]) {
    this.distances=distances;
    // A projection is kept only if it has the same number of rows as the new matrix. A null matrix
    // leaves the projection untouched.
    if (this.proj!=null && distances!=null)
      if (this.proj.length!=distances.length)
        this.proj=null;
  }

  /**
   * Provides access to the projection obtained (null until the projection
   * process has finished successfully).
   *
   * @return projection (null until projection procedure has finished successfully)
   */
  @Override
  public double[][] getProjection() {
    return proj;
  }
  
  /**
   * Computes the stress using the given distances and projection.
   * @return double stress value
   */
  @Override
  public double getStress() {
    // Normalized stress is sqrt(sum (D-d)^2 / sum d^2) over pairs i<j. It uses only the first two
    // projection coordinates, so extra components are ignored. For one pair with d=2 and D=3 the
    // stress is sqrt(1/4)=0.5. proj must have at least as many rows as distances.
    if (distances==null || proj==null)
      return Double.NaN;
    // compute the normalized stress - using the real distances and their projections
    double sumDiff, sumDist, dij, dx, dy, Dij, diff;
    sumDist=0; sumDiff=0;
    for (int i=0; i<distances.length; i++)
      for (int j=i+1; j<distances.length; j++) {
        dij = distances[i][j];
        if (Double.isNaN(dij))
          continue; // ignore undefined distances
        dx = proj[i][0] - proj[j][0];
        dy = proj[i][1] - proj[j][1];
        // projection (Euclidean) distance between the points i and j
        Dij = Math.sqrt(dx * dx + dy * dy);
        if (Double.isNaN(Dij))
          continue; // ignore undefined distances
        sumDist += dij*dij;
        diff=Dij-dij;
        sumDiff += diff*diff;
      }
    // Returns NaN when every distance is zero or undefined, which avoids dividing by zero.
    if (sumDist==0)
      return Double.NaN;
    return Math.sqrt(sumDiff / sumDist);
  }
  
  protected JLabel lStatus=null;
  public void setLStatus(JLabel lStatus) {
    this.lStatus = lStatus;
  }
  /**
   * Prepares a worker (SwingWorker) to run a Python script in background
   * @param fileID - the ID of the files to be passed to the Python script
   * @param dataFName - the name of the data file
   * @param sOutputFName - the name of the file with the projection
   * @param sMethod - the name of the method
   * @return SwingWorker
   */
  protected SwingWorker getSwingWorker(String fileID, String dataFName, String sOutputFName, String sMethod) {
    return new SwingWorker() {
      @Override
      public Boolean doInBackground() {
        String pathName=dataFName+".csv";
        File dataFile= new File(pathName);
        boolean ok=true;
        // Without a table, the distance matrix is written instead. ok stays true on that branch.
        if (inputData==null) {
          MatrixWriter.writeMatrixToFile(distances,pathName,true);
          // createdFiles must already be non-null here, because the subclass's doProjection
          // creates it before starting the worker.
          createdFiles.add(dataFile);
        } else {
          ok=TableWriter.writeTableToFile(inputData,pathName);
          createdFiles.add(dataFile);
        }
        if (!ok)
          return false;
        String command = "cmd.exe";
        String argument = "/C";
        // This name must match the batch file the subclass wrote, ioFilePath+fileID+".bat".
        String batchFilePath=ioFilePath+fileID+".bat";
        try {
          DateTimeFormatter fmt=DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
          LocalTime tStart=LocalTime.now();
          // The metric is logged only when it is not the first entry, "euclidean".
          String message=tStart.format(fmt)+" "+batchFilePath+
              " - scaler="+scalers[selectedScaler]+
              ", method="+sMethod+
              ((selectedMetrics>0)?(", metric="+metrics[selectedMetrics]):"");
          System.out.println(message);
          if (lStatus!=null) {
            message="<html>"+fileID+": <br>scaler="+scalers[selectedScaler]+"<br>metrics="+metrics[selectedMetrics]+"<br>method="+sMethod+"</html>";
            lStatus.setText(message);
            lStatus.setForeground(Color.black);
          }

          ProcessBuilder pb = makeProcessBuilder(command, argument, batchFilePath);
          // Inherited streams send the script's output straight to this process's console, so no
          // pipe has to be drained while waitFor() blocks.
          pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
          pb.redirectError(ProcessBuilder.Redirect.INHERIT);

          Process process = pb.start();

          // Blocks the background thread until the batch script exits.
          int exit_value = process.waitFor();

          LocalTime tEnd=LocalTime.now();
          message=tEnd.format(fmt)+" "+batchFilePath+
              " - scaler="+scalers[selectedScaler]+
              ", method="+sMethod+
              ((selectedMetrics>0)?(", metric="+metrics[selectedMetrics]):"")+
              " - finished, code="+exit_value;
          System.out.println(message);
          if (lStatus!=null) {
            Duration elapsed=Duration.between(tStart,tEnd);
            long totalMillis=elapsed.toMillis();
            // For example, 12345 ms gives seconds=12 and millis=345, shown as "12.345 seconds".
            long seconds=totalMillis/1000, millis=totalMillis%1000;
            message="<html><table><tr><td>"+fileID+"</td><td>"+String.format("done in %d.%03d seconds",seconds,millis)+"</td></tr>"+
                "<tr><td>scaler</td><td>"+scalers[selectedScaler]+"</td></tr>"+
                "<tr><td>metrics</td><td>"+metrics[selectedMetrics]+"</td></tr>"+
                "<tr><td>method</td><td>"+sMethod+"</td></tr>"+
                "</table></html>";
            lStatus.setText(message);
            lStatus.setForeground((exit_value==0)?cDarkGreen:cDarkRed);
            lStatus.setToolTipText(String.format("<html><body style=background-color:rgb(255,255,204)><table>"+
                "<tr><td>Start:</td><td>%s</td></tr>"+
                "<tr><td>End:</td><td>%s</td></tr>"+
                "<tr><td>Elapsed:</td><td>%d.%03d seconds</td></tr>"+
                "</table></html>",tStart.format(fmt),tEnd.format(fmt),seconds,millis));
          }

          // The output file is read whatever the exit code is. Any exception is printed, and the
          // worker still returns true.
          proj=CoordinatesReader.readCoordinatesFromFile(sOutputFName);
          createdFiles.add(new File(sOutputFName));
          // Listeners are notified on the worker thread, not on the Swing event thread.
          notifyChange();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return true;
      }
      @Override
      protected void done() {
      }
    };
  }

  /**
   * On Windows, the batch file runs through cmd.exe /C; elsewhere the Python script
   * written beside it (same name, extension .py) is run directly.
   */
  protected static ProcessBuilder makeProcessBuilder(String command, String argument, String batchFilePath) {
    if (System.getProperty("os.name","").toLowerCase().startsWith("windows"))
      return new ProcessBuilder(command, argument, batchFilePath);
    return new ProcessBuilder(WherePython.wherePython(),
        batchFilePath.substring(0,batchFilePath.lastIndexOf('.'))+".py");
  }

  /**
   * Deletes all communication files that were created
   */
  @Override
  public void destroy() {
    // After destroy(), createdFiles is null, and doProjection must create it again before the next
    // run.
    if (createdFiles!=null)
      for (File f:createdFiles)
        f.delete();
    createdFiles=null;
  }
}
