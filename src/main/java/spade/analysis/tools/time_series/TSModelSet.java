/*
 * Keeps one Holt-Winters model per class together with the statistics and residual spread of the
 * class series it was built on, and turns them into predictions for time intervals. addModel must
 * be called for a class before objects of that class are predicted, since the object predictions
 * read classStats and residualSD for it. Predictions convert TimeMoments to data indices through
 * startTime and timeStep, then call forecast, which maps each index onto a component model and its
 * time value. The object-level predict rescales each class prediction onto the object's own
 * quartile spread and can add Gaussian noise.
 */
package spade.analysis.tools.time_series;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

import net.sourceforge.openforecast.ForecastingModel;

import spade.time.TimeMoment;

/**
* A set of Holt-Winters models of a time-dependent attribute, one model for each class of
* objects (or one for "all"), built on the class means over the time steps from startTime to
* endTime (timeStep time units apart). The values of an object are predicted by the model of its
* class, fitted to the object's quartiles (as in DependencyModelSet).
*/
public class TSModelSet extends ModelSet {
  public TimeMoment startTime=null, endTime=null;
  /** the length of one time step in the units of startTime */
  public long timeStep=1;
  /** the number of time steps the models were built on */
  public int nSteps=0;
  public String attrName=null;
  public char attrType='R';
  /** class name -> model */
  public Hashtable<String,HWModel> models=new Hashtable<>();
  /** class name -> statistics of the modelled (class) series */
  public Hashtable<String,ModelledObjectInfo> classStats=new Hashtable<>();
  /** class name -> standard deviation of the model's residuals on its data */
  public Hashtable<String,Double> residualSD=new Hashtable<>();
  /** class name -> colour */
  public Hashtable<String,Color> classColors=new Hashtable<>();

  /** stores the model of the class built on the given series; computes its statistics and residuals */
  public void addModel(String className, HWModel model, double series[]) {
    models.put(className,model);
    ModelledObjectInfo st=new ModelledObjectInfo();
    st.id=className;
    setStatistics(st,series);
    classStats.put(className,st);
    // Root mean square of the in-sample differences between model values and the series, skipping
    // NaN on either side; errors 1, -1 and 2 give sqrt(6/3), about 1.41. With no usable pair the
    // deviation is 0, so no noise is added later.
    double ss=0; int n=0;
    for (int i=0; i<series.length; i++) {
      double f=forecast(model,i);
      if (!Double.isNaN(f) && !Double.isNaN(series[i])) { ss+=(f-series[i])*(f-series[i]); n++; }
    }
    residualSD.put(className,(n>0)?Math.sqrt(ss/n):0.0);
  }

  /** fills the minimum, quartiles, median and maximum of the values (NaN ignored) */
  public static void setStatistics(ModelledObjectInfo oi, double values[]) {
    // NaN values are dropped before sorting; an empty or all-NaN array leaves the statistics as
    // they were (NaN by default).
    double s[]=Arrays.stream(values).filter(v->!Double.isNaN(v)).sorted().toArray();
    if (s.length<1) return;
    oi.dataMin=s[0];
    oi.dataQ1=DependencyModelDescriptor.quantile(s,0.25);
    oi.dataMedian=DependencyModelDescriptor.quantile(s,0.5);
    oi.dataQ3=DependencyModelDescriptor.quantile(s,0.75);
    oi.dataMax=s[s.length-1];
  }

