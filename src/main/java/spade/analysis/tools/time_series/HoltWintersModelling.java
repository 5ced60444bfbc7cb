/*
 * Prepares a time series for Holt-Winters smoothing and fits OpenForecast triple exponential
 * smoothing models to it, keeping them in a shared HWModel. buildModel stores the data, then
 * transformTimeSeries reads the cycle settings from an HWParametersUI, rotates the series to begin
 * at the cycle start and trims it to whole cycles, padding it from additional series when fewer
 * than two full cycles exist. The result in transformedTSeries is fitted either as one seasonal
 * model for a single cycle, or for two nested cycles as several models, one per inner position or
 * one per inner cycle. Smoothing parameters come from the UI, or, if any is missing, from a
 * best-fit search whose values are shown back in the UI.
 */
package spade.analysis.tools.time_series;

import java.util.Random;

import net.sourceforge.openforecast.DataPoint;
import net.sourceforge.openforecast.DataSet;
import net.sourceforge.openforecast.models.TripleExponentialSmoothingModel;

import spade.lib.util.DoubleArray;
import spade.lib.util.IntArray;

/**
* Does transformations of time series needed to apply Holt-Winters smoothing
* model: - adjusts the length to an integer number of cycles,
* - joins different pieces of the time series according to the cycle start
*/

public class HoltWintersModelling {
  /**
   * Created lazily by checkCreateModelStructure or replaced by setModel; every build method writes
   * into it.
   */
  protected HWModel hwModel=null;
  /**
   * Set only by transformTimeSeries and read by every build method, so a transformation must run
   * before any of them.
   */
  protected double transformedTSeries[]=null;
  /**
   * Message of the last failure; a later successful call does not clear it.
   */
  public String err=null;
  /**
   * Keeps any existing model, so a model given to setModel is reused and its fields are
   * overwritten by the next build.
   */
  protected void checkCreateModelStructure() {
    if (hwModel!=null)
      return;
    hwModel=new HWModel();
    hwModel.hwd=new HWModelDescriptor();
    hwModel.hwd.modelIdx=4;
  }

