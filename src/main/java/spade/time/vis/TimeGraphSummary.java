/*
 * Draws the lower quartile, median and upper quartile of all active records at each time step of
 * the focus range, instead of individual lines. getStatistics collects the non-NaN values at one
 * step, quant interpolates the quantiles, and paint joins consecutive steps into a quartile band
 * with a median line.
 */
package spade.time.vis;

import java.awt.*;

import spade.lib.util.StringUtil;

/**
* The summary of a time graph: for each time step in the focus interval,
* the median line and the band between the lower and the upper quartiles of
* the values of the active records.
*/
public class TimeGraphSummary extends TimeGraph {
  /** {lower quartile, median, upper quartile} of the active records at the time step */
  public double[] getStatistics(int timeIdx) {
    if (table==null) return null;
    spade.lib.util.DoubleArray v=new spade.lib.util.DoubleArray(table.getDataItemCount(),10);
    spade.vis.database.ObjectFilter f=table.getObjectFilter();
    for (int rec=0; rec<table.getDataItemCount(); rec++) {
      // Records are skipped only when the filter actually filters something.
      if (f!=null && f.areObjectsFiltered() && !f.isActive(rec)) continue;
      double x=getValueAt(rec,timeIdx);
      if (!Double.isNaN(x)) v.addElement(x);
    }
    if (v.size()<1) return null;
    double a[]=v.getTrimmedArray();
    java.util.Arrays.sort(a);
    return new double[]{quant(a,0.25),quant(a,0.5),quant(a,0.75)};
  }

  protected static double quant(double a[], double q) {
    // Linear interpolation between neighbouring sorted values: for a={1,2,4,8}, q=0.25 gives pos
    // 0.75 and 1+0.75*(2-1)=1.75, and q=0.5 gives 3; a single value is returned as is.
    double pos=q*(a.length-1);
    int i=(int)Math.floor(pos);
    return (i+1<a.length)?a[i]+(pos-i)*(a[i+1]-a[i]):a[i];
  }

  public Dimension getPreferredSize() { return new Dimension(500,120); }

  public void paint(Graphics g) {
    int w=getWidth(), h=getHeight();
    g.setColor(Color.white);
    g.fillRect(0,0,w,h);
    if (colNs==null) return;
    int r[]=getFocusIndexRange();
    int px=-1, py[]=null;
    for (int t=r[0]; t<=r[1]; t++) {
      double s[]=getStatistics(t);
      // A step without values breaks the band, so no segment bridges the gap.
      if (s==null) { px=-1; continue; }
      int x=scrX(t,r,w), y[]={scrY(s[0],h),scrY(s[1],h),scrY(s[2],h)};
      if (px>=0) {
        g.setColor(new Color(200,200,240));
        g.fillPolygon(new int[]{px,x,x,px},new int[]{py[0],y[0],y[2],py[2]},4);
        g.setColor(Color.red.darker());
        g.drawLine(px,py[1],x,y[1]);
      }
      px=x; py=y;
    }
    g.setColor(Color.darkGray);
    if (!Double.isNaN(min)) {
      g.drawString("median, quartiles; "+StringUtil.doubleToStr(min,min,max)+".."+
          StringUtil.doubleToStr(max,min,max),2,12);
    }
  }
}
