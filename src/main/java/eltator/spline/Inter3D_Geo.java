/*
 * Densifies a geographic track by fitting splines to latitude, longitude and altitude over the
 * point index. intType 1 samples TrackSpline inside each segment, keeps the original points and
 * returns a new list; any other value samples Spline directly at ten fractions per segment and
 * empties the caller's list. Inserted points copy time, id, display values, marked status and
 * cluster id from the start point of their segment, so within a segment only the position varies.
 */
package eltator.spline;

import eltator.track.PositionT;

import gov.nasa.worldwind.geom.Angle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Inter3D_Geo {
    public Inter3D_Geo() {
    }
    
    public List<PositionT> getInter3D(List<PositionT> tList, int sFactor, int iSeg, int intType)
    {
        List<PositionT> rList = new ArrayList<PositionT>();
        List<PositionT> originalPoints = new ArrayList<PositionT>();
        int length = tList.size();
        
        double[] longitude_t = new double[length];
        double[] latitude_t = new double[length];
        double[] altitude_t = new double[length];
        
        // originalPoints now aliases tList, so both names refer to the caller's list and the empty
        // list created above is dropped.
        originalPoints = tList;
        
        Iterator<PositionT> it = tList.iterator();
        int i = 0;
        while (it.hasNext()) {
            PositionT coord = it.next();
            latitude_t[i] = coord.getLatitude().degrees;
            longitude_t[i] = coord.getLongitude().degrees;
            altitude_t[i] = coord.getAltitude();
            i++;
        }
        
        if (intType == 1) {
            TrackSpline longitude_tSpline = new TrackSpline(longitude_t, sFactor);
            TrackSpline latitude_tSpline = new TrackSpline(latitude_t, sFactor);
            TrackSpline altitude_tSpline = new TrackSpline(altitude_t, sFactor);

            PositionT tmpCoord = null;
            double lon, lat, alt, timePoint, dist;
            int sec = 0;
            PositionT curC = null;

            for (sec = 0; sec < length-1; sec++) {
                rList.add(originalPoints.get(sec));
                if (!tList.isEmpty()) {
                    // Inside the loop length is at least 2, so this check always passes and curC
                    // is the start point of the segment.
                    curC = tList.get(sec);
                }
                dist = PositionT.greatCircleDistance(originalPoints.get(sec), originalPoints.get(sec + 1)).radians;

                // Short segments of tracks with fewer than 300 points are not interpolated:
                int tmp_iSeg;
                // On a sphere of radius about 6371 km, 0.0007 rad is roughly 4.5 km; tracks with
                // 300 or more points have every segment interpolated whatever its length.
                if (dist < 0.0007 && length < 300) {
                    continue;
                } else {
                    tmp_iSeg = iSeg;
                }

                String cid = "";
                for (int d = 1; d < tmp_iSeg; d++) {
                    timePoint = sec + (float) d / tmp_iSeg;
                    lon = longitude_tSpline.f(timePoint);
                    lat = latitude_tSpline.f(timePoint);  
                    alt = altitude_tSpline.f(timePoint);
                    if (curC.getClusterId() == null) {
                        cid = "0";
                    } else {
                        cid = curC.getClusterId();
                    }
                    tmpCoord = new PositionT(Angle.fromDegrees(lat), Angle.fromDegrees(lon), alt,
                            curC.getTime(), curC.getId(), curC.getBandColorValue(),
                            curC.getGlyphShapeValue(), curC.getGlyphColorValue(),
                            curC.getMarkedStatus(), cid);
                    rList.add(tmpCoord);
                }
            }
            // Appends the last original point; the skip above drops only inserted points, never
            // original ones.
            rList.add(originalPoints.get(sec));
        } else {
            Spline longitude_tSpline = new Spline(longitude_t);
            Spline latitude_tSpline = new Spline(latitude_t);
            Spline altitude_tSpline = new Spline(altitude_t);
            // A copy is taken before tList is cleared because segment attributes are read from it
            // below.
            originalPoints = new ArrayList<PositionT>(tList);
            tList.clear();
            PositionT tmpCoord = null;
            double count, lon, lat, alt;
            PositionT curC = null;
            String cid = "";

            for (int sec = 0; sec < length-1; sec++) {
                // Copy properties from parent segment's starting point:
                curC = originalPoints.get(sec);
                count = 0;
                // Samples fractions 0, 0.1 up to 0.9 of segment sec, which gives 10 points per
                // segment and 10*(length-1) in total; nothing past 0.9 of the final segment is
                // produced.
                for (int d = 0; d < 10; d++) {
                    // Coordinates are rounded to 6 decimals and altitude to 1; for example,
                    // 12.3456789 becomes 12.345679 and 152.37 becomes 152.4.
                    lon = Math.round(longitude_tSpline.fn(sec, count) * 1000000.0) / 1000000.0;
                    lat = Math.round(latitude_tSpline.fn(sec, count) * 1000000.0) / 1000000.0;  
                    alt = Math.round(altitude_tSpline.fn(sec, count) * 10.0) / 10.0;
                    if (curC.getClusterId() == null) {
                        cid = "0";
                    } else {
                        cid = curC.getClusterId();
                    }
                    tmpCoord = new PositionT(Angle.fromDegrees(lat), Angle.fromDegrees(lon), alt,
                            curC.getTime(), curC.getId(), curC.getBandColorValue(),
                            curC.getGlyphShapeValue(), curC.getGlyphColorValue(),
                            curC.getMarkedStatus(), cid);
                    rList.add(tmpCoord);
                    // Repeated addition of 0.1 leaves binary rounding in later fractions; the
                    // fourth value is 0.30000000000000004.
                    count = count + (double) 1/10;
                }
            }
        }
        return rList;
    }
    
}
