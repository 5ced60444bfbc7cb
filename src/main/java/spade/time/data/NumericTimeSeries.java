package spade.time.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import spade.lib.color.ColorBrewer.CB_Diverging;
import spade.lib.util.NumStat;
import spade.lib.util.QSortAlgorithm;
import spade.time.TimeMask;
import spade.time.TimeMoment;

public class NumericTimeSeries extends TimeSeries {
  /**
  * Names of different methods of distance computation between time series
  */
  public static final String distanceNames[] =
    { "mean difference", "Euclidean distance", "correlation", "presence disparity" };
  /**
  * letter codes for different methods of distance computation between time series
  */
  public static final char distanceTypes[] = { 'D', 'E', 'C', 'P' };
  /**
   * Returns the index in the list of distance computation methods
   * corresponding to the specified letter code
   */
  public static int getDistanceTypeIdx(char type) {
    for (int i=0; i<distanceTypes.length; i++)
      if (type==distanceTypes[i]||Character.toUpperCase(type)==distanceTypes[i])
        return i;
    return -1;
  }

  /**
  * The color scale for drawing the values of this time series as a table
  */
  public static CB_Diverging colorScale=new CB_Diverging();

  /**
  * Values of numeric type.
  */
  public Vector<Double> values=null;

  public double[] globalMinMaxMiddle=null;
  /**
  * If different subsequences of this time series have different mean values,
  * and the represented object can be divided to sub-objects in accordance with
  * these subsequences, the array binMeans contain the mean values associated
  * with the sub-objects.
  */
  public double binMeans[]=null;

  /**
  * An optional code,
  * which may be used for joining this time series with geographical references
  * or symbolic or multi-valued time references
  */
  public String code=null;

  /**
  * An image representing the time series as a horizontal bar with color-coded
  * values
  */
  public BufferedImage image=null;
  /**
  * The time series derived by downsampling to create the image in case the
  * original time series is too long to be drawn directly in the available space
  */
  protected NumericTimeSeries downTS=null;


  public TimeSeries makeCopy() {
    TimeSeries ts=new NumericTimeSeries();
    copyTo(ts);
    return ts;
  }

  /**
   * The values vector is assigned, not copied, so the copy and this series share it, and a change
   * through one shows in the other.
   */
  public void copyTo(TimeSeries copy) {
    super.copyTo(copy);
    if (copy instanceof NumericTimeSeries)
      ((NumericTimeSeries)copy).values=values;
  }

  public boolean hasValues() {
    if (values==null || values.isEmpty())
      return false;
    for (Double v:values)
      if (v!=null && !v.isNaN())
        return true;
    return false;
  }

  public int getValueCount() {
    if (values==null)
      return 0;
    return values.size();
  }

  public Object getValue(int idx) {
    if (values==null || values.isEmpty() || idx<0 || idx>=values.size())
      return null;
    return values.elementAt(idx);
  }

  public double getNumericValue(int idx) {
    if (values==null || values.isEmpty() || idx<0 || idx>=values.size())
      return Double.NaN;
    if (values.elementAt(idx)==null)
      return Double.NaN;
    return values.elementAt(idx).doubleValue();
  }

  /**
   * Returns the values with the positions from idx1 to idx2, both inclusive,
   * or null in the case of incorrect idx1 or idx2
   */
  public Vector<Double> extractValues(int idx1, int idx2) {
    if (values==null || values.isEmpty() || idx1<0 || idx1>idx2)
      return null;
    // idx2 past the end is clipped to the last value, while a bad idx1 yields null.
    if (idx2>=values.size())
      idx2=values.size()-1;
    Vector<Double> v=new Vector<Double>(idx2-idx1+1);
    for (int i=idx1; i<=idx2; i++)
      v.addElement(values.elementAt(i));
    if (v.isEmpty())
      return null;
    return v;
  }

  /**
  * If t0 is not null, the times are made relative to t0
  */
  public TimeSeries extractFragment(int idx1, int idx2, TimeMoment t0) {
    Vector<TimeMoment> t=(t0==null)?extractTimes(idx1,idx2):extractRelativeTimes(idx1,idx2,t0);
    if (t==null)
      return null;
    Vector<Double> v=extractValues(idx1,idx2);
    if (v==null)
      return null;
    NumericTimeSeries ts=new NumericTimeSeries();
    ts.times=t;
    ts.values=v;
    ts.attrName=attrName;
    return ts;
  }

