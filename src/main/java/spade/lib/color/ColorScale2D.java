/*
 * Maps positions in a bounding rectangle to colours: coordinates are scaled to -1..1 around the
 * centre, the hue comes from the angle and the saturation from the distance.
 * getColorsForSpatialPositions finds the bounds of the points and colours each point.
 */
package spade.lib.color;

import java.awt.Color;

/**
* A two-dimensional colour scale: colours for positions in a rectangle
* (hue from the angle around the centre, saturation from the distance).
*/
public class ColorScale2D {
  public static Color getColor(float x, float y, float minX, float maxX, float minY, float maxY) {
    // A zero range puts that axis at the centre, 0.
    float dx=(maxX>minX)?(x-minX)/(maxX-minX)*2-1:0, dy=(maxY>minY)?(y-minY)/(maxY-minY)*2-1:0;
    // atan2 gives -π..π; dividing by 2π, adding 1 and taking mod 1 maps it to 0..1.
    float hue=(float)((Math.atan2(dy,dx)/(2*Math.PI)+1)%1);
    // The distance is divided by √2 (the corner distance) and raised by 1.2, capped at 1: points
    // beyond about 83% of the corner distance get full saturation.
    float sat=(float)Math.min(1,Math.sqrt(dx*dx+dy*dy)/Math.sqrt(2)*1.2);
    return Color.getHSBColor(hue,sat,0.9f);
  }

  /** Colours for points given as xy[i]={x,y}; if scaleEqually, both axes use the same range. */
  public static Color[] getColorsForSpatialPositions(float xy[][], boolean scaleEqually) {
    if (xy==null) return null;
    float minX=Float.MAX_VALUE, maxX=-Float.MAX_VALUE, minY=Float.MAX_VALUE, maxY=-Float.MAX_VALUE;
    for (float p[]:xy) {
      minX=Math.min(minX,p[0]); maxX=Math.max(maxX,p[0]);
      minY=Math.min(minY,p[1]); maxY=Math.max(maxY,p[1]);
    }
    if (scaleEqually) {
      // Makes the extent square: ranges of 10 and 4 both become 10 around their centres, so
      // distances along both axes count alike.
      float d=Math.max(maxX-minX,maxY-minY), cx=(minX+maxX)/2, cy=(minY+maxY)/2;
      minX=cx-d/2; maxX=cx+d/2; minY=cy-d/2; maxY=cy+d/2;
    }
    Color res[]=new Color[xy.length];
    for (int i=0; i<xy.length; i++) res[i]=getColor(xy[i][0],xy[i][1],minX,maxX,minY,maxY);
    return res;
  }
}
