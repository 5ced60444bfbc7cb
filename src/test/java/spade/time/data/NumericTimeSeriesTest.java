/*
 * Tests NumericTimeSeries on series placed at the times 0, 1, 2 and so on. It covers min and max,
 * statistics with and without a time mask, the distance measures, the trend line and image
 * drawing. It also covers downsampling, missing values and splitting a series by break moments.
 */
package spade.time.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import spade.lib.util.NumStat;
import spade.time.TimeCount;
import spade.time.TimeMask;
import spade.time.TimeMoment;

class NumericTimeSeriesTest {
  /**
   * Value i is placed at time i, so a series of n values spans times 0 to n-1.
   */
  static NumericTimeSeries series(double... v) {
    NumericTimeSeries ts=new NumericTimeSeries();
    ts.times=new Vector<TimeMoment>();
    ts.values=new Vector<Double>();
    for (int i=0; i<v.length; i++) {
      ts.times.addElement(new TimeCount(i));
      ts.values.addElement(v[i]);
    }
    return ts;
  }

  @Test
  void statisticsAndDistances() {
    NumericTimeSeries a=series(1,2,3,4,5), b=series(2,3,4,5,6);
    double mm[]=a.getMinMax();
    assertEquals(1,mm[0]);
    assertEquals(5,mm[1]);
    TimeMask mask=new TimeMask();
    mask.tStart=new TimeCount(0); mask.tEnd=new TimeCount(4);
    mask.initialize();
    // Masking time 0 drops the value 1, so the selected statistics cover 2 to 5, with a mean of
    // 3.5.
    mask.active[0]=false;
    Object st[]=a.getStatistics(new TimeCount(0),new TimeCount(4),mask);
    NumStat all=(NumStat)st[0], sel=(NumStat)st[1];
    assertEquals(5,all.nValues);
    assertEquals(3,all.median,1e-9);
    assertEquals(4,sel.nValues);
    assertEquals(3.5,sel.mean,1e-9);
    // b is a plus 1 at every step: 'D' gives 1, 'E' gives sqrt(5 times 1), and 'C' gives 0 for a
    // shift by a constant.
    assertEquals(1,NumericTimeSeries.getDistance(a,b,'D',0,0),1e-9);
    assertEquals(Math.sqrt(5),NumericTimeSeries.getDistance(a,b,'E',0,0),1e-9);
    assertEquals(0,NumericTimeSeries.getDistance(a,b,'C',0,0),1e-9);
    // For the values 1 to 5 at times 0 to 4, both the intercept and the slope are 1.
    assertEquals(1,a.computeTrendline()[0],1e-9);
    assertNotNull(a.getTSImage(20,5,1f,5,0));
  }

  @Test
  void downsampleAveragesWindows() {
    assertArrayEquals(new Double[]{2.0,5.0,8.0},TSUtil.downsample(new Double[]{1.0,3.0,5.0,7.0,9.0},3));
    NumericTimeSeries s=series(1,1,1,1,1,1,1,1,1,1).downsample(4);
    assertEquals(4,s.getValueCount());
    // Ten values at times 0 to 9 reduced to four keep 9 as the end time.
    assertEquals(new TimeCount(9),s.getEndTime());
  }

  @Test
  void shortSeriesAndMissingValues() {
    NumericTimeSeries s=series(1,2);
    // With only two values the upper quartile is the larger one, 2.
    assertEquals(2,((NumStat)s.getStatistics(null,null,null)[0]).upperQuart,1e-9);
    s.values.setElementAt(null,0);
    // A null value at the first time must not stop the drawing.
    assertNotNull(s.getTSImage(5,5,1f,10,0,true));
  }

  @Test
  void breakWithoutStepsEndsThePreviousRange() {
    NumericTimeSeries s=series(1,2,3,4);
    s.times.set(2,new TimeCount(11));
    s.times.set(3,new TimeCount(12));
    Vector<TimeMoment> br=new Vector<>();
    for (int t:new int[]{0,1,5,10}) br.addElement(new TimeCount(t));
    // The times become 0, 1, 11 and 12; breaks 0, 1, 5 and 10 give the ranges [0,1) and [1,2),
    // then -1,-1 for 5 to 10, where there is no point, and [2,4) after 10.
    assertArrayEquals(new int[][]{{0,1},{1,2},{-1,-1},{2,4}},s.getSplitByBreaks(br,null,null));
  }
}