  /**
  * Produces a time series having much fewer time stamps and values (nOutValues
  * or less) that approximates this time series
  */
  public NumericTimeSeries downsample(int nOutValues) {
    // Returns this series itself whenever no reduction is possible, so callers can detect that by
    // identity. Fewer than 2 outputs would make nOutValues-1 zero below.
    if (times==null || values==null || times.size()<=nOutValues || nOutValues<2)
      return this; //cannot perform downsampling
    Double[] d=TSUtil.downsample(values.toArray(new Double[nOutValues]),nOutValues);
    if (d==null || d.length >= values.size())
      return this;
    TimeMoment t0=times.firstElement();
    long timeLen=times.lastElement().subtract(t0);
    // Output times are evenly spaced from the first to the last original time. A span of 100 with
    // nOutValues=5 gives 0, 25, 50, 75, 100.
    double dt=(double)timeLen/(nOutValues-1);
    Vector<TimeMoment> t=new Vector<TimeMoment>(nOutValues);
    t.addElement(t0);
    for (int i=1; i<nOutValues-1; i++) {
      TimeMoment tt=t0.getCopy();
      tt.add(Math.round(dt*i));
      t.addElement(tt);
    }
    // The last moment is copied as is rather than computed, so rounding cannot move the end of the
    // series.
    t.addElement(times.lastElement());
    NumericTimeSeries tsDown=new NumericTimeSeries();
    tsDown.times=t;
    tsDown.values=new Vector<Double>(nOutValues);
    Collections.addAll(tsDown.values,d);
    
    return tsDown;
  }
  
  /**
   * Returns the minimal and the maximal values or null if there are no values.
   * The values are stored in the array in the following order: 0-min,1-max.
   */
  public double[] getMinMax() {
    if (values==null || values.isEmpty())
      return null;
    double minMax[]={Double.NaN,Double.NaN};
    for (int i=0; i<values.size(); i++)
      if (values.elementAt(i)!=null) {
        double v=values.elementAt(i);
        if (Double.isNaN(minMax[0])||minMax[0]>v)
          minMax[0]=v;
        if (Double.isNaN(minMax[1])||minMax[1]<v)
          minMax[1]=v;
      }
    if (Double.isNaN(minMax[0]))
      return null;
    return minMax;
  }

  /**
   * Returns the minimal, the maximal, the mean values, and their sum or
   * null if there are no values. The values are stored in the array in the
   * following order: 0-min,1-max, 2-mean, 3-sum.
   */
  public double[] getMinMaxMeanSum() {
    if (values==null || values.isEmpty())
      return null;
    double stat[]={Double.NaN,Double.NaN,Double.NaN,0};
    int count=0;
    for (int i=0; i<values.size(); i++)
      if (values.elementAt(i)!=null) {
        ++count;
        double v=values.elementAt(i);
        if (Double.isNaN(stat[0])||stat[0]>v)
          stat[0]=v;
        if (Double.isNaN(stat[1])||stat[1]<v)
          stat[1]=v;
        stat[3]+=v;
      }
    // null is returned only when no element is non-null. NaN elements are not skipped here.
    if (count<1 && Double.isNaN(stat[0]))
      return null;
    stat[2]=stat[3]/count;
    return stat;
  }


