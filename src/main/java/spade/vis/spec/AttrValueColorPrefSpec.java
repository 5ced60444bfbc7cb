/*
 * Plain holder of an attribute name and its vector of value-colour pairs; it has no behaviour of
 * its own.
 */
package spade.vis.spec;

import java.util.Vector;

/**
* Preferred colours (and order) of the values of a qualitative attribute:
* colorPrefs holds pairs {String value, Color color}.
*/
public class AttrValueColorPrefSpec {
  public String attrName=null;
  public Vector colorPrefs=null;
}