  /**
  * @param hwUI - the interface for defining the parameters of cycles, i.e.
  *               the number of cycles and the lengths of the cycles
  * @param moreTSeries - data of additional time series used to fill up the
  *                      data when it contains less than two full cycles
  */
  protected void transformTimeSeries(HWParametersUI hwUI,
                                     double moreTSeries[][]) {
    // Without original data nothing is computed and transformedTSeries keeps its current value.
    checkCreateModelStructure();
    if (hwModel.hwd.origData==null)
      return;
    hwModel.hwd.nCycles=hwUI.getNCycles();
    int fullCLen=0;
    if (hwModel.hwd.nCycles==1) {
      // An invalid length comes back as 0 and is rejected by the fullCLen check below.
      fullCLen=hwModel.hwd.nStepsInCycle=hwUI.getCycleLength(true);
    }
    else {
      hwModel.hwd.innerCycleLength=hwUI.getInnerCycleLength(true);
      if (hwModel.hwd.innerCycleLength<2) {
        err="illegal inner cycle length";
        return;
      }
      hwModel.hwd.nInnerCyclesInOuter=hwUI.getOuterCycleLength(true);
      if (hwModel.hwd.nInnerCyclesInOuter<2) {
        err="illegal outer cycle length";
        return;
      }
      // For two cycles the full cycle is the whole outer cycle, e.g. 24 inner steps times 7 gives
      // 168.
      fullCLen=hwModel.hwd.innerCycleLength*hwModel.hwd.nInnerCyclesInOuter;
    }
    if (fullCLen<2) {
      err="illegal cycle length";
      return;
    }
    // Integer division drops leftover steps: 30 values with a 7-step cycle give 4 full cycles and
    // 2 spare steps.
    int nFullCyclesInData=hwModel.hwd.origData.length/fullCLen;
    if (nFullCyclesInData<1) { //not even a single full cycle is present
      err="The data does not contain even a single full cycle!";
      return;
    }

    hwModel.cycleStart=hwUI.getCycleStart(true);
    if (nFullCyclesInData<2 && moreTSeries!=null && moreTSeries.length>0) {
      //the Holt-Winters method needs 2 full cycles. So, we will copy some
      //pieces of other time series trying to make the shape of the
      //resulting time series representing a new full cycle similar to the
      //existing data. We assume that the given time series may not contain
      //full cycles and, therefore, even if a full cycle exists, we will
      //make a similar one.
      int idxs[]=new int[nFullCyclesInData*fullCLen];
      // idxs lists the positions of the last full cycle in cycle-start order; since
      // nFullCyclesInData is 1 here, it has fullCLen entries. E.g. 10 values, cycle 7, start 5:
      // positions 5 to 9, then dataStart 3 and 4, giving 5,6,7,8,9,3,4.
      int nAdded=0;
      for (int i=hwModel.cycleStart; i<hwModel.hwd.origData.length && nAdded<idxs.length; i++)
        idxs[nAdded++]=i;
      // Counts the values taken from the cycle start to the end of the data, 5 in the example
      // above.
      hwModel.nValSinceCycleStart=nAdded;
      hwModel.dataStart=hwModel.hwd.origData.length%fullCLen;
      for (int i=hwModel.dataStart; i<hwModel.cycleStart && nAdded<idxs.length; i++)
        idxs[nAdded++]=i;
      // One copied cycle per additional series plus the original cycle at the end.
      nFullCyclesInData=moreTSeries.length+1;
      transformedTSeries=new double[nFullCyclesInData*fullCLen];
      IntArray mtsIdxs=null;
      Random rnd=null;
      // With several additional series, each copied cycle uses a series drawn at random from those
      // not yet used, so each series is used exactly once; with a single series k stays 0.
      if (moreTSeries.length>1) {
        mtsIdxs=new IntArray(moreTSeries.length,1);
        for (int i=0; i<moreTSeries.length; i++)
          mtsIdxs.addElement(i);
        rnd=new Random();
      }
      double sumDiff=0;
      int k=0;
      // Fills all but the last cycle with values of the additional series at the idxs positions,
      // summing how far each copied value lies above the original value at that position.
      for (int i=0; i<transformedTSeries.length-fullCLen; i++) {
        int ii=i%idxs.length;
        if (ii==0) {
          if (rnd!=null) {
            int rIdx=(mtsIdxs.size()==1)?0:
                         rnd.nextInt(mtsIdxs.size());
            k=mtsIdxs.elementAt(rIdx);
            mtsIdxs.removeElementAt(rIdx);
          }
          // At the start of each cycle after the first, the previous copied cycle is shifted down
          // by its mean difference from the original data, so its level matches the original
          // cycle.
          if (i>=idxs.length) {
            double aveDiff=sumDiff/idxs.length;
            for (int j=i-idxs.length; j<i; j++)
              transformedTSeries[j]-=aveDiff;
            sumDiff=0;
          }
        }
        transformedTSeries[i]=moreTSeries[k][idxs[ii]];
        sumDiff+=transformedTSeries[i]-hwModel.hwd.origData[idxs[ii]];
      }
      // The loop only shifts a cycle when the next one starts, so the last copied cycle is still
      // unshifted at this point.
      double aveDiff=sumDiff/idxs.length;
      //ok, we've got one last cycle in the transformed time series
      //we need to adjust this cycle to the original data and make it
      //continuing the sequence of cycles in the transformed series
      for (int i=transformedTSeries.length-fullCLen-idxs.length;
           i<transformedTSeries.length-fullCLen; i++)
        transformedTSeries[i]-=aveDiff;
      //final cycle
      for (int i=transformedTSeries.length-fullCLen;
           i<transformedTSeries.length; i++) {
        // The final cycle holds the original values in cycle-start order, so the series ends with
        // real data.
        int ii=i%idxs.length;
        transformedTSeries[i]=hwModel.hwd.origData[idxs[ii]];
      }
    }
    else {
      // Enough data or no additional series: the series is rotated to begin at the cycle start and
      // cut to whole cycles. E.g. 30 values, cycle 7, start 5: 28 slots take positions 5 to 29,
      // then 2 to 4, and the first 2 values (before dataStart) are dropped.
      transformedTSeries=new double[nFullCyclesInData*fullCLen];
      int nAdded=0;
      for (int i=hwModel.cycleStart;
           i<hwModel.hwd.origData.length && nAdded<transformedTSeries.length; i++)
        transformedTSeries[nAdded++]=hwModel.hwd.origData[i];
      hwModel.nValSinceCycleStart=nAdded;
      hwModel.dataStart=hwModel.hwd.origData.length%fullCLen;
      for (int i=hwModel.dataStart; i<hwModel.cycleStart; i++)
        transformedTSeries[nAdded++]=hwModel.hwd.origData[i];
    }
  }

