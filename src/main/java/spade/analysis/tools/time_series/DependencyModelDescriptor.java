/*
 * Stores one class's model as paired arrays sorted by the independent value, with the derived
 * range and five-number summary of the modelled values. setValues is the single place that fills
 * all of these, both when building and when restoring from XML. getModel wraps the arrays in an
 * OpenForecast ForecastingModel that interpolates, and toXML with restoreFromXML carries the
 * points and class attributes through XML.
 */
package spade.analysis.tools.time_series;

import java.util.Arrays;

import net.sourceforge.openforecast.DataPoint;
import net.sourceforge.openforecast.DataSet;
import net.sourceforge.openforecast.ForecastingModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* The model of the dependency of an attribute (depVarName) on a numeric variable (indepVarName)
* for one class of objects: the modelled values depValues at the independent values indepValues,
* linearly interpolated between them (and extrapolated from the nearest two beyond them); with the
* statistics of the modelled values and the colour of the class. In XML:
* <Model class="" red="" green="" blue="" min="" q1="" median="" q3="" max=""><Value x="" y=""/>...</Model>
*/
public class DependencyModelDescriptor {
  public String className=null, indepVarName=null, depVarName=null;
  public int classColorRed=-1, classColorGreen=-1, classColorBlue=-1;
  public double indepValues[]=null, depValues[]=null;
  public double minIndepValue=Double.NaN, maxIndepValue=Double.NaN;
  public double modMin=Double.NaN, modQ1=Double.NaN, modMedian=Double.NaN, modQ3=Double.NaN, modMax=Double.NaN;

  /** sets the values (sorted by the independent values), their range and statistics */
  public void setValues(double indep[], double dep[]) {
    // Sorts an index array rather than the values so each dependent value moves with its
    // independent value. Both arrays must have the same length and at least one value.
    Integer idx[]=new Integer[indep.length];
    for (int i=0; i<idx.length; i++) idx[i]=i;
    Arrays.sort(idx,(a,b)->Double.compare(indep[a],indep[b]));
    indepValues=new double[idx.length];
    depValues=new double[idx.length];
    for (int i=0; i<idx.length; i++) {
      indepValues[i]=indep[idx[i]];
      depValues[i]=dep[idx[i]];
    }
    minIndepValue=indepValues[0];
    maxIndepValue=indepValues[indepValues.length-1];
    // Statistics come from a sorted copy so the pairing in depValues is kept.
    double s[]=depValues.clone();
    Arrays.sort(s);
    modMin=s[0];
    modQ1=quantile(s,0.25);
    modMedian=quantile(s,0.5);
    modQ3=quantile(s,0.75);
    modMax=s[s.length-1];
  }

  static double quantile(double sorted[], double q) {
    // Interpolates linearly between order statistics. For 5 sorted values, q=0.25 gives pos 1.0,
    // the second value. For [1,2,3,4], q=0.5 gives pos 1.5, i=1, and a result of 2+0.5*(3-2)=2.5.
    double pos=q*(sorted.length-1);
    int i=(int)Math.floor(pos);
    // At pos equal to the last index there is no next value, so that value itself is returned.
    return (i+1<sorted.length)?sorted[i]+(pos-i)*(sorted[i+1]-sorted[i]):sorted[i];
  }

  /** the interpolating model; null if there are no values */
  public ForecastingModel getModel() {
    if (indepValues==null || depValues==null || indepValues.length<1) return null;
    return new ForecastingModel() {
      // Nothing to fit: the model is fully defined by the stored points, so the data set is
      // ignored.
      public void init(DataSet data) {}

      public double forecast(DataPoint point) {
        // The value is read under indepVarName, so that field must match the variable name used in
        // the data points.
        double x=point.getIndependentValue(indepVarName);
        if (Double.isNaN(x)) return Double.NaN;
        int n=indepValues.length;
        if (n==1) return depValues[0];
        // Picks the segment: i stops at the first value not below x, capped at n-1. So x below the
        // range uses the first two points, x above it uses the last two, and both extrapolate
        // along that line. For example, points (0,10) and (10,20) with x=15 give 10+15*10/10=25.
        int i=1;
        while (i<n-1 && indepValues[i]<x) i++;
        double x0=indepValues[i-1], x1=indepValues[i];
        // Equal neighbouring x values would divide by zero, so the later y is taken instead.
        return (x1==x0)?depValues[i]:depValues[i-1]+(x-x0)*(depValues[i]-depValues[i-1])/(x1-x0);
      }
    };
  }

  public String toXML() {
    // There is nothing to write before values are set.
    if (indepValues==null) return null;
    StringBuilder sb=new StringBuilder("  <Model");
    if (className!=null) sb.append(" class=\"").append(ModelledObjectInfo.escapeAttr(className)).append("\"");
    // The colour is written if any component is set; unset components appear as -1.
    if (classColorRed>=0 || classColorGreen>=0 || classColorBlue>=0)
      sb.append(" red=\"").append(classColorRed).append("\" green=\"").append(classColorGreen)
        .append("\" blue=\"").append(classColorBlue).append("\"");
    sb.append(">\r\n");
    for (int i=0; i<indepValues.length; i++)
      sb.append("    <Value x=\"").append(indepValues[i]).append("\" y=\"").append(depValues[i]).append("\"/>\r\n");
    return sb.append("  </Model>").toString();
  }

  /**
   * Reads the class, the colour and every child Value element, dropping pairs whose x or y comes
   * out NaN. Returns false when no pair remains, though the class name and colour may already have
   * been set.
   */
  public boolean restoreFromXML(Element elem) {
    if (elem==null) return false;
    if (elem.hasAttribute("class")) className=elem.getAttribute("class");
    if (elem.hasAttribute("red")) {
      // Green and blue are read only when red is present.
      classColorRed=(int)ModelledObjectInfo.number(elem,"red");
      classColorGreen=(int)ModelledObjectInfo.number(elem,"green");
      classColorBlue=(int)ModelledObjectInfo.number(elem,"blue");
    }
    NodeList nodes=elem.getChildNodes();
    // The arrays are sized for all child nodes; n counts the valid pairs and the copies trim them
    // to that length.
    double x[]=new double[nodes.getLength()], y[]=new double[nodes.getLength()];
    int n=0;
    for (int i=0; i<nodes.getLength(); i++)
      if (nodes.item(i).getNodeType()==Node.ELEMENT_NODE && ((Element)nodes.item(i)).getTagName().equalsIgnoreCase("Value")) {
        Element v=(Element)nodes.item(i);
        x[n]=ModelledObjectInfo.number(v,"x");
        y[n]=ModelledObjectInfo.number(v,"y");
        if (!Double.isNaN(x[n]) && !Double.isNaN(y[n])) n++;
      }
    if (n<1) return false;
    setValues(Arrays.copyOf(x,n),Arrays.copyOf(y,n));
    return true;
  }
}
