package spade.analysis.plot.projection;

import javax.swing.event.ChangeListener;

/**
* 2D projections is a set of coordinates the points in a matrix of size 
* |#points|x2
* In tableData, the values can also be NaN.
* As the objects are numbered from 0 up to the number of objects, the IDs
* in this framework are the same as indices!
*/
public interface ProjectionProvider {
  /**
   * One row per object; values may be NaN. The runners treat a null table as meaning only the
   * distance matrix is given.
   */
  public void setInputData(double [][] tableData);
  public void setDistanceMatrix(double [][] distances);
  
  public void setIoFilePath(String path);
  
  public String getIoFilePath();
  
  /**
  * The parameters of the projection method may be supplied externally
  * or may be collected via a GUI
  */
  public boolean doProjection();
  
  /**
   * An array of size number of objects x 2; objects that could not be placed may have NaN
   * coordinates.
   */
  public double [][] getProjection();
  
  /**
   * The goodness of projection to be shown in a GUI
  */
  public double getStress();
  /**
  * Adds a ChangeListener which should be notified when the projection has
  * been computed or updated (e.g. the parameters have been changed)
  */
  public void addChangeListener(ChangeListener listener);
  
  /**
  * Returns the type of the projection (e.g., "spiral", "elastic" etc.)
  */
  public String getProjectionTypeName();
  /**
  * Returns a meaningful title for the projection (to be shown, for example, 
  * on displays and in the names of layers)
  */
  public String getProjectionTitle();
  
  /**
  * This method is called when the projection is no longer needed, so that
   * any auxiliary data can be freed.
  */
  public void destroy();
}
