/*
 * Holder with public fields that other code fills and reads. Only delimiter has a non-null
 * default, a comma, and objType starts as the zero char.
 */
package spade.vis.spec;

import java.util.Vector;

/**
* Describes where a table or layer comes from: name, source file, format,
* delimiter, id and name columns, and further descriptors (e.g. instances of
* TagReader such as StateMachinesDescriptor).
*/
public class DataSourceSpec {
  public String id=null, name=null, source=null, format=null, delimiter=",";
  public String idFieldName=null, nameFieldName=null, xCoordFieldName=null, yCoordFieldName=null;
  public String timeFieldName=null, timeScheme=null, layerRef=null;
  public char objType=0;
  public boolean isMovingObjects=false;
  /**
   * Vector of descriptor objects read by other code; it stays null until something assigns it.
   */
  public Vector descriptors=null;
}
