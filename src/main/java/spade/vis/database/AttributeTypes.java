/*
 * Defines the one-character codes for attribute types and predicates over them; only integer and
 * real count as numeric, only character and logical as nominal, so dynamic and moving fall in
 * neither group.
 */
package spade.vis.database;

/**
* The types of attributes (table columns).
*/
public class AttributeTypes {
  public static final char character='C', integer='I', real='R', logical='L', time='T',
      /** a time-dependent (dynamic) attribute */
      dynamic='D',
      /** references to moving objects */
      moving='M';

  public static boolean isNumericType(char type) { return type==integer || type==real; }

  public static boolean isIntegerType(char type) { return type==integer; }

  public static boolean isNominalType(char type) { return type==character || type==logical; }

  public static boolean isTemporal(char type) { return type==time; }
}
