/*
 * A plain record filled in by the caller; toString lists the name and the parameters, but not the
 * times or the results.
 */
package core;

import java.util.Vector;

/**
* Describes an analysis action performed by the user: its name, parameters,
* times and results; kept in the system's log.
*/
public class ActionDescr {
  public String aName=null;
  public long startTime=0, endTime=0;
  public Vector<String[]> params=new Vector<>();
  public Vector<ResultDescr> results=new Vector<>();

  public void addParamValue(String name, String value) { params.addElement(new String[]{name,value}); }

  public void addResultDescr(ResultDescr rd) { if (rd!=null) results.addElement(rd); }

  public String toString() {
    // Example: the name "buffer" with parameter r=5 gives "buffer; r=5"; without a name the text
    // begins with "action".
    StringBuilder sb=new StringBuilder((aName==null)?"action":aName);
    for (String p[]:params) sb.append("; ").append(p[0]).append("=").append(p[1]);
    return sb.toString();
  }
}
