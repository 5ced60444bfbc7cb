/*
 * Holds the settings a Holt-Winters model was built with; TSModelSet.forecast reads the cycle
 * lengths, wayToModel and the first component descriptor's data length to locate time steps.
 */
package spade.analysis.tools.time_series;

/**
* The parameters of a Holt-Winters model: the cycles, the way of modelling two nested cycles
* (1: a model per position in the inner cycle, otherwise a model per inner cycle in the outer
* one), the original data and the descriptors of the component models.
*/
public class HWModelDescriptor {
  public int modelIdx=-1;
  public int nCycles=1, nStepsInCycle=0, innerCycleLength=0, nInnerCyclesInOuter=0, wayToModel=0;
  public double origData[]=null;
  public TSModelDescriptor hwModelDescr[]=null;
}