  /**
  * Returns basic statistical characteristics of the values in the time series
  * as an array of NumStat. The values are sorted in the ascending order;
  * the minimum and the maximum are the first and the last elements of the
  * sorted list; the median and the lower and upper quartiles are taken from
  * the middle positions of the list and of its halves.
  * The first element of the result refers to all values. If a time interval
  * (fromTime and toTime) and/or a timeMask is specified, the result contains
  * two more elements: the statistics of the selected values and of the
  * values not selected. A value is selected if its time belongs to the
  * time interval (when given) and the timeMask is active at this time
  * (when given).
  */
  public Object[] getStatistics(TimeMoment fromTime, TimeMoment toTime, TimeMask timeMask) {
    if (values==null || values.isEmpty())
      return null;
    // A mask with nothing set is treated as no mask. Without times neither the mask nor the
    // interval can be applied.
    if (timeMask!=null && !timeMask.hasMask())
      timeMask=null;
    if (times==null)
      timeMask=null;

    boolean timeLimited=times!=null && fromTime!=null && toTime!=null;

    Vector<Double> allVal=new Vector<Double>(values.size(),10);
    Vector<Double>
      selVal=timeMask==null && !timeLimited?null:new Vector<Double>(values.size(),10), //selected by fromTime, toTime, or timeMask
      unselVal=timeMask==null && !timeLimited?null:new Vector<Double>(values.size(),10); //not selected
    double
      sumAll=0,   //sum of all values
      sumSel=0,   //sum of the selected values
      sumUnsel=0; //sum of the not selected values

    for (int i=0; i<values.size(); i++) {
      Double v=values.elementAt(i);
      // Statistics cover only present values, and the sums are taken before sorting.
      if (v!=null && !v.isNaN()) { //skip NaNs and nulls
        allVal.addElement(v); //add to the list of all values
        sumAll+=v;
        if (selVal!=null) {
          //test if the values is selected by the time limitation and the timeMask
          boolean active=true;
          TimeMoment t=times.elementAt(i);
          if (timeLimited)
            active=t.compareTo(fromTime)>=0 && t.compareTo(toTime)<=0;
          if (active && timeMask!=null)
            active=timeMask.isActive(t);
          if (active) {
            selVal.addElement(v); //add to the list of selected values by fromTime, toTime, and timeMask
            sumSel+=v;
          }
          else {
            unselVal.addElement(v); //add to the list of non-selected values
            sumUnsel+=v;
          }
        }
      }
    }
    if (allVal.size()>1)
      QSortAlgorithm.sort(allVal); //sort the values in the ascending order
    if (selVal!=null && selVal.size()>1)
      QSortAlgorithm.sort(selVal); //sort the values in the ascending order
    if (selVal!=null && unselVal.size()>1)
      QSortAlgorithm.sort(unselVal); //sort the values in the ascending order
    //compute the characteristics
    NumStat result[]=new NumStat[(selVal==null)?1:3];
    for (int i=0; i<result.length; i++) {
      Vector<Double> val=(i==0)?allVal:(i==1)?selVal:unselVal;
      result[i]=new NumStat();
      // An empty group keeps a NumStat with default fields.
      if (val.size()<1)
        continue; //nothing to do here
      result[i].nValues=val.size();
      result[i].minValue=val.elementAt(0).doubleValue();
      result[i].maxValue=val.elementAt(val.size()-1).doubleValue();
      result[i].sum=(i==0)?sumAll:(i==1)?sumSel:sumUnsel;
      result[i].mean=result[i].sum/result[i].nValues;
      // nValues/2 is an integer division before widening to float. For 5 sorted values, mIdx=2 and
      // qIdx=1, so the median is val[2], the lower quartile is val[1] and the upper quartile is
      // val[3].
      float mIdx=result[i].nValues/2;
      int idx=Math.round(mIdx);
      result[i].median=(idx<mIdx)?(val.elementAt(idx).doubleValue()+val.elementAt(idx+1).doubleValue())/2:val.elementAt(idx).doubleValue();
      float qIdx=mIdx/2;
      idx=Math.round(qIdx);
      result[i].lowerQuart=(idx<qIdx)?(val.elementAt(idx).doubleValue()+val.elementAt(idx+1).doubleValue())/2:val.elementAt(idx).doubleValue();
      qIdx+=mIdx;
      idx=Math.min(Math.round(qIdx),val.size()-1);
      result[i].upperQuart=(idx<qIdx && idx+1<val.size())?(val.elementAt(idx).doubleValue()+val.elementAt(idx+1).doubleValue())/2:val.elementAt(idx).doubleValue();
    }
    return result;
  }
  
