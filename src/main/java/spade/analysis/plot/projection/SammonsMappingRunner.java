package spade.analysis.plot.projection;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * In this class, the embedded version of Sammon's mapping algorithm 
 * is used for projection and dimensionality reduction.
 * Because this algorithm is iterative and can significantly take
 * some processor time, a projection may be started in a separate thread.
 * The algorithm itself can notify about the obtained current projection
 * results and can be stopped and continued again, which allows to emulate
 * an interactive projection mode, which means that the current results may be observed
 * before the process has finished. For monitoring the progress and current results,
 * the class implements the interface ChangeListener. 
 */
public class SammonsMappingRunner extends ProjectionRunner
implements ChangeListener {
  /**
   * The Sammon's mapping algorithm (written in Java and embedded in the program)
   */
  protected MySammonsProjection samPr=null;
  /**
   * The number of iterations performed during projection
   */
  protected int numIterations=150;
  public int getNumIterations() {
    return numIterations;
  }
  public void setNumIterations(int numIterations) {
    this.numIterations = numIterations;
  }
  /**
   * Scatter plot data. 
   * Used when the input data have only two dimensions. 
   * In this case, the projection coincides with these data.
   */
  public double[][] scatterPlot=null;
  
  /**
   * Overrides the method of the superclass.
   * Normalizes the columns to the range [0,1] unless all columns have
   * the same minimum and maximum. If there are only two dimensions,
   * stores the data directly as scatterPlot.
   * @param data
   */
  @Override
  public void setInputData(double data[][]) {
    // Normalization needs at least two rows and changes the caller's array in place. Each min and
    // max starts from row 0, and the NaN checks let a later non-NaN value replace a NaN start.
    if (data!=null && data.length>1) {
      double min[]=new double[data[0].length], max[]=new double[data[0].length];
      for (int j=0; j<min.length; j++) {
        min[j]=max[j]=data[0][j];
        for (int i=1; i<data.length; i++)
          if (!Double.isNaN(data[i][j])) {
            if (Double.isNaN(min[j]) || min[j]>data[i][j])
              min[j]=data[i][j];
            if (Double.isNaN(max[j]) || max[j]<data[i][j])
              max[j]=data[i][j];
          }
      }
      // If all columns share the same min and max, they are left unscaled, which keeps their
      // common scale.
      boolean allEqual=true;
      for (int i=1; i<min.length && allEqual; i++)
        allEqual=min[i]==min[i-1] && max[i]==max[i-1];
      if (!allEqual)
        for (int j=0; j<min.length; j++) {
          double diff=max[j]-min[j];
          // Constant columns are skipped to avoid dividing by zero. Otherwise a column 2,4,6
          // becomes 0,0.5,1.
          if (diff<=0) continue;
          for (int i=0; i<data.length; i++)
            data[i][j]=(data[i][j]-min[j])/diff;
        }
    }
    // Two-column data serve as the projection directly. The fields are set here instead of calling
    // super, because super would clear proj.
    if (data!=null && data.length>0 && data[0].length==2) {
      scatterPlot=new double[data.length][2];
      for (int i=0; i<data.length; i++) {
        scatterPlot[i][0]=data[i][0];
        scatterPlot[i][1]=data[i][1];
      }
      inputData=data;
      distances=null;
      proj=scatterPlot;
    }
    else {
      scatterPlot=null;
      super.setInputData(data);
    }
  }

  /**
   * Stops the mapping algorithm if it runs (in another thread)
   */
  public void stopOldProjector() {
    // Stopping the projector also discards the projection it produced.
    if (samPr!=null) {
      samPr.forceToStop();
      samPr=null;
      proj=null;
    }
  }

  /**
   * Creates a new projector object (an instance of the class MySammonsProjection),
   * stopping the previously created one, if any.
   * @param nIterations - the number of iterations of the Sammon's mapping procedure
   * @return - an instance of the MySammonsProjection class or null if failed to create
   */
  public MySammonsProjection createProjector(int nIterations) {
    // Returns null for two-column data, where no projector is needed. doProjection handles that
    // case before calling this.
    if (scatterPlot!=null)
      return null;
    stopOldProjector();
    if (inputData!=null) {
      // Table input takes precedence over a distance matrix, which is dropped. The projection
      // always has 2 dimensions, whatever n_components is.
      distances=null;
      samPr = new MySammonsProjection(inputData, 2, nIterations, true);
    }
    else {
      if (distances==null) return null;
      samPr = new MySammonsProjection(distances, null, 2, nIterations, true);
    }
    numIterations=nIterations;
    proj=null;
    return samPr;
  }

  /**
   * Resets the mapping process by creating a new projector.
   */
  public void reset() {
    createProjector(numIterations);
  }

  /**
   * Runs the Sammon's mapping algorithm in a separate thread
   * It must be assured before calling this method that
   * there is no mapping in progress.
   * @return true if the attempt to start projection was successful (distance matrix available)
   */
  @Override
  public boolean doProjection()
  {
    if (scatterPlot!=null) {
      notifyChange();
      return true;
    }
    if (distances==null && inputData==null) return false;
    // run Sammon's projection
    if (samPr==null)
      if (createProjector(numIterations)==null)
        return false;

    proj=null;

    // Inside the anonymous SwingWorker, "this" would mean the worker, so the runner is captured
    // here as the listener.
    final ChangeListener listener=this;

    SwingWorker worker=new SwingWorker() {
      @Override
      public Boolean doInBackground() {
        // Each progress event reaches stateChanged, which updates proj and notifies this runner's
        // listeners.
        samPr.runProjection(5,50,listener);
        return true;
      }
      @Override
      protected void done() {
      }
    };
    worker.execute();
    return true;
  }

  /**
   * Returns true if the mapping algorithm runs now.
   * @return true if the mapping algorithm runs now
   */
  public boolean isRunning() {
    return samPr!=null && samPr.running;
  }

  /**
   * Continues the mapping process starting from the last projection computed.
   * If no projection object is present, creates one and starts the projection.
   * The refinement is executed in the current thread.
   * @param nIterations - the number of iterations to perform
   */
  public void refineProjection(int nIterations) {
    if (scatterPlot!=null) return;
    if (samPr==null) {
      if (createProjector(nIterations)==null)
        return;
      samPr.runProjection(5,50,this);
    }
    if (isRunning()) {
      samPr.forceToStop();
      // The best projection found so far becomes the starting point for the refinement.
      if (samPr.bestProjection!=null)
        samPr.setProjection(samPr.bestProjection);
    }
    samPr.reset(nIterations,true); //nIterations iterations starting from the current projection
    samPr.CreateMapping();
    proj=samPr.getProjection();
    notifyChange();
  }

  /**
   * Performs the mapping algorithm starting from random initial locations
   * of the points in the projection space. The procedure is executed in the
   * current thread.
   *
   * @param nIterations - the number of iterations to perform
   * @return: the resulting projection or null if an error occurred
   */
  public double[][] reDoProjection(int nIterations) {
    if (scatterPlot!=null) {
      proj=scatterPlot;
      return proj;
    }
    if (samPr==null)
      if (createProjector(nIterations)==null)
        return null;
    if (isRunning()) samPr.forceToStop();
    proj=null;
    samPr.reset(nIterations,false); //nIterations iterations starting from random coordinates
    samPr.CreateMapping();
    proj=samPr.getProjection();
    notifyChange();

    return proj;
  }

  /**
   * Sets another projection (it may be needed, for example, when a new projection
   * is defined by filtering the points of the previously computed projection)
   */
  public void setProjection(double newProj[][]) {
    if (samPr!=null)
      samPr.setProjection(newProj);
    proj=newProj;
  }

  /**
   * Provides access to the projection stress
   * @return projection stress or NaN if no projection is available
   */
  @Override
  public double getStress() {
    // Stress is 0 because the scatter plot coincides with the data.
    if (scatterPlot!=null)
      return 0;
    if (samPr!=null)
      return samPr.computeStress();
    return Double.NaN;
  }

  /**
   * Listens to the possible events from the projection algorithm:
   * change of the stress value during the projection.
   * @param e
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() instanceof MySammonsProjection) {
      MySammonsProjection sam=(MySammonsProjection)e.getSource();
      // While the run is in progress, the best projection so far is shown. Once it is done, the
      // final one is shown.
      proj=(sam.done)?sam.getProjection():sam.bestProjection;
      notifyChange();
    }
  }

  /**
   * Provides access to the name of the projection method ("Sammon" in this case)
   * @return the name of the projection method
   */
  @Override
  public String getProjectionTypeName() {
    return "Sammon";
  }

  /**
   * Provides a title of the current projection
   * @return
   */
  @Override
  public String getProjectionTitle() {
    return "Sammon's mapping";
  }

  /**
   * If a projection is running, forces it to stop
   */
  @Override
  public void destroy() {
    // Only stops a running projection. The projector and the projection are kept.
    if (samPr!=null && samPr.running)
      samPr.forceToStop();
  }
}