  /**
   * Two full cycles measured in steps, e.g. 2*24*7 = 336 for two nested cycles; gives 0 after
   * showing a dialog when a length field is invalid.
   */
  public static int getMinNTimeSteps(HWParametersUI hwUI) {
    if (hwUI.getNCycles()==1)
      return 2*hwUI.getCycleLength(true);
    return 2*hwUI.getInnerCycleLength(true)*hwUI.getOuterCycleLength(true);
  }

  public boolean buildModel(double tSeries[], int startTimeValue,
                            double moreTSeries[][], HWParametersUI hwUI) {
    checkCreateModelStructure();
    hwModel.hwd.origData=tSeries;
    hwModel.startTimeValue=startTimeValue;
    transformedTSeries=null;
    transformTimeSeries(hwUI,moreTSeries);
    // transformedTSeries is null if the transformation in this call did not succeed.
    if (transformedTSeries==null) {
      return false;
    }
    hwModel.hwd.nCycles=hwUI.getNCycles();
    // Two-cycle results keep no single model; wayToModel, left in the descriptor by an earlier
    // build or a model given to setModel, picks the split, and any value other than 1 means one
    // model per inner cycle.
    if (hwModel.hwd.nCycles>1) {
      hwModel.es3Model=null;
      if (hwModel.hwd.wayToModel==1)
        return build2CyclesModelSeparateInnerPositions(hwUI);
      return build2CyclesModelSeparateInnerCycles(hwUI);
    }
    // No dialog here, since transformTimeSeries has already read and reported this field.
    hwModel.hwd.nStepsInCycle=hwUI.getCycleLength(false);
    // Points are numbered 0, 1, 2, ... and the cycle length is passed as periods per year, which
    // sets the seasonal period of the OpenForecast model.
    DataSet data=new DataSet();
    DoubleArray addedValues=new DoubleArray(transformedTSeries.length,
                                             transformedTSeries.length);
    for (int i=0; i<transformedTSeries.length; i++) {
      data.add(new TimeSeriesPoint(i,transformedTSeries[i]));
      addedValues.addElement(transformedTSeries[i]);
    }
    data.setTimeVariable("time");
    data.setPeriodsPerYear(hwModel.hwd.nStepsInCycle);
    // This happens only when the transformation yields one cycle; e.g. 7 values with a 7-step
    // cycle become 14 points by repeating them.
    if (transformedTSeries.length<hwModel.hwd.nStepsInCycle*2) {
      //repeat the values when the series is shorter than two cycles
      for (int i=0; i<transformedTSeries.length; i++) {
        data.add(new TimeSeriesPoint(i+transformedTSeries.length,transformedTSeries[i]));
        addedValues.addElement(transformedTSeries[i]);
      }
    }
    double alpha=hwUI.getSmoothingParameter("alpha");
    double beta=hwUI.getSmoothingParameter("beta");
    double gamma=hwUI.getSmoothingParameter("gamma");
    // Fixed parameters are used only when all three are set; if any is NaN, the best-fit search
    // chooses all three and the UI is updated to show them.
    if (!Double.isNaN(alpha) && !Double.isNaN(beta) && !Double.isNaN(gamma)) {
      try {
        hwModel.es3Model=new TripleExponentialSmoothingModel(alpha,beta,gamma);
      } catch (Exception ex) {
        err=ex.toString(); return false;
      }
      hwModel.es3Model.init(data);
    }
    else {
      try {
        hwModel.es3Model=TripleExponentialSmoothingModel.getBestFitModel(data);
      } catch (Exception ex) {
        err=ex.toString(); return false;
      }
      hwUI.showSmoothingParameter("alpha",hwModel.es3Model.getAlpha());
      hwUI.showSmoothingParameter("beta",hwModel.es3Model.getBeta());
      hwUI.showSmoothingParameter("gamma",hwModel.es3Model.getGamma());
    }
    if (hwModel.es3Model==null) {
      err="Failed to get the best fit model!";
      return false;
    }
    // The descriptor keeps exactly the values fed to the model, repeats included, together with
    // its seasonal period.
    hwModel.hwd.hwModelDescr=new TSModelDescriptor[1];
    hwModel.hwd.hwModelDescr[0]=new TSModelDescriptor();
    hwModel.hwd.hwModelDescr[0].setModel(hwModel.es3Model);
    hwModel.hwd.hwModelDescr[0].origData=addedValues.getTrimmedArray();
    hwModel.hwd.hwModelDescr[0].nStepsInCycle=data.getPeriodsPerYear();
    return true;
  }
  /**
  * For each inner position a separate model is constructed
  */
  public boolean build2CyclesModelSeparateInnerPositions(HWParametersUI hwUI) {
    checkCreateModelStructure();
    hwModel.hwd.wayToModel=1;
    hwModel.hwd.innerCycleLength=hwUI.getInnerCycleLength(true);
    hwModel.hwd.nInnerCyclesInOuter=hwUI.getOuterCycleLength(true);
    hwModel.hwModels=new TripleExponentialSmoothingModel[hwModel.hwd.innerCycleLength];
    hwModel.hwd.hwModelDescr=new TSModelDescriptor[hwModel.hwd.innerCycleLength];
    // Each position within the inner cycle gets its own series: every innerCycleLength-th value
    // from cPos on, with the outer cycle as the season. E.g. inner 24, outer 7 and 336 values:
    // position 0 takes indices 0, 24, ..., 312, which is 14 values with period 7.
    for (int cPos=0; cPos<hwModel.hwd.innerCycleLength; cPos++) {
      DataSet data=new DataSet();
      data.setTimeVariable("time");
      int nAdded=0;
      DoubleArray addedValues=new DoubleArray(transformedTSeries.length,
                                               transformedTSeries.length);
      for (int i=cPos; i<transformedTSeries.length; i+=hwModel.hwd.innerCycleLength) {
        data.add(new TimeSeriesPoint(nAdded,transformedTSeries[i]));
        addedValues.addElement(transformedTSeries[i]);
        ++nAdded;
      }
      // At least one outer cycle per position is needed; every failure in this loop clears
      // hwModels so no partial set remains.
      if (nAdded<hwModel.hwd.nInnerCyclesInOuter) {
        err="Too short time series: no complete outer cycle!";
        hwModel.hwModels=null;
        return false;
      }
      // Pads to two outer cycles by copying the value one season back: with 10 values and period
      // 7, points 3 to 6 become points 10 to 13. dataArr is taken before padding and only points
      // that existed then are read.
      if (nAdded<2*hwModel.hwd.nInnerCyclesInOuter) {
        Object dataArr[]=data.toArray();
        int i0=nAdded-hwModel.hwd.nInnerCyclesInOuter;
        for (int i=i0; nAdded<2*hwModel.hwd.nInnerCyclesInOuter; i++) {
          DataPoint pt=(DataPoint)dataArr[i];
          data.add(new TimeSeriesPoint(nAdded,pt.getDependentValue()));
          addedValues.addElement(pt.getDependentValue());
          ++nAdded;
        }
      }
      data.setPeriodsPerYear(hwModel.hwd.nInnerCyclesInOuter);
      double alpha=hwUI.getSmoothingParameter("alpha");
      double beta=hwUI.getSmoothingParameter("beta");
      double gamma=hwUI.getSmoothingParameter("gamma");
      if (!Double.isNaN(alpha) && !Double.isNaN(beta) && !Double.isNaN(gamma)) {
        try {
          hwModel.hwModels[cPos]=new TripleExponentialSmoothingModel(alpha,beta,gamma);
        } catch (Exception ex) {
          err=ex.toString(); hwModel.hwModels=null; return false;
        }
        hwModel.hwModels[cPos].init(data);
      }
      else {
        try {
          hwModel.hwModels[cPos]=TripleExponentialSmoothingModel.getBestFitModel(data);
        } catch (Exception ex) {
          err=ex.toString(); hwModel.hwModels=null; return false;
        }
        // In best-fit mode each position overwrites the UI values, so the display ends with the
        // last position's parameters.
        hwUI.showSmoothingParameter("alpha",hwModel.hwModels[cPos].getAlpha());
        hwUI.showSmoothingParameter("beta",hwModel.hwModels[cPos].getBeta());
        hwUI.showSmoothingParameter("gamma",hwModel.hwModels[cPos].getGamma());
      }
      if (hwModel.hwModels[cPos]==null) {
        err="Failed to get the best fit model for the inner cycle position "+
            cPos+"!";
        hwModel.hwModels=null;
        return false;
      }
      hwModel.hwd.hwModelDescr[cPos]=new TSModelDescriptor();
      hwModel.hwd.hwModelDescr[cPos].setModel(hwModel.hwModels[cPos]);
      hwModel.hwd.hwModelDescr[cPos].origData=addedValues.getTrimmedArray();
      hwModel.hwd.hwModelDescr[cPos].nStepsInCycle=data.getPeriodsPerYear();
    }
    return true;
  }
  /**
  * For each inner cycle within the outer cycle a separate model is constructed
  */
  public boolean build2CyclesModelSeparateInnerCycles(HWParametersUI hwUI) {
    checkCreateModelStructure();
    hwModel.hwd.wayToModel=2;
    hwModel.hwd.innerCycleLength=hwUI.getInnerCycleLength(true);
    hwModel.hwd.nInnerCyclesInOuter=hwUI.getOuterCycleLength(true);
    int fullCycleLength=hwModel.hwd.innerCycleLength*hwModel.hwd.nInnerCyclesInOuter;
    hwModel.hwModels=new TripleExponentialSmoothingModel[hwModel.hwd.nInnerCyclesInOuter];
    hwModel.hwd.hwModelDescr=new TSModelDescriptor[hwModel.hwd.nInnerCyclesInOuter];
    // One model per inner cycle of the outer cycle: block ic of each outer cycle is joined, with
    // the inner cycle as the season. E.g. inner 24, outer 7 and 336 values: ic 2 takes indices 48
    // to 71 and 216 to 239, 48 values with period 24.
    for (int ic=0; ic<hwModel.hwd.nInnerCyclesInOuter; ic++) {
      DataSet data=new DataSet();
      data.setTimeVariable("time");
      int nAdded=0;
      DoubleArray addedValues=new DoubleArray(transformedTSeries.length,
                                               transformedTSeries.length);
      // transformedTSeries always holds whole outer cycles, so each block lies fully inside the
      // array.
      for (int i0=ic*hwModel.hwd.innerCycleLength; i0<transformedTSeries.length;
           i0+=fullCycleLength)
      for (int i=i0; i<i0+hwModel.hwd.innerCycleLength; i++) {
        data.add(new TimeSeriesPoint(nAdded,transformedTSeries[i]));
        addedValues.addElement(transformedTSeries[i]);
        ++nAdded;
      }
      if (nAdded<hwModel.hwd.innerCycleLength) {
        err="Too short time series: no complete inner cycle!";
        hwModel.hwModels=null;
        return false;
      }
      // Same padding as for inner positions: values one inner cycle back are copied until two
      // inner cycles exist.
      if (nAdded<2*hwModel.hwd.innerCycleLength) {
        Object dataArr[]=data.toArray();
        int i0=nAdded-hwModel.hwd.innerCycleLength;
        for (int i=i0; nAdded<2*hwModel.hwd.innerCycleLength; i++) {
          DataPoint pt=(DataPoint)dataArr[i];
          data.add(new TimeSeriesPoint(nAdded,pt.getDependentValue()));
          addedValues.addElement(pt.getDependentValue());
          ++nAdded;
        }
      }
      data.setPeriodsPerYear(hwModel.hwd.innerCycleLength);
      double alpha=hwUI.getSmoothingParameter("alpha");
      double beta=hwUI.getSmoothingParameter("beta");
      double gamma=hwUI.getSmoothingParameter("gamma");
      if (!Double.isNaN(alpha) && !Double.isNaN(beta) && !Double.isNaN(gamma)) {
        try {
          hwModel.hwModels[ic]=new TripleExponentialSmoothingModel(alpha,beta,gamma);
        } catch (Exception ex) {
          err=ex.toString(); hwModel.hwModels=null; return false;
        }
        hwModel.hwModels[ic].init(data);
      }
      else {
        try {
          hwModel.hwModels[ic]=TripleExponentialSmoothingModel.getBestFitModel(data);
        } catch (Exception ex) {
          err=ex.toString(); hwModel.hwModels=null; return false;
        }
        // As above, the UI ends up showing the parameters of the last inner cycle.
        hwUI.showSmoothingParameter("alpha",hwModel.hwModels[ic].getAlpha());
        hwUI.showSmoothingParameter("beta",hwModel.hwModels[ic].getBeta());
        hwUI.showSmoothingParameter("gamma",hwModel.hwModels[ic].getGamma());
      }
      if (hwModel.hwModels[ic]==null) {
        err="Failed to get the best fit model for the inner cycle "+
            ic+"!";
        hwModel.hwModels=null;
        return false;
      }
      hwModel.hwd.hwModelDescr[ic]=new TSModelDescriptor();
      hwModel.hwd.hwModelDescr[ic].setModel(hwModel.hwModels[ic]);
      hwModel.hwd.hwModelDescr[ic].origData=addedValues.getTrimmedArray();
      hwModel.hwd.hwModelDescr[ic].nStepsInCycle=data.getPeriodsPerYear();
    }
    return true;
  }

