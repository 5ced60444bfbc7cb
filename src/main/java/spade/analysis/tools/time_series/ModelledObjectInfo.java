/*
 * Writes one modelled object's identifier, names and data statistics as a single XML element and
 * reads them back from a DOM element. Unknown statistics are NaN and are left out on writing, and
 * missing or unparsable attributes become NaN on reading, so a round trip keeps unknown values
 * unknown.
 */
package spade.analysis.tools.time_series;

import org.w3c.dom.Element;

/**
* A modelled object: its identifier, name and class, and the statistics of its data
* (minimum, quartiles, median, maximum) used to fit the model of the class to the object.
* In XML: <Object id="" name="" class="" min="" q1="" median="" q3="" max=""/>.
*/
public class ModelledObjectInfo {
  public String id=null, name=null, className=null;
  public double dataMin=Double.NaN, dataQ1=Double.NaN, dataMedian=Double.NaN, dataQ3=Double.NaN,
      dataMax=Double.NaN;

  /**
   * Replaces & first so that the entities added by the later replacements are not escaped again;
   * a<b"c becomes a&lt;b&quot;c.
   */
  static String escapeAttr(String s) {
    if (s==null) return null;
    return s.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
  }

  public String toXML() {
    // id is written even when null, which gives the text null; name and class are written only
    // when set.
    StringBuilder sb=new StringBuilder("<Object id=\""+escapeAttr(id)+"\"");
    if (name!=null) sb.append(" name=\"").append(escapeAttr(name)).append("\"");
    if (className!=null) sb.append(" class=\"").append(escapeAttr(className)).append("\"");
    String keys[]={"min","q1","median","q3","max"};
    double values[]={dataMin,dataQ1,dataMedian,dataQ3,dataMax};
    for (int i=0; i<keys.length; i++)
      if (!Double.isNaN(values[i])) sb.append(" ").append(keys[i]).append("=\"").append(values[i]).append("\"");
    return sb.append("/>").toString();
  }

  public boolean restoreFromXML(Element elem) {
    // Without an id the element is rejected and the object is left unchanged.
    if (elem==null || !elem.hasAttribute("id")) return false;
    id=elem.getAttribute("id");
    // name and class keep their previous values when absent, whereas all five statistics are
    // overwritten, with NaN if missing.
    if (elem.hasAttribute("name")) name=elem.getAttribute("name");
    if (elem.hasAttribute("class")) className=elem.getAttribute("class");
    dataMin=number(elem,"min");
    dataQ1=number(elem,"q1");
    dataMedian=number(elem,"median");
    dataQ3=number(elem,"q3");
    dataMax=number(elem,"max");
    return true;
  }

  static double number(Element elem, String attr) {
    if (!elem.hasAttribute(attr)) return Double.NaN;
    try {
      return Double.parseDouble(elem.getAttribute(attr));
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }
}
