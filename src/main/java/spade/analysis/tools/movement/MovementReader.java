/*
 * Declares a cursor over movement records: load a named file, step through instances overall or
 * within one cluster, and read the current position, identifier, cluster and time.
 */
package spade.analysis.tools.movement;

import weka.core.Instance;

public interface MovementReader {
  public Instance getNextInstance();

  public Instance getNextInstanceOfCluster(int clusterID);

  public int getPosition();

  public void setPosition(long position);

  public int getID();

  public int getClusterID();

  public long getTime();

  public boolean moveToNext();

  public boolean hasNext();

  public boolean moveToNextCluster(int clusterID);

  public void loadData(String fileName);
}
