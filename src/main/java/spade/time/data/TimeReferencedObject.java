/*
 * Pairs any object with a time reference in two public fields.
 */
package spade.time.data;

import spade.time.TimeReference;

/**
* An object (e.g. a value) with a time reference.
*/
public class TimeReferencedObject {
  public Object object=null;
  public TimeReference timeRef=null;
}
