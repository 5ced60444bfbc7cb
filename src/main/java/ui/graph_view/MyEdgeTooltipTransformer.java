/*
 * Builds an HTML tooltip for a graph edge and, as a side effect, marks that edge as highlighted in
 * the panel. The numbers come from the data supplier when one is set: the edge's current values
 * and optional reference values. When the edge is not a loop, the edge running the opposite way is
 * also shown with a net-flow row. The viewer and supplier are set through their setters before
 * tooltips are requested; without a supplier only the edge's own values are shown.
 */
package ui.graph_view;

import com.google.common.base.Function;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import spade.lib.util.LinkObject;
import spade.lib.util.StringUtil;
import spade.lib.util.WeightedObject;

/**
* Creates tooltips for edges, with the values of the edge and of the
* opposite edge
*/
public class MyEdgeTooltipTransformer implements com.google.common.base.Function<LinkObject,String> {
  protected VisualizationViewer<WeightedObject, LinkObject> visViewer=null;
  protected GraphElementDataSupplier dataSuppl=null;
  public void setVisViewer(VisualizationViewer<WeightedObject, LinkObject> visViewer) {
    this.visViewer=visViewer;
  }
  public void setDataSupplier(GraphElementDataSupplier dataSuppl) {
    this.dataSuppl=dataSuppl;
  }
  
  /**
   * The supplier is cast to GraphViewPanel, so any supplier set here must be that panel, or a
   * ClassCastException is thrown. Highlighting happens on every tooltip request, before any data
   * is read.
   */
  public String apply(LinkObject e) {
    if (dataSuppl!=null)
      ((GraphViewPanel)dataSuppl).setHighlightedEdgeID(e.id);
    // The supplier returns a pair whose first element holds the values to show and whose second
    // element is the reference. Without a supplier the edge itself is shown and there is no
    // reference.
    WeightedObject[] pair=(dataSuppl!=null)?dataSuppl.getElementWithData(e,visViewer):null;
    WeightedObject ee=(pair!=null)?pair[0]:e;
    WeightedObject eRef=(pair!=null)?pair[1]:null;
    if (ee==null)
      return "Panic: null";
    String str="<html><table bgcolor=#D5FFFF>";
    str+="<tr align=right bgcolor=#dddddd><td><b>"+ee.id+"</b></td><td>Count</td>"+
        "<td>Frequency</td><td>Weight</td></tr>"+
        "<tr align=right><td>Value</td><td>"+ee.count+"</td>"+
        "<td>"+StringUtil.doubleToStr(ee.frequency,3)+"</td>"+
        "<td>"+StringUtil.doubleToStr(ee.weight,3)+"</td></tr>";
    // Each difference is the current value minus the reference value, coloured red when zero or
    // positive and blue when negative. For example, count 12 against reference 15 prints -3 in
    // blue.
    if (eRef!=null) {
      str+="</td></tr><tr align=right><td>Reference</td><td>"+eRef.count+"</td>"+
           "<td>"+StringUtil.doubleToStr(eRef.frequency,3)+"</td></tr>"+
           "<tr align=right bgcolor=#ffffff><td>Difference</td>"+
           "<td color=#"+((ee.count-eRef.count>=0)?"ff0000":"0000ff")+">"+
             (ee.count-eRef.count)+"</td>"+
           "<td color=#"+((ee.frequency-eRef.frequency>=0.0)?"ff0000":"0000ff")+">"+
             StringUtil.doubleToStr(ee.frequency-eRef.frequency,3)+"</td>"+
           "<td color=#"+((ee.weight-eRef.weight>=0.0)?"ff0000":"0000ff")+">"+
             StringUtil.doubleToStr(ee.weight-eRef.weight,3)+"</td></tr>";
    }
    // Loops are skipped because a loop's start and end are the same node, so there is no separate
    // opposite edge.
    if (dataSuppl!=null && !e.startId.equals(e.endId)) {
      pair=dataSuppl.getOppositeElementData(e,visViewer);
      // ee1 keeps this edge's values, and ee and eRef are reused for the opposite edge's data.
      WeightedObject ee1=ee; ee=(pair!=null)?pair[0]:null; eRef=(pair!=null)?pair[1]:null;
      if (ee!=null) {
        // Net flow is this edge minus the opposite edge. For example, counts 10 and 4 give 6 in
        // red, and 4 against 10 gives -6 in blue.
        str+="<tr align=right bgcolor=#d5ffd5><td>Net flow</td>"+
             "<td color=#"+((ee1.count-ee.count>=0)?"ff0000":"0000ff")+">"+
               (ee1.count-ee.count)+"</td>"+
             "<td color=#"+((ee1.frequency-ee.frequency>=0.0)?"ff0000":"0000ff")+">"+
               StringUtil.doubleToStr(ee1.frequency-ee.frequency,3)+"</td>"+
             "<td color=#"+((ee1.weight-ee.weight>=0.0)?"ff0000":"0000ff")+">"+
               StringUtil.doubleToStr(ee1.weight-ee.weight,3)+"</td></tr>";
        str+="<tr align=right bgcolor=#dddddd><td><b>"+ee.id+"</b></td><td></td>"+
             "<td></td></tr>"+
             "<tr align=right><td>Value</td><td>"+ee.count+"</td>"+
             "<td>"+StringUtil.doubleToStr(ee.frequency,3)+"</td>"+
             "<td>"+StringUtil.doubleToStr(ee.weight,3);
        // The opposite edge's reference rows follow the same value, reference and difference
        // layout as this edge's.
        if (eRef!=null) {
          str+="</td></tr><tr align=right><td>Reference</td><td>"+eRef.count+"</td>"+
               "<td>"+StringUtil.doubleToStr(eRef.frequency,3)+"</td></tr>"+
               "<tr align=right bgcolor=#ffffff><td>Difference</td>"+
               "<td color=#"+((ee.count-eRef.count>=0)?"ff0000":"0000ff")+">"+
                 (ee.count-eRef.count)+"</td>"+
               "<td color=#"+((ee.frequency-eRef.frequency>=0.0)?"ff0000":"0000ff")+">"+
                 StringUtil.doubleToStr(ee.frequency-eRef.frequency,3)+"</td>"+
               "<td color=#"+((ee.weight-eRef.weight>=0.0)?"ff0000":"0000ff")+">"+
                 StringUtil.doubleToStr(ee.weight-eRef.weight,3)+"</td></tr>";
        }
      }
    }
    str+="</table>";
    str+="<p align=right><i>left-click for menu</p>";
    str+="</html>";
    return str;
  }
}
