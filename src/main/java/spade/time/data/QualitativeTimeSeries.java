/*
 * Holds string values parallel to the inherited times. Each distinct value gets a colour on first
 * use, from a table that is shared with copies and fragments. The series supports frequency counts
 * within a time span and mask, bar images in the value colours, and index-based fragments.
 */
package spade.time.data;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import spade.lib.color.CS;
import spade.time.TimeMask;
import spade.time.TimeMoment;

/**
* A time series of qualitative (string) values, each value with a colour.
*/
public class QualitativeTimeSeries extends TimeSeries {
  public Vector<String> values=null;
  public Hashtable<String,Color> valueColors=null;

  public Color getValueColor(String value) {
    if (value==null) return null;
    if (valueColors==null) valueColors=new Hashtable<>();
    Color c=valueColors.get(value);
    if (c==null) {
      // A new value gets the colour whose index is the number of colours already assigned, so the
      // colours depend on the order in which values are first met.
      c=CS.getNiceColorExt(valueColors.size());
      valueColors.put(value,c);
    }
    return c;
  }

  public TimeSeries makeCopy() {
    QualitativeTimeSeries q=new QualitativeTimeSeries();
    copyTo(q);
    q.values=values; q.valueColors=valueColors;
    return q;
  }

  public boolean hasValues() { return values!=null && !values.isEmpty(); }

  public int getValueCount() { return (values==null)?0:values.size(); }

  public Object getValue(int idx) {
    return (values==null || idx<0 || idx>=values.size())?null:values.elementAt(idx);
  }

  /** For each distinct value in [t1,t2] (within the mask): {value, count}, most frequent first. */
  public Object[] getStatistics(TimeMoment t1, TimeMoment t2, TimeMask mask) {
    if (values==null || times==null) return null;
    java.util.LinkedHashMap<String,Integer> counts=new java.util.LinkedHashMap<>();
    for (int i=0; i<values.size() && i<times.size(); i++) {
      TimeMoment t=times.elementAt(i);
      // Times outside [t1,t2] are skipped; a null bound is open.
      if (t1!=null && t.compareTo(t1)<0 || t2!=null && t.compareTo(t2)>0) continue;
      if (mask!=null && !mask.isActive(t)) continue;
      String v=values.elementAt(i);
      if (v!=null) counts.merge(v,1,Integer::sum);
    }
    // Pairs are sorted by descending count. Because the sort is stable, ties keep the order in
    // which the values first appeared. No matching value gives an empty array.
    return counts.entrySet().stream().sorted((a,b)->b.getValue()-a.getValue())
        .map(e->new Object[]{e.getKey(),e.getValue()}).toArray();
  }

  public BufferedImage getTSImage(int width, int height, float density, int fromIdx, int toIdx) {
    if (width<1 || height<1 || values==null || values.isEmpty()) return null;
    // The index range is clipped to the stored values before the bars are laid out.
    fromIdx=Math.max(fromIdx,0); toIdx=Math.min(toIdx,values.size()-1);
    BufferedImage img=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    Graphics g=img.getGraphics();
    int n=toIdx-fromIdx+1;
    for (int i=fromIdx; i<=toIdx; i++) {
      Color c=getValueColor(values.elementAt(i));
      if (c==null) continue;
      // Bars have equal shares of the width, as in the other series images; null values leave
      // their share blank.
      int x1=(i-fromIdx)*width/n, x2=(i-fromIdx+1)*width/n;
      g.setColor(c);
      g.fillRect(x1,0,Math.max(x2-x1,1),height);
    }
    g.dispose();
    return img;
  }

  public TimeSeries extractFragment(int idx1, int idx2, TimeMoment t0) {
    if (values==null || idx1<0 || idx1>idx2 || idx2>=values.size()) return null;
    QualitativeTimeSeries q=new QualitativeTimeSeries();
    q.times=(t0==null)?extractTimes(idx1,idx2):extractRelativeTimes(idx1,idx2,t0);
    // The values are copied, but the colour table is shared, so a value keeps its colour in the
    // fragment.
    q.values=new Vector<>(values.subList(idx1,idx2+1));
    q.valueColors=valueColors; q.attrName=attrName;
    return q;
  }
}