  /**
   * Computes a linear trendline.
   * Returns an array consisting of 3 elements:
   * numbers A and B in the equation y=Ax+B for the trendline and
   * an angle between the trendline and the horizontal.
   */
  public double[] computeTrendline() {
    if (times==null || times.size()<2 || values==null || values.size()<2)
      return null;
    int count=0;
    for (int i=0; i<values.size(); i++)
      if (values.get(i)!=null && !Double.isNaN(values.get(i)))
        ++count;
    if (count<2)
      return null;
    // Resistant trend line: the present values are split into a first, a middle and a last group
    // of b3 each, and the line joins the medians of the outer groups. For count=7, b3=3, so the
    // first 3 and the last 3 present values form the outer groups and the one left over forms the
    // middle group.
    int b3=(int)Math.ceil(1.0*count/3.0);
    if (b3<1)
      b3=1;
    double t[]=new double[b3], v[]=new double[b3];
    int n=0, idx0=-1, idx1=0;
    TimeMoment t0=null;
    for (int i=0; i<values.size() && n<b3; i++)
      if (values.get(i)!=null && !Double.isNaN(values.get(i))) {
        if (t0==null) {
          t0=times.get(i);
          idx0=i;
        }
        t[n]=(i==idx0)?0:times.get(i).subtract(t0);
        v[n++]=values.get(i);
        idx1=i;
      }
    // For any count of 2 or more, count is at least 2*b3, so both outer groups always fill all b3
    // slots and sorting the whole array is sound. Values are sorted apart from their times, so the
    // time median and the value median are taken independently.
    Arrays.sort(v);
    int b2=n/2;
    double median1T=(b2*2<n)?t[b2]:(t[b2]+t[b2-1])/2.0,
        median1V=(b2*2<n)?v[b2]:(v[b2]+v[b2-1])/2.0;
    n=0;
    int idx2=0;
    // The last group is collected backwards and only after idx1, so it never overlaps the first
    // group. Its times are descending, but the middle position is still the median.
    for (int i=values.size()-1; i>idx1 && n<b3; i--)
      if (values.get(i)!=null && !Double.isNaN(values.get(i))) {
        t[n]=times.get(i).subtract(t0);
        v[n++]=values.get(i);
        idx2=i;
      }
    Arrays.sort(v);
    b2=n/2;
    double median3T=(b2*2<n)?t[b2]:(t[b2]+t[b2-1])/2.0,
        median3V=(b2*2<n)?v[b2]:(v[b2]+v[b2-1])/2.0;

    n=0;
    for (int i=idx1+1; i<idx2 && n<b3; i++)
      if (values.get(i)!=null && !Double.isNaN(values.get(i))) {
        t[n]=times.get(i).subtract(t0);
        v[n++]=values.get(i);
      }
    double median2T=Double.NaN, median2V=Double.NaN;
    if (n>1)
      Arrays.sort(v,0,n);
    if (n>0) {
      b2=n/2;
      median2T=(b2*2<n)?t[b2]:(t[b2]+t[b2-1])/2.0;
      median2V=(b2*2<n)?v[b2]:(v[b2]+v[b2-1])/2.0;
    }

    double A=(median3V-median1V)/(median3T-median1T),
        B=median1V-A*median1T;
    if (!Double.isNaN(median2T)) {
      //adjust B according to the middle point
      double trendM2=B+A*median2T,
          diff=median2V-trendM2;
      // The middle group's median pulls the intercept a third of the way towards itself, so all
      // three groups weigh equally on B.
      B+=diff/3;
    }
    double angle=Math.toDegrees(Math.atan(A));
    double result[]={A,B,angle};
    return result;
  }
  
  /**
   * Computes the linear correlation coefficient r between the time and the values
  */
  public double getLinearCorrelationCoefficient() {
    if (times==null || times.size()<2 || values==null || values.size()<2)
      return Double.NaN;
    double 
      sumX=0, sumY=0, sumXY=0, sumXX=0, sumYY=0;
    int n=0, idx0=-1;
    TimeMoment t0=null;
    for (int i=0; i<times.size() && i<values.size(); i++)
      if (values.get(i)!=null && !Double.isNaN(values.get(i))) {
        if (t0==null) {
          t0=times.get(i);
          idx0=i;
        }
        double value=values.get(i);
        // Time is measured from the first present value, as in computeTrendline, so the sums stay
        // smaller than with absolute times.
        long t=(i==idx0)?0:times.get(i).subtract(t0);
        sumX+=t;
        sumY+=value;
        sumXY+=t*value;
        sumXX+=t*t;
        sumYY+=value*value;
        ++n;
      }
    if (n<1)
      return Double.NaN;
    double r=(n*sumXY-sumX*sumY)/(Math.sqrt(n*sumXX-sumX*sumX)*Math.sqrt(n*sumYY-sumY*sumY));
    return r;
  }

