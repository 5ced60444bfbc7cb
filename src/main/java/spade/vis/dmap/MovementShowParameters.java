package spade.vis.dmap;

import spade.time.TimeMoment;

public class MovementShowParameters implements SpecialParameters {
  /**
   * Summary operation codes. oper_last must equal the highest code, because isOperation() uses it
   * as the upper bound.
   */
  public static final int show_none = 0, show_mean = 1, show_median = 2, show_medoid = 3, oper_last = 3;

  /**
   * show_none (0) is not an operation. Only codes from 1 to oper_last, currently 1 to 3, return
   * true.
   */
  public static boolean isOperation(int oper) {
    return oper>0 && oper<=oper_last;
  }
  /**
   * The operation to perform with coordinates of the points at each moment, summarizing them
   */
  public int operation = 0;
  /**
   * The maximal number of past moments to keep
   */
  public int maxNPointsToKeep = 20;
  /**
   * The maximal number of past moments to show
   */
  public int maxNPointsToShow = 1;
  /**
   * Whether to show the trajectories
   */
  public boolean showTrajectories = true;
  /**
   * Start and end time moments
   */
  public TimeMoment t1 = null, t2 = null;
  /**
   * The moments of the ticks
   */
  public TimeMoment tickTimes[] = null;
  /**
   * How many ticks to show
   */
  public int nShownTicks = 0;
  /**
   * Dot radius defined by the user in millimeters
   */
  public float dotRadiusMM = 0.75f;
  /**
   * Dot radius in pixels
   */
  public int dotRadiusPix = 0;
}
