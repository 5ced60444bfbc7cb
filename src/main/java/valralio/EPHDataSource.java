package valralio;

import java.io.Reader;

/**
 * Where the applet gets its model text from and where it reports the chosen point.
 */
public interface EPHDataSource {
  /**
   * @return a Reader over the model text, or null if it can't be had
   */
  public Reader getData();

  /**
   * Reports the point chosen by the user (one value per criterion).
   */
  public void setPoint(double[] arg);
}
