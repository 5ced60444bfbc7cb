/*
 * Two public fields set by the caller; both start as null.
 */
package core;

/**
* A result of an analysis action (e.g. a table, a layer or an attribute).
*/
public class ResultDescr {
  public Object product=null;
  public String comment=null;
}