  public HWModel getModel() {
    return hwModel;
  }
  public void setModel(HWModel model) {
    hwModel=model;
  }
  /**
   * Copies a model's settings into the UI. A single-cycle model (es3Model set) blanks the inner
   * and outer fields by passing 0; a two-cycle model shows its lengths and only the parameters of
   * its first sub-model.
   */
  public static void showParameters(HWModel hwModel, HWParametersUI hwUI) {
    if (hwUI==null)
      return;
    if (hwModel!=null && hwModel.hwd!=null) {
      hwUI.setNCycles(hwModel.hwd.nCycles);
      hwUI.showCycleStart(hwModel.cycleStart);
      hwUI.showCycleLength(hwModel.hwd.nStepsInCycle);
      if (hwModel.es3Model!=null) {
        hwUI.showInnerCycleLength(0);
        hwUI.showOuterCycleLength(0);
        hwUI.showSmoothingParameter("alpha",hwModel.es3Model.getAlpha());
        hwUI.showSmoothingParameter("gamma",hwModel.es3Model.getGamma());
        hwUI.showSmoothingParameter("beta",hwModel.es3Model.getBeta());
      }
      else {
        hwUI.showInnerCycleLength(hwModel.hwd.innerCycleLength);
        hwUI.showOuterCycleLength(hwModel.hwd.nInnerCyclesInOuter);
        if (hwModel.hwModels!=null && hwModel.hwModels[0]!=null) {
          hwUI.showSmoothingParameter("alpha",hwModel.hwModels[0].getAlpha());
          hwUI.showSmoothingParameter("gamma",hwModel.hwModels[0].getGamma());
          hwUI.showSmoothingParameter("beta",hwModel.hwModels[0].getBeta());
        }
      }
    }
  }
}