  /** the value of the model at the data index d (0 = startTime); beyond the data, a forecast */
  public double forecast(HWModel m, int d) {
    if (m==null || m.hwd==null) return Double.NaN;
    // full is the whole cycle length: nStepsInCycle for a single model, otherwise
    // innerCycleLength*nInnerCyclesInOuter, for example 24 x 7 = 168.
    int inner=m.hwd.innerCycleLength, full=(m.es3Model!=null)?m.hwd.nStepsInCycle:inner*m.hwd.nInnerCyclesInOuter;
    if (full<1 || m.hwd.hwModelDescr==null || m.hwd.hwModelDescr[0]==null) return Double.NaN;
    // fitLen is the number of data steps the models were fitted on, derived from the data length
    // of the first component.
    int fitLen=m.hwd.hwModelDescr[0].origData.length;
    if (m.es3Model==null)
      fitLen=(m.hwd.wayToModel==1)?fitLen*inner:(fitLen/inner)*full;
    // t counts from the cycle start; indices before it are moved forward by whole cycles so that t
    // is non-negative and keeps its phase: cycleStart 5, full 7 and d 2 give t 4.
    int t=d-m.cycleStart;
    while (t<0) t+=full;
    // For a step past the data, t is moved on by whole cycles until it lies beyond the fitted
    // range, so the value comes from after the fitted data at the same cycle phase.
    if (d>=nSteps)
      while (t<fitLen) t+=full;
    ForecastingModel model;
    double time;
    if (m.es3Model!=null) {
      model=m.es3Model; time=t;
    }
    else
    if (m.hwd.wayToModel==1) {
      // Model per inner position: the component is t%inner and its time is the number of whole
      // inner cycles; with inner 24, t 50 gives component 2 at time 2.
      model=m.hwModels[t%inner]; time=t/inner;
    }
    else {
      // Model per inner cycle: the component is the inner cycle's slot in the outer cycle, and its
      // time counts only that slot's steps, inner per earlier outer cycle plus the step in the
      // current one; with inner 24 and full 168, t 200 gives component 1 at time 24+8 = 32.
      model=m.hwModels[(t%full)/inner]; time=(t/full)*inner+t%inner;
    }
    // Any exception from the model gives NaN, so one failing step does not stop a whole
    // prediction.
    try {
      return model.forecast(new TimeSeriesPoint((int)time,Double.NaN));
    } catch (Exception ex) {
      return Double.NaN;
    }
  }

  /** the number of time steps from t0 to tEnd, or 0 with an error message */
  public int getNTimeSteps(TimeMoment t0, TimeMoment tEnd) {
    err=null;
    if (t0==null || tEnd==null || startTime==null) { err="No time interval given!"; return 0; }
    // Both ends are counted: a length of 10 with timeStep 5 gives 3 steps, and a length shorter
    // than one step gives 1.
    long len=tEnd.subtract(t0);
    if (len<0 || timeStep<1) { err="Invalid time interval!"; return 0; }
    int n=(int)(len/timeStep)+1;
    if (n<1) err="The time interval contains no time steps!";
    return n;
  }

  protected double[][] predict(TimeMoment t0, TimeMoment tEnd, String classNames[]) {
    int n=getNTimeSteps(t0,tEnd);
    if (n<1) return null;
    // d0 is the data index of t0, truncated toward zero for times between steps; times before
    // startTime give negative indices, which forecast moves forward by whole cycles.
    int d0=(int)(t0.subtract(startTime)/timeStep);
    double values[][]=new double[classNames.length][];
    int nOK=0;
    for (int i=0; i<classNames.length; i++) {
      // Rows for null or unknown class names stay null, so callers must check each row; the call
      // fails only when no class has a model.
      HWModel m=(classNames[i]==null)?null:models.get(classNames[i]);
      if (m==null) continue;
      values[i]=new double[n];
      for (int j=0; j<n; j++)
        values[i][j]=forecast(m,d0+j);
      nOK++;
    }
    if (nOK<1) { err="No models have been found for the given class names!"; return null; }
    return values;
  }

  /** the predictions of the models of the given classes for the time steps from t0 to tEnd */
  public double[][] predictForClasses(TimeMoment t0, TimeMoment tEnd, String classNames[]) {
    if (classNames==null || classNames.length<1) { err="No class names are given!"; return null; }
    return predict(t0,tEnd,classNames);
  }

