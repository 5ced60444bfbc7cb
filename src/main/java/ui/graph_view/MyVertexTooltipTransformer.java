/*
 * Builds an HTML tooltip for a vertex and marks that vertex as highlighted in the panel. When the
 * data supplier provides a reference, the tooltip shows the value, the reference and their
 * difference. Otherwise it shows only count, frequency and weight. The viewer and supplier are set
 * through the setters before use.
 */
package ui.graph_view;

import com.google.common.base.Function;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import spade.lib.util.LinkObject;
import spade.lib.util.StringUtil;
import spade.lib.util.WeightedObject;

/**
* Creates tooltips for nodes, with their values and, if available,
* reference values and differences
*/
public class MyVertexTooltipTransformer implements com.google.common.base.Function<WeightedObject,String> {
  protected VisualizationViewer<WeightedObject, LinkObject> visViewer=null;
  protected GraphElementDataSupplier dataSuppl=null;
  public void setVisViewer(VisualizationViewer<WeightedObject, LinkObject> visViewer) {
    this.visViewer=visViewer;
  }
  public void setDataSupplier(GraphElementDataSupplier dataSuppl) {
    this.dataSuppl=dataSuppl;
  }
  
  public String apply(WeightedObject e) {
    // The supplier must be the GraphViewPanel for this cast to succeed. The vertex is highlighted
    // whenever its tooltip is requested.
    if (dataSuppl!=null)
      ((GraphViewPanel)dataSuppl).setHighlightedVertexID(e.id);
    // The first element of the pair is shown as the value and the second as the reference. Without
    // a supplier the vertex itself is used and there is no reference.
    WeightedObject[] pair=(dataSuppl!=null)?dataSuppl.getElementWithData(e,visViewer):null;
    WeightedObject ee=(pair!=null)?pair[0]:e;
    WeightedObject eRef=(pair!=null)?pair[1]:null;
    if (ee==null)
      return "Panic: null";
    // The heading uses the id of the vertex passed in, not that of the supplied element.
    String str="<html><p align=center><b>"+e.id+"</b></p><table bgcolor=#D5FFFF>";
    if (eRef==null)
      str+="<tr align=right bgcolor=#ffffff><td>Count</td><td>Frequency</td><td>Weight</td></tr>"+
        "<tr align=right><td>"+ee.count+"</td>"+
        "<td>"+StringUtil.doubleToStr(ee.frequency,3)+"</td>"+
        "<td>"+StringUtil.doubleToStr(ee.weight,3)+"</td></tr>";
    else {
      // Differences are value minus reference, shown in red when zero or positive and in blue
      // otherwise. For example, weight 0.2 against 0.5 prints -0.3 in blue.
      str+="<tr align=right bgcolor=#ffffff><td></td><td>Count</td><td>Frequency</td><td>Weight</td></tr>"+
           "<tr align=right><td>Value</td><td>"+ee.count+"</td>"+
           "<td>"+StringUtil.doubleToStr(ee.frequency,3)+"</td>"+
           "<td>"+StringUtil.doubleToStr(ee.weight,3)+"</td></tr>"+
           "<tr align=right><td>Reference</td><td>"+eRef.count+"</td>"+
           "<td>"+StringUtil.doubleToStr(eRef.frequency,3)+"</td>"+
           "<td>"+StringUtil.doubleToStr(eRef.weight,3)+"</td></tr>"+
           "<tr align=right bgcolor=#ffffff><td>Difference</td>"+
           "<td color=#"+((ee.count-eRef.count>=0)?"ff0000":"0000ff")+">"+
             (ee.count-eRef.count)+"</td>"+
           "<td color=#"+((ee.frequency-eRef.frequency>=0.0)?"ff0000":"0000ff")+">"+
             StringUtil.doubleToStr(ee.frequency-eRef.frequency,3)+"</td>"+
           "<td color=#"+((ee.weight-eRef.weight>=0.0)?"ff0000":"0000ff")+">"+
             StringUtil.doubleToStr(ee.weight-eRef.weight,3)+"</td></tr>";
    }
    str+="</table>";
    str+="<p align=right><i>left-click for menu</p>";
    str+="</html>";
    return str;
  }
}