  /**
   * Calculates the autocorrelation coefficient according to the Pearson formula for the lag
   * specified as the parameter. 
   */
  public double getAutoCorrelationCoefficient(int lag) {
    if (times==null || times.size()<2 || values==null || values.size()<2)
      return Double.NaN;
    ArrayList<Double> notNaNs=new ArrayList<Double>(values.size());
    double sum=.0;
    for (int i=0; i<times.size() && i<values.size(); i++)
      if (values.get(i)!=null && !Double.isNaN(values.get(i))) {
        notNaNs.add(values.get(i));
        sum+=values.get(i);
      }            
    // The lag is counted over the present values only, with gaps closed up. At least lag+2 of them
    // are needed so that two or more pairs enter the sums.
    if (notNaNs.size()<lag+2)
      return Double.NaN;
    Double x[]=notNaNs.toArray(new Double[notNaNs.size()]);
    int n=x.length;
    // The mean is taken over all present values, while s2 and s3 cover only the leading and
    // trailing parts that overlap at this lag.
    double xMean=sum/n, s1=.0, s2=.0, s3=.0;
    for(int i=0;i<n-lag;i++) {
      s1+=(x[i]-xMean)*(x[i+lag]-xMean);
      s2+=Math.pow((x[i]-xMean),2);
      s3+=Math.pow(x[i+lag]-xMean,2);
    }
    return s1/Math.sqrt(s2*s3);
  }
  
  /**
   * Computes deviations of the time series values from the trend line.
   * The trend line is specified by the parameters A and B
   * (in the equation y=Ax+B)
   */
  public Double[] getDeviationsFromTrendLine(double A, double B) {
    if (times==null || times.size()<2 || values==null || values.size()<2)
      return null;
    if (Double.isNaN(A) || Double.isNaN(B))
      return null;
    ArrayList<Double> dev=new ArrayList<Double>(values.size());
    TimeMoment t0=null;
    int idx0=-1;
    for (int i=0; i<times.size() && i<values.size(); i++)
      if (values.get(i)!=null && !Double.isNaN(values.get(i))) {
        if (idx0<0) {
          idx0=i;
          t0=times.get(idx0);
        }
        // x is the time since the first present value, the same origin computeTrendline uses, so
        // its A and B can be passed here directly.
        long diffTime=(i==idx0)?0:times.get(i).subtract(t0);
        double v=A*diffTime+B;
        dev.add(values.get(i)-v);
        // Deviations above 1000 in magnitude are printed to standard output.
        if (Math.abs(dev.get(dev.size()-1))>1000) {
          System.out.println("time = "+times.get(i)+"value = "+values.get(i)+" trend prediction = "+v+ " deviation = "+dev.get(dev.size()-1));
        }          
      }
    if (dev.isEmpty())
      return null;
    return dev.toArray(new Double[dev.size()]);
  }
  
  /**
   * Computes the correlation coefficient between the values of time series
   * (linear Pearson method)
   */
  public static double getCorrelation(NumericTimeSeries nts1, NumericTimeSeries nts2, int offset1, int offset2) {
    if (nts1==null || nts2==null)
      return Double.NaN;
    int nVal1=offset1+nts1.getValueCount(),
        nVal2=offset2+nts2.getValueCount(),
        nVal=Math.min(nVal1,nVal2);
    if (nVal<2)
      return Double.NaN; //we need at least 2 values

    int nPresent=0;
    double sum1=0, sum2=0, sum12=0, sumSq1=0, sumSq2=0;
    // Both series are placed on a common index scale where series k starts at offsetk. For
    // offset1=2, offset2=0 and 5 and 4 values, nVal=min(7,4)=4, so i runs over 2..3 and pairs
    // nts1[0..1] with nts2[2..3].
    for (int i=Math.max(offset1,offset2); i<nVal; i++) {
      double
          v1=nts1.getNumericValue(i-offset1),
          v2=nts2.getNumericValue(i-offset2);

      if (Double.isNaN(v1) || Double.isNaN(v2))
        continue;
      ++nPresent;
      sum1+=v1;
      sum2+=v2;
      sumSq1+=v1*v1;
      sumSq2+=v2*v2;
      sum12+=v1*v2;
    }
    if (nPresent<2)
      return Double.NaN;
    double d1=nPresent*sumSq1-sum1*sum1;
    // A constant series gives a zero variance term, and the coefficient would divide by zero, so
    // NaN is returned instead.
    if (d1==0)
      return Double.NaN;
    double d2=nPresent*sumSq2-sum2*sum2;
    if (d2==0)
      return Double.NaN;
    double
        denom=Math.sqrt(d1*d2),
        num=nPresent*sum12-sum1*sum2;
    return num/denom;
  }

