/*
 * Shows a row of labelled text fields for up to three smoothing parameters and reads or writes
 * their values by parameter name. Both accessors go through index, so a name that is unknown or
 * has no field is ignored on write and gives NaN on read.
 */
package spade.analysis.tools.time_series;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
* Fields for the smoothing parameters of exponential smoothing: alpha (level), beta (trend) and
* gamma (season), the first nParams of them. An empty field means "find the best value".
*/
public class ESParametersUI extends Panel {
  public static final String names[]={"alpha","beta","gamma"};
  protected TextField tf[]=null;

  public ESParametersUI(int nParams) {
    super(new GridLayout(1,0));
    // The count is capped at names.length so that names[i] stays in range: nParams of 5 gives
    // three fields, and 2 gives only alpha and beta.
    tf=new TextField[Math.min(nParams,names.length)];
    for (int i=0; i<tf.length; i++) {
      add(new Label(names[i]+"=",Label.RIGHT));
      tf[i]=new TextField(4);
      add(tf[i]);
    }
  }

  /**
   * Searches only the fields that were created, so with two fields "gamma" returns -1 even though
   * it is in names.
   */
  protected int index(String paramName) {
    for (int i=0; i<tf.length; i++)
      if (names[i].equalsIgnoreCase(paramName)) return i;
    return -1;
  }

  /** NaN if the field is empty, unknown or not a number */
  public double getSmoothingParameter(String paramName) {
    int i=index(paramName);
    if (i<0) return Double.NaN;
    try {
      return Double.parseDouble(tf[i].getText().trim());
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  public void showSmoothingParameter(String paramName, double value) {
    int i=index(paramName);
    // NaN is shown as an empty field, and an empty field parses to NaN again in
    // getSmoothingParameter.
    if (i>=0) tf[i].setText(Double.isNaN(value)?"":String.valueOf(value));
  }
}