  /**
  * The predictions for the objects in objInfos: the model of the object's class (or of "all"),
  * mapped from the model's quartiles onto the object's quartiles; with Gaussian noise of the
  * model's residual deviation if requested.
  */
  public double[][] predict(TimeMoment t0, TimeMoment tEnd, boolean addNoise) {
    if (objInfos==null || objInfos.length<1) { err="No modelled objects!"; return null; }
    String cl[]=new String[objInfos.length];
    for (int i=0; i<cl.length; i++)
      cl[i]=(objInfos[i].className!=null && models.containsKey(objInfos[i].className))?objInfos[i].className:"all";
    double values[][]=predict(t0,tEnd,cl);
    if (values==null) return null;
    Random rnd=(addNoise)?new Random():null;
    for (int i=0; i<values.length; i++) {
      if (values[i]==null) continue;
      ModelledObjectInfo md=classStats.get(cl[i]), obi=objInfos[i];
      // The quartile mapping is applied only when both the class and the object have three known,
      // strictly increasing quartiles, which keeps the spreads divided by below positive.
      boolean correct=!(Double.isNaN(md.dataQ1) || Double.isNaN(md.dataMedian) || Double.isNaN(md.dataQ3) ||
          md.dataQ1>=md.dataMedian || md.dataMedian>=md.dataQ3 ||
          Double.isNaN(obi.dataQ1) || Double.isNaN(obi.dataMedian) || Double.isNaN(obi.dataQ3) ||
          obi.dataQ1>=obi.dataMedian || obi.dataMedian>=obi.dataQ3);
      // Noise uses the residual deviation of the class model; without noise sd stays 0.
      double sd=(rnd==null)?0:residualSD.get(cl[i]);
      for (int j=0; j<values[i].length; j++) {
        double v=values[i][j];
        if (Double.isNaN(v)) continue;
        // Noise is added before the mapping, so it is scaled together with the model value.
        if (rnd!=null) v+=sd*rnd.nextGaussian();
        if (correct) {
          // Piecewise linear map: below the class median the lower quartile half is stretched to
          // the object's, above it the upper half; class Q1 10 and median 20 with object Q1 4 and
          // median 6 map 15 to 6+0.2*(15-20) = 5.
          double f=(v<md.dataMedian)?(obi.dataMedian-obi.dataQ1)/(md.dataMedian-md.dataQ1):
              (obi.dataQ3-obi.dataMedian)/(md.dataQ3-md.dataMedian);
          v=obi.dataMedian+f*(v-md.dataMedian);
        }
        values[i][j]=v;
      }
    }
    return values;
  }

  /** the sorted names of the classes with models */
  public String[] getClassNames() {
    if (models.isEmpty()) return null;
    // Sorted so that class lists and colours come out in alphabetical order whatever the hashtable
    // order is.
    String names[]=models.keySet().toArray(new String[0]);
    Arrays.sort(names);
    return names;
  }

  /** [0]: the class names, [1]: their colours */
  public Object[][] getClassNamesAndColors() {
    String names[]=getClassNames();
    if (names==null) return null;
    Object nc[][]=new Object[2][names.length];
    for (int i=0; i<names.length; i++) {
      nc[0][i]=names[i];
      // The colour is null for classes that have none in classColors.
      nc[1][i]=classColors.get(names[i]);
    }
    return nc;
  }

  /** a panel describing the models (editable: not used, the information is read-only) */
  public Panel createInformationPanel(boolean editable) {
    String names[]=getClassNames();
    Panel p=new Panel(new GridLayout(0,1));
    p.add(new Label("Model set: "+name));
    p.add(new Label("Attribute: "+attrName+((classAttrName==null)?"":"; classes by "+classAttrName)));
    p.add(new Label("Time range: "+startTime+" - "+endTime+", "+nSteps+" steps of "+timeStep));
    p.add(new Label(((objInfos==null)?0:objInfos.length)+" objects"));
    if (names!=null)
      for (String cn:names) {
        HWModel m=models.get(cn);
        // With one cycle its length is shown, otherwise the inner cycle length times the number of
        // inner cycles.
        String s=cn+": "+((m.hwd.nCycles==1)?"cycle "+m.hwd.nStepsInCycle:
            "cycles "+m.hwd.innerCycleLength+" x "+m.hwd.nInnerCyclesInOuter);
        // Smoothing parameters are shown only for a single triple exponential smoothing model;
        // nested cycles have several component models.
        if (m.es3Model!=null)
          s+=String.format("; alpha=%.3f beta=%.3f gamma=%.3f",m.es3Model.getAlpha(),m.es3Model.getBeta(),m.es3Model.getGamma());
        p.add(new Label(s));
      }
    if (annotation!=null) p.add(new Label(annotation));
    return p;
  }
}