  /**
   * Computes the average absolute difference between the values of time series
   */
  public static double getMeanDifference(NumericTimeSeries nts1, NumericTimeSeries nts2, int offset1, int offset2) {
    if (nts1==null || nts2==null)
      return Double.NaN;
    int nVal1=offset1+nts1.getValueCount(),
        nVal2=offset2+nts2.getValueCount(),
        nVal=Math.min(nVal1,nVal2);
    if (nVal<1)
      return Double.NaN; //we need at least 1 value

    int nPresent=0, nDiffNulls=0;
    double sumDiff=0, maxDiff=0;
    for (int i=Math.max(offset1,offset2); i<nVal; i++) {
      double
          v1=nts1.getNumericValue(i-offset1),
          v2=nts2.getNumericValue(i-offset2);
      if (!Double.isNaN(v1) && !Double.isNaN(v2)) {
        ++nPresent;
        double d=Math.abs(v1-v2);
        sumDiff+=d;
        if (maxDiff<d)
          maxDiff=d;
      }
      else
        if (Double.isNaN(v1) && Double.isNaN(v2))
          continue; //identical nulls; no difference
        else
          ++nDiffNulls; //difference: null vs non-null value
    }
    // A position where exactly one value is missing counts as the largest difference seen among
    // the complete pairs, but it is not added to the divisor. Differences 1 and 3 plus one such
    // position give (4+3)/2=3.5. If no pair is complete, maxDiff stays 0 and the result is 0.
    sumDiff+=nDiffNulls*maxDiff; //take div.null into account as having difference = maxDiff
    if (nPresent<1)
      return sumDiff;
    return sumDiff/nPresent; //mean difference
  }

  /**
   * Computes the Euclidean distance between the values of time series
   */
  public static double getEuclideanDistance(NumericTimeSeries nts1, NumericTimeSeries nts2, int offset1, int offset2) {
    if (nts1==null || nts2==null)
      return Double.NaN;
    int nVal1=offset1+nts1.getValueCount(),
        nVal2=offset2+nts2.getValueCount(),
        nVal=Math.min(nVal1,nVal2);
    if (nVal<1)
      return Double.NaN; //we need at least 1 value

    int nDiffNulls=0;
    double sumDiff=0, maxDiff=0;
    for (int i=Math.max(offset1,offset2); i<nVal; i++) {
      double
          v1=nts1.getNumericValue(i-offset1),
          v2=nts2.getNumericValue(i-offset2);
      if (!Double.isNaN(v1) && !Double.isNaN(v2)) {
        double 
            d=v1-v2;
        d*=d;
        sumDiff+=d;
        if (maxDiff<d)
          maxDiff=d;
      }
      else
        if (Double.isNaN(v1) && Double.isNaN(v2))
          continue; //identical nulls; no difference
        else
          ++nDiffNulls; //difference: null vs non-null value
    }
    // Here maxDiff is the largest squared difference, so each one-sided missing position adds that
    // square before the root.
    sumDiff+=nDiffNulls*maxDiff; //take div.null into account as having difference = maxDiff
    return Math.sqrt(sumDiff);
  }


  /**
   * Compares the presence of positive values in nts1 and nts2 and returns an array of two numbers:
   * number of coincidences of positive values and number of divergences.
   * For example, in the time series 1 there are positive values at steps 0,1,3,7
   * and in the time series 2, positive values are at steps 1,2,3,5.
   * Thus, there are 2 coincidence cases (in steps 1 and 3) and 4 divergence cases (in steps 0,2,5,7).
   */
  public static int[] comparePresenceValues(NumericTimeSeries nts1, NumericTimeSeries nts2, int offset1, int offset2) {
    if (nts1==null || nts2==null)
      return null;
    int nVal1=offset1+nts1.getValueCount(),
        nVal2=offset2+nts2.getValueCount(),
        nVal=Math.min(nVal1,nVal2);
    if (nVal<1)
      return null; //we need at least 1 value

    int matchCount=0, divergenceCount=0;
    for (int i=Math.max(offset1,offset2); i<nVal; i++) {
      double
          v1=nts1.getNumericValue(i-offset1),
          v2=nts2.getNumericValue(i-offset2);
      if (!Double.isNaN(v1) && !Double.isNaN(v2))
        if (v1>0 && v2>0)
          ++matchCount;
        else
          if (v1>0 || v2>0)
            ++divergenceCount;
          else
            continue; //neither value is positive; neither match nor difference
      else
        if ((!Double.isNaN(v1) && v1>0) || (!Double.isNaN(v2) && v2>0))
          //difference: null vs positive value or vice versa
          ++divergenceCount;
    }
    int result[]={matchCount,divergenceCount};
    return result;
  }

