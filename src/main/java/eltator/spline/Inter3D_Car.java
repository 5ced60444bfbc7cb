/*
 * Densifies a list of 3D Cartesian points by fitting one spline per axis over the point index and
 * inserting evenly spaced spline samples inside each segment. The caller's list is cleared,
 * refilled and returned, so the input object itself ends up holding the result.
 */
package eltator.spline;

import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.Iterator;

public class Inter3D_Car {
    public Inter3D_Car() {
    }
    
    public ArrayList<Vec4> getInter3D(ArrayList<Vec4> cList, int sFactor, int iSeg)
    {
        ArrayList<Vec4> originalPoints = new ArrayList<Vec4>();
        originalPoints.addAll(cList);
        int length = cList.size();
        double[] x_vals = new double[length];
        double[] y_vals = new double[length];
        double[] z_vals = new double[length];
        Iterator<Vec4> it = cList.iterator();
        int i = 0;
        while (it.hasNext()) {
            Vec4 coord = it.next();
            x_vals[i] = coord.x;
            y_vals[i] = coord.y;
            z_vals[i] = coord.z;
            i++;
        }
        
        TrackSpline xSpline = new TrackSpline(x_vals, sFactor);
        TrackSpline ySpline = new TrackSpline(y_vals, sFactor);
        TrackSpline zSpline = new TrackSpline(z_vals, sFactor);
        // Clearing is possible only because originalPoints kept a copy; from here on cList is the
        // output.
        cList.clear();
        
        Vec4 tmpCoord = null;
        double x, y, z, t, timePoint, dist;
        int sec = 0;

        for (sec = 0; sec < length-1; sec++) {
            cList.add(originalPoints.get(sec));
            
            // Segments shorter than one unit are not interpolated:
            dist = originalPoints.get(sec).distanceTo3(originalPoints.get(sec + 1));
            if (dist < 1) {
                continue;
            }
            for (int d = 1; d < iSeg; d++) {
                // For iSeg 10 and sec 2 the samples fall at 2.1 to 2.9, and TrackSpline divides
                // these by sFactor before choosing a segment.
                timePoint = sec + (float) d / iSeg;
                x = xSpline.f(timePoint);
                y = ySpline.f(timePoint);
                z = zSpline.f(timePoint);
                // The w component holds the z spline's first derivative at the sample.
                t = zSpline.fdiff1(timePoint);
                tmpCoord = new Vec4(x, y, z, t);
                cList.add(tmpCoord);
            }   
        }
        // After the loop sec equals length-1 for any non-empty list, so this appends the final
        // original point; the method needs at least one point.
        cList.add(originalPoints.get(sec));
        
        //Free up memory
        originalPoints.clear();
        originalPoints = null;
        
        return cList;
    }
    
}
