/*
 * Couples a time interval with a list of time series that belong to it. Series can be added cut to
 * the interval or added unchanged. The episode can then be compared with another episode attribute
 * by attribute, using numeric distance, or drawn as stacked colour rows, one per numeric
 * attribute.
 */
package spade.time.data;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import spade.time.TimeMoment;
import spade.time.TimeReference;

/**
* A time episode of an object: a time interval and time series of several
* attributes within it.
*/
public class Episode extends TimeReference {
  public String id=null, name=null, oId=null, oName=null;
  public ArrayList<TimeSeries> data=new ArrayList<>();
  /** the maximal number of time steps among the episodes of a set (for aligned images) */
  public int maxEpisodeLength=0;

  public Episode(TimeMoment from, TimeMoment until) { super(from,until); }

  /** Adds a copy of the series restricted to the episode's interval. */
  public void addTimeSeries(TimeSeries ts) {
    if (ts==null) return;
    // The index range of the series items inside the interval; a null or empty range means the
    // series has nothing to add.
    int r[]=ts.getTSItemIndexRange(getValidFrom(),getValidUntil());
    if (r==null || r[0]<0 || r[1]<r[0]) return;
    TimeSeries frag=ts.extractFragment(r[0],r[1],null);
    if (frag==null) return;
    // The fragment takes on the object and attribute identity of the source series.
    frag.objId=ts.objId; frag.objName=ts.objName; frag.objSetId=ts.objSetId;
    frag.attrName=ts.attrName; frag.attrId=ts.attrId;
    data.add(frag);
  }

  /**
   * The series is stored without cutting it to the interval.
   */
  public void addTimeSeriesAsIs(TimeSeries ts) { if (ts!=null) data.add(ts); }

  public TimeSeries getAttributeTS(String attrName) {
    // Returns the first series with that attribute name; a null name never matches.
    for (TimeSeries ts:data) if (attrName!=null && attrName.equals(ts.attrName)) return ts;
    return null;
  }

  public int getTimeStepCount() {
    int n=0;
    for (TimeSeries ts:data) if (ts.times!=null) n=Math.max(n,ts.times.size());
    return n;
  }

  /** The mean of the distances between the series of the given attributes (or all); NaN if none. */
  public static double getDistance(Episode e1, Episode e2, char type, ArrayList attrs) {
    if (e1==null || e2==null) return Double.NaN;
    double sum=0;
    int n=0;
    for (TimeSeries ts1:e1.data) {
      if (!(ts1 instanceof NumericTimeSeries)) continue;
      if (attrs!=null && !attrs.contains(ts1.attrName)) continue;
      TimeSeries ts2=e2.getAttributeTS(ts1.attrName);
      if (!(ts2 instanceof NumericTimeSeries)) continue;
      double d=NumericTimeSeries.getDistance((NumericTimeSeries)ts1,(NumericTimeSeries)ts2,type,0,0);
      if (!Double.isNaN(d)) { sum+=d; n++; }
    }
    return (n>0)?sum/n:Double.NaN;
  }

  public BufferedImage getImage(int width, int rowHeight, float opacity, ArrayList attrs, boolean downsample) {
    return getImage(width,rowHeight,opacity,attrs,Double.NaN,Double.NaN,Double.NaN,downsample);
  }

  /** The colour bars of the numeric series of the attributes, one row each. */
  public BufferedImage getImage(int width, int rowHeight, float opacity, ArrayList attrs,
                                double min, double max, double middle, boolean downsample) {
    ArrayList<NumericTimeSeries> rows=new ArrayList<>();
    for (TimeSeries ts:data)
      if (ts instanceof NumericTimeSeries && (attrs==null || attrs.contains(ts.attrName)))
        rows.add((NumericTimeSeries)ts);
    if (rows.isEmpty() || width<1 || rowHeight<1) return null;
    BufferedImage img=new BufferedImage(width,rowHeight*rows.size(),BufferedImage.TYPE_INT_ARGB);
    Graphics g=img.getGraphics();
    // The row images share one time scale: the set-wide maximum if known, else the longest series
    // of this episode.
    int maxLen=(maxEpisodeLength>0)?maxEpisodeLength:getTimeStepCount();
    for (int i=0; i<rows.size(); i++) {
      // Row i is drawn at y = i*rowHeight; a row that yields no image stays transparent.
      BufferedImage ri=rows.get(i).getTSImage(width,rowHeight,opacity,maxLen,0,min,max,middle,downsample);
      if (ri!=null) g.drawImage(ri,0,i*rowHeight,null);
    }
    g.dispose();
    return img;
  }
}