  /**
   * Compares the presence of positive values in nts1 and nts2.
   * Returns the proportion of divergences among all steps
   * with positive values in any time series.
   */
  public static double getPresenceDisparity(NumericTimeSeries nts1, NumericTimeSeries nts2, int offset1, int offset2) {
    int counts[]=comparePresenceValues(nts1,nts2,offset1,offset2);
    if (counts==null)
      //either of the time series is null
      return Double.NaN;
    // With no divergences the result is 0, which also covers the case of no positive values at
    // all, where the divisor would be 0.
    if (counts[1]==0)
      return 0;
    return 1.0*counts[1]/(counts[0]+counts[1]);
  }

  /**
   * Computes distances between time series by one of predefined methods.
   * The methods are specified by letter codes:
   * 'E' or 'e': Euclidean distance
   * 'D' or 'd': mean difference
   * 'C' or 'c': correlation (1-correlation)
   * 'P' or 'p': presence disparity
   */
  public static double getDistance(NumericTimeSeries nts1, NumericTimeSeries nts2, char type, int offset1, int offset2) {
    if (type=='D' || type=='d')
      return getMeanDifference(nts1, nts2, offset1, offset2);
    if (type=='E' || type=='e')
      return getEuclideanDistance(nts1, nts2, offset1, offset2);
    if (type=='C' || type=='c') {
      // Distance is 1-r, ranging from 0 for perfectly correlated series to 2 for perfectly
      // anti-correlated ones.
      double r=getCorrelation(nts1, nts2, offset1, offset2);
      if (!Double.isNaN(r))
        return 1-r;
      return Double.NaN;
    }
    if (type=='P' || type=='p')
      return getPresenceDisparity(nts1, nts2, offset1, offset2);
    return Double.NaN;
  }

  /**
  * To draw images showing time series, the values are used as color codes.
  * To decide, which color to use for a particular value,
  * it is necessary to know minimum, maximum and the middle value.
  * The array globalMinMaxMiddle contains a triple of values set externally,
  * which is used for image drawing instead of the own values of this time series,
  * so that time series belonging to different objects are painted with the
  * same colors. The stored image is reset.
  */
  public void setGlobalMinMaxMiddle(double globalMinMaxMiddle[]) {
    // Dropping the image forces a redraw with the new range, and the downsampled copy receives the
    // same range.
    this.globalMinMaxMiddle=globalMinMaxMiddle;
    if (image!=null)
      image=null;
    if (downTS!=null)
      downTS.setGlobalMinMaxMiddle(globalMinMaxMiddle);
  }

  /**
  * Returns an image representing the time series as a horizontal bar with color-coded
  * values
  * @param maxLength - maximum length of the time span (in terms of time steps)
  * @param offset - position of the drawn part in relation to the maximal time span
  */
  public BufferedImage getTSImage(int width, int height, float opacity, int maxLength, int offset) {
    return getTSImage(width,height,opacity,maxLength,offset,false);
  }

  /**
  * This version is for possible creation of a low-sampling mode
  * using downsampling
  */
  public BufferedImage getTSImage(int width, int height, float opacity,
                                  int maxLength, int offset, boolean downsample) {
    return getTSImage(width,height,opacity,maxLength,offset,Double.NaN,Double.NaN,Double.NaN,downsample);
  }

