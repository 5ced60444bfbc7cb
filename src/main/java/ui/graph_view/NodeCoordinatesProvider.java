/*
 * Maps each node's stored coordinates to a screen point. First determineCoordinateRanges scans the
 * nodes for bounds. Then, once a layout size is set, each point is scaled into a square inset by
 * the margin, with the y axis flipped.
 */
package ui.graph_view;

import com.google.common.base.Function;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Vector;

import spade.lib.util.WeightedObject;

public class NodeCoordinatesProvider implements com.google.common.base.Function<WeightedObject, java.awt.geom.Point2D> {
  protected Dimension layoutSize=null;
  protected int margin=50;
  protected double xMin=Double.NaN, yMin=Double.NaN, xMax=Double.NaN, yMax=Double.NaN;
  public void setLayoutSize(Dimension size) {
    layoutSize=size;
  }
  /**
   * Bounds are merged with any already found and are never cleared, so repeated calls only widen
   * the ranges. Nodes without coordinates are ignored.
   */
  public void determineCoordinateRanges(Vector<WeightedObject> nodes) {
    if (nodes==null)
      return;
    for (int i=0;i<nodes.size();i++)
    if (nodes.elementAt(i).coords!=null) {
      double x=nodes.elementAt(i).coords[0];
      double y=nodes.elementAt(i).coords[1];
      if (Double.isNaN(xMin) || xMin>x)
        xMin=x;
      if (Double.isNaN(xMax) || xMax<x)
        xMax=x;
      if (Double.isNaN(yMin) || yMin>y)
        yMin=y;
      if (Double.isNaN(yMax) || yMax<y)
        yMax=y;
    }
  }
  
  public Point2D apply(WeightedObject node) {
    if (node==null || node.coords==null)
      return new Point2D.Double(0,0);
    if (Double.isNaN(xMin) || layoutSize==null)
      return new Point2D.Double(node.coords[0], -node.coords[1]);
    // For example, a 600x400 layout gives w=300. With x from 0 to 10, x=5 maps to 0.5*300+50=200.
    // A zero range uses 1 to avoid dividing by zero.
    int w=Math.min(layoutSize.width,layoutSize.height)-2*margin;
    double dx=(xMax>xMin)?xMax-xMin:1, dy=(yMax>yMin)?yMax-yMin:1;
    return new Point2D.Double((node.coords[0]-xMin)/dx*w+margin,
                              (yMax-node.coords[1])/dy*w+margin);
  }
}
