package spade.analysis.plot.projection;

import java.util.ArrayList;
import java.util.Collections;

import spade.lib.util.ObjectWithMeasure;

/**
 * An example: spiral layout
 * 
 */
public class MyProjection extends ProjectionRunner {
  /**
   * The minimum and maximum rotation angle steps (in radians)
  */
  public static double min_angle_step=0.08726646259971647, max_angle_step=0.2617993877991494;
  /**
   * The index of the object selected as the first in the spiral
  */
  public int refIdx=-1;
  /**
   * Executes the projection. 
   * Searches for an appropriate reference object, if not yet selected.
   * Constructs a list of all objects, starting with the reference one, 
   * sorted by increasing distance from the reference object.
   * Computes coordinates of objects in a spiral going round the centre.
   * The spiral starts from negative horizontal half-axis.
  */
	@Override
	public boolean doProjection() {
		// Fewer than four objects give no spiral.
		if (distances==null || distances.length<4)
			return false;
    int nItems=distances.length;
    // An out-of-range index starts an automatic choice. It picks the object with the smallest mean
    // of its positive, non-NaN distances, among objects having more than nItems/3 such distances;
    // with 10 objects, that means at least 4.
    if (refIdx<0 || refIdx>=nItems) {
      refIdx=-1;
      double minAveDist=Double.MAX_VALUE;
      for (int i=0; i<nItems; i++) {
        double sumDist=0;
        int nDist=0;
        for (int j=0; j<nItems; j++)
          if (i!=j && !Double.isNaN(distances[i][j]) && distances[i][j]>0) {
            sumDist+=distances[i][j]; nDist++;
          }
        if (nDist>nItems/3 && sumDist>0 && minAveDist>sumDist/nDist) {
          minAveDist=sumDist/nDist; refIdx=i;
        }
      }
      if (refIdx<0) {
        System.out.println("Spiral layout: Failed to find a reference "+
                           "object to put in the centre!");
        return false;
      }
    }
    
    double maxDist=0;
    ArrayList oDist=new ArrayList(nItems);
    // The reference gets measure 0 and therefore radius 0, which puts it at the centre.
    oDist.add(new ObjectWithMeasure(new Integer(refIdx),0));
    for (int i=0; i<nItems; i++)
      if (i!=refIdx && !Double.isNaN(distances[i][refIdx])) {
        oDist.add(new ObjectWithMeasure(new Integer(i),distances[i][refIdx]));
        if (maxDist<distances[i][refIdx])
          maxDist=distances[i][refIdx];
      }
    if (maxDist<=0) {
      System.out.println("Spiral layout: all distances to the reference "+
                         "object equal zero!");
      return false;
    }
    Collections.sort(oDist);

    proj=new double[nItems][2];
		for (int i=0; i<nItems; i++)
			proj[i][0]=proj[i][1]=Double.NaN;
    // The radius is distance/maxDist, so it lies in [0,1]. The angle step shrinks by dStp per
    // object, from max_angle_step towards min_angle_step, so farther objects get closer angular
    // spacing. The initial offset of -aStp puts the first object at -PI.
    double aStp=max_angle_step,
          dStp=(max_angle_step-min_angle_step)/oDist.size(),
          angle=-Math.PI-aStp;
    for (int i=0; i<oDist.size(); i++) {
      int j=((Integer)((ObjectWithMeasure)oDist.get(i)).obj).intValue();
      double d=((ObjectWithMeasure)oDist.get(i)).measure/maxDist;
      proj[j][0]=d*Math.cos(angle);
      proj[j][1]=d*Math.sin(angle);
      angle+=aStp; aStp-=dStp;
    }
		notifyChange();
		return true;
	}
	
  /**
   * Returns the index of the reference object
  */
  public int getRefIdx() {
    return refIdx;
  }

  /**
   * Sets the index of the reference object
  */
  public void setRefIdx(int refIdx) {
    // Recomputes only on a real change; an invalid index makes doProjection choose a reference
    // itself and overwrite refIdx.
    if (this.refIdx==refIdx)
      return;
    this.refIdx=refIdx;
    doProjection();
    notifyChange();
  }
  
  @Override
  public String getProjectionTypeName() {
    return "spiral";
  }
  
  @Override
  public String getProjectionTitle() {
    return "Spiral layout";
  }
  
  @Override
  public void destroy() {
  }
}