  /**
  * The minimum, maximum and middle used for the last image
  */
  protected double[] lastMMM = null;
  /**
  * The opacity, maximum length and offset used for the last image
  */
  private float lastOpacity=Float.NaN;
  private int lastMaxLength=0, lastOffset=0;
  /**
  * This version is for possible creation of a low-sampling mode
  * using downsampling - custom global minimum and maximum
  * as well as middle
  */
  public BufferedImage getTSImage(int width, int height, float opacity,
      int maxLength, int offset, double globalMin, double globalMax,
      double globalMiddle, boolean downsample) {
    if (times==null || times.isEmpty() || values==null || values.isEmpty())
      return null;
    double mmm[]=new double[]{Double.NaN,Double.NaN,Double.NaN};
    // Explicit arguments win over globalMinMaxMiddle, which wins over this series' own min and
    // max. The middle falls back to the midpoint of min and max.
    if (!Double.isNaN(globalMiddle))
      mmm[2]=globalMiddle;
    else
      if (globalMinMaxMiddle!=null)
        mmm[2]=globalMinMaxMiddle[2];
    if (!Double.isNaN(globalMax)) {
      mmm[0]=globalMin;
      mmm[1]=globalMax;
    }
    else
      if (globalMinMaxMiddle!=null) {
        mmm[0]=globalMinMaxMiddle[0];
        mmm[1]=globalMinMaxMiddle[1];
      }
    if (Double.isNaN(mmm[0])) {
      double mmms[]=getMinMaxMeanSum();
      mmm[0]=mmms[0];
      mmm[1]=mmms[1];
    }
    if (Double.isNaN(mmm[2]))
      mmm[2]=(mmm[0]+mmm[1])/2; //approximate middle
    // A cached image is reused only when min, max, middle, opacity, maximum length and offset are
    // equal to those of the previous call and the size matches.
    boolean useLast=(lastMMM!=null && opacity==lastOpacity && maxLength==lastMaxLength && offset==lastOffset);
    for(int i=0;i<mmm.length && useLast;i++)
        useLast= (mmm[i] == lastMMM[i]);
    lastMMM=mmm;
    lastOpacity=opacity;
    lastMaxLength=maxLength;
    lastOffset=offset;
    // Pixels per time step. With unequal steps one extra step is reserved. For width 300 and
    // maxLength 200 with equal steps, step=1.5.
    float step=(float)width/((areTimeStepsEqual())?maxLength:(maxLength+1));
    // Below 3 pixels per step, the series is drawn from a downsampled copy with about one value
    // per 3 pixels. For width 300 and 200 time moments out of maxLength 200,
    // nValToShow=floor(100*200/200)=100.
    if (step<3 && downsample) {
      if(useLast && downTS!=null && downTS.image!=null &&
         downTS.image.getWidth()==width && downTS.image.getHeight()==height)
          return downTS.image;
      //the low-sampling mode: creating a down-sampled time series
      double reducedLength=width/3.;
      int nValToShow=(int)Math.floor(reducedLength*times.size()/maxLength);
      if (downTS==null || downTS.times.size()!=nValToShow)
        downTS=downsample(nValToShow);
      if (downTS==this)
        downTS=null;
      if (downTS!=null) {
        downTS.setGlobalMinMaxMiddle(globalMinMaxMiddle);
        int downOff=(offset==0)?0:(int)Math.floor(reducedLength*offset/maxLength);
        BufferedImage downImage=downTS.getTSImage(width,height,opacity,
            (int)Math.floor(reducedLength), //maximum length in terms of steps
            downOff, //offset in terms of steps
            mmm[0], mmm[1], mmm[2], //min, max, middle
            false); //there is no need to downsample here and now because
                    //the downsampled time series is short
        if (downImage!=null)
          return downImage; //showing the down-sampled time series
      }
    }

    //normal mode
    if(useLast && image!=null &&
       image.getWidth()==width && image.getHeight()==height)
      return image;
    image=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g=(Graphics2D)image.getGraphics();
    g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON));
    g.setColor(imgBkColor);
    g.fillRect(0,0,width+1,height+1);
    float x0=step*offset, xEnd=x0;
    double sum=0;
    int count=0;
    // Two-colour drawing is used only when the range is exactly 0..1 and every present value is 0
    // or 1.
    boolean isBinary=mmm[0]==0 && mmm[1]==1;
    if (isBinary)
      for (int i=0; i<times.size() && isBinary; i++) {
        double v=getNumericValue(i);
        if (!Double.isNaN(v))
          isBinary=(v==0) || (v==1);
      }
    for (int i=0; i<times.size(); i++) {
      int space=1;
      // With unequal steps, each value spans the time distance to the next moment, so gaps in time
      // widen the bar.
      if (!areTimeStepsEqual())
        if (i+1<times.size())
          space=(int)times.get(i+1).subtract(times.get(i));
      xEnd+=step*space;
      double v=getNumericValue(i);
      if (!Double.isNaN(v)) {
        sum+=v;
        ++count;
      }
      // Values accumulate until their span exceeds one pixel and are then drawn as their average.
      // With step=0.4, three values (1.2 pixels) are merged into one rectangle.
      if (xEnd-x0>1) {
        //draw
        if (count>0) {
          if (count>1)
            sum/=count;
          Color c=(isBinary)?
                (sum>0)?new Color(0,96,255,Math.round(opacity*255)):
                    new Color(255,255,255,Math.round(opacity*255))
                :
                colorScale.encodeValue(sum, mmm[0], mmm[1], mmm[2], opacity);
          g.setColor(c);
          g.fillRect(Math.round(x0),0,Math.round(xEnd-x0),height+1);
        }
        x0=xEnd;
        sum=0;
        count=0;
      }
    }
    return image;
  }


}
