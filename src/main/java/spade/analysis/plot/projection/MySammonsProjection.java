/*
 * Drives a Sammon's mapping from SammonsProjection either in one call (CreateMapping) or in a
 * controllable loop (runProjection) suited to a worker thread, while another thread can poll
 * running and done or call forceToStop. reset prepares the iteration count and the starting
 * positions before a run. During a run keepIfBest copies every projection that lowers the stress,
 * and at the end that copy replaces the current projection.
 */
package spade.analysis.plot.projection;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import external.gunther_foidl.SammonsProjection;

/**
 * Sammon's mapping that can run iteratively in a separate thread, report the
 * intermediate results to a listener, be stopped, and keeps the best projection
 * (with the lowest stress) found so far.
 */
public class MySammonsProjection extends SammonsProjection {
  /**
   * Volatile, so flags written by the worker thread and a stop request written by another thread
   * are seen without locking.
   */
  public volatile boolean running=false, done=false;
  protected volatile boolean mustStop=false;
  /**
   * The projection with the lowest stress obtained so far
   */
  public double bestProjection[][]=null;
  public double bestStress=Double.NaN;

  public MySammonsProjection(double data[][], int outputDimension, int maxIteration, boolean verbose) {
    super(data,outputDimension,maxIteration,verbose);
  }

  public MySammonsProjection(double distances[][], double initialProjection[][], int outputDimension,
                             int maxIteration, boolean verbose) {
    super(distances,initialProjection,outputDimension,maxIteration,verbose);
  }

  public void forceToStop() {
    mustStop=true;
  }

  /**
   * Prepares a new run of nIterations iterations, either starting from the current
   * projection or from random positions
   */
  public void reset(int nIterations, boolean fromCurrent) {
    maxIteration=nIterations;
    running=done=mustStop=false;
    // Random positions are also used when fromCurrent is requested but no projection exists yet.
    if (!fromCurrent || projection==null)
      initRandomProjection();
    bestProjection=null;
    bestStress=Double.NaN;
  }

  public void setProjection(double proj[][]) {
    if (proj==null) return;
    // Rows are cloned, so later changes to the caller's arrays do not reach the projection.
    projection=new double[proj.length][];
    for (int i=0; i<proj.length; i++)
      projection[i]=proj[i].clone();
  }

  protected void keepIfBest() {
    double stress=computeStress();
    // Rows are copied, so the kept best projection stays independent of later iterations.
    if (bestProjection==null || stress<bestStress) {
      bestStress=stress;
      bestProjection=new double[projection.length][];
      for (int i=0; i<projection.length; i++)
        bestProjection[i]=projection[i].clone();
    }
  }

  /**
   * Runs the mapping until all iterations are done, no better projection has been found
   * for maxNoImprovement iterations, or forceToStop() is called.
   * @param notifyStep - the listener gets a ChangeEvent (with this object as the source)
   *                   after every notifyStep iterations and when the run ends
   */
  public void runProjection(int notifyStep, int maxNoImprovement, ChangeListener listener) {
    running=true; done=false; mustStop=false;
    int lastImprovement=0;
    for (int it=0; it<maxIteration && !mustStop; it++) {
      iterate(getLambda(it));
      double prev=bestStress;
      keepIfBest();
      // Early stop: with maxNoImprovement 50 and the last improvement at iteration 100, the loop
      // ends at iteration 150 unless the stress drops before that.
      if (Double.isNaN(prev) || bestStress<prev)
        lastImprovement=it;
      else
        if (it-lastImprovement>=maxNoImprovement)
          break;
      // Intermediate notifications are suppressed once a stop has been requested.
      if (listener!=null && notifyStep>0 && (it+1)%notifyStep==0 && !mustStop)
        listener.stateChanged(new ChangeEvent(this));
    }
    // The current projection ends as the best one found, not the last one computed.
    if (bestProjection!=null)
      setProjection(bestProjection);
    running=false;
    // A stopped run counts as not done and sends no final notification.
    done=!mustStop;
    if (listener!=null && done)
      listener.stateChanged(new ChangeEvent(this));
  }

  @Override
  public void CreateMapping() {
    running=true; done=false; mustStop=false;
    super.CreateMapping();
    running=false; done=true;
  }
}
