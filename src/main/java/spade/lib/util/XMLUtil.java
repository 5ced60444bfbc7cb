package spade.lib.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import spade.vis.database.AttributeTypes;

/**
* Helpers for reading DOM documents.
*/
public class XMLUtil {
  public static Element getElementByTagName(NodeList nodes, String tag) {
    if (nodes==null || tag==null) return null;
    for (int i=0; i<nodes.getLength(); i++) {
      Node n=nodes.item(i);
      if (n instanceof Element && tag.equals(((Element)n).getTagName())) return (Element)n;
    }
    return null;
  }

  public static String getTextFromNode(Element elem) {
    if (elem==null) return null;
    String t=elem.getTextContent();
    return (t==null)?null:t.trim();
  }

  /** The attribute type character for a type name such as "real" or "integer". */
  public static char getTypeFromString(String str) {
    if (str==null || str.isEmpty()) return AttributeTypes.character;
    str=str.trim().toLowerCase();
    if (str.startsWith("real") || str.startsWith("double") || str.startsWith("float")) return AttributeTypes.real;
    if (str.startsWith("int") || str.startsWith("long")) return AttributeTypes.integer;
    if (str.startsWith("bool") || str.startsWith("logic")) return AttributeTypes.logical;
    if (str.startsWith("time") || str.startsWith("date")) return AttributeTypes.time;
    if (str.length()==1) return str.charAt(0);
    return AttributeTypes.character;
  }
}
