/*
 * Densifies a track of PositionT points with splines over the point index. With intType 1 it fits
 * splines to latitude, longitude and altitude, and also to the time and the band-color,
 * glyph-shape and glyph-color values, so inserted points get their own interpolated timestamps and
 * display values. Their id and cluster id come from the segment's start point, and their marked
 * status is 0. Any other intType runs a position-only path that samples ten points per segment,
 * empties the caller's list and copies every other attribute from the segment start.
 */
package eltator.spline;

import eltator.track.PositionT;

import gov.nasa.worldwind.geom.Angle;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.Instant;

public class Inter3D_Geo_all {
    public Inter3D_Geo_all() {
    }
    
    public ArrayList<PositionT> getInter3D(ArrayList<PositionT> tList, int sFactor, int iSeg, int intType)
    {
        ArrayList<PositionT> rList = new ArrayList<PositionT>();
        ArrayList<PositionT> originalPoints = new ArrayList<PositionT>();
        
        int length = tList.size();
        
        double[] longitude_t = new double[length];
        double[] latitude_t = new double[length];
        double[] altitude_t = new double[length];
        double[] date_t = new double[length];
        double[] tbsbBc_t = new double[length];
        double[] tbsbGs_t = new double[length];
        double[] tbsbGc_t = new double[length];
        
        // originalPoints now aliases tList, so in the intType 1 branch the caller's list is only
        // read, never changed.
        originalPoints = tList;
        
        Iterator<PositionT> it = tList.iterator();
        int i = 0;
        while (it.hasNext()) {
            PositionT coord = it.next();
            latitude_t[i] = coord.getLatitude().degrees;
            longitude_t[i] = coord.getLongitude().degrees;
            altitude_t[i] = coord.getAltitude();
            // Epoch milliseconds stay exact in a double while below 2^53, which is about 285,000
            // years.
            date_t[i] = coord.getTime().getMillis();
            tbsbBc_t[i] = coord.getBandColorValue();
            tbsbGs_t[i] = coord.getGlyphShapeValue();
            tbsbGc_t[i] = coord.getGlyphColorValue();
            
            i++;
        }
        
        if (intType == 1) {
            TrackSpline longitude_tSpline = new TrackSpline(longitude_t, sFactor);
            TrackSpline latitude_tSpline = new TrackSpline(latitude_t, sFactor);
            TrackSpline altitude_tSpline = new TrackSpline(altitude_t, sFactor);
            TrackSpline date_tSpline = new TrackSpline(date_t, sFactor);
            TrackSpline tbsbBc_tSpline = new TrackSpline(tbsbBc_t, sFactor);
            TrackSpline tbsbGs_tSpline = new TrackSpline(tbsbGs_t, sFactor);
            TrackSpline tbsbGc_tSpline = new TrackSpline(tbsbGc_t, sFactor);

            PositionT tmpCoord = null;
            double lon, lat, alt, Bc, Gs, Gc, timePoint, dist;
            long tim;
            int sec = 0;
            PositionT curC = null;
            
            for (sec = 0; sec < length-1; sec++) {

                rList.add(originalPoints.get(sec));
                // The loop runs only when length is at least 2, so this check always passes and
                // curC is the segment's start point.
                if (!tList.isEmpty()) {
                    curC = tList.get(sec);
                }
                dist = PositionT.greatCircleDistance(originalPoints.get(sec), originalPoints.get(sec + 1)).radians;

                // Short segments of tracks with fewer than 300 points are not interpolated:
                int tmp_iSeg;
                // 0.0007 rad is roughly 4.5 km on a sphere of radius about 6371 km; tracks with
                // 300 or more points are interpolated on every segment.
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
                    // The spline value is cast to long, which truncates toward zero to whole
                    // milliseconds.
                    tim = (long) date_tSpline.f(timePoint);
                    Bc = tbsbBc_tSpline.f(timePoint);
                    Gs = tbsbGs_tSpline.f(timePoint);
                    Gc = tbsbGc_tSpline.f(timePoint);
                    if (curC.getClusterId() == null) {
                        cid = "0";
                    } else {
                        cid = curC.getClusterId();
                    }
                   
                    // Constructor arguments run latitude, longitude, altitude, time, id, band
                    // color, glyph shape, glyph color, marked and cluster id, and marked is fixed
                    // at 0 for inserted points.
                    tmpCoord = new PositionT(Angle.fromDegrees(lat), Angle.fromDegrees(lon), alt, new Instant(tim), curC.getId(), Bc, Gs, Gc, 0, cid);
                    rList.add(tmpCoord);
                }
            }
            // Adds the final original point, which the per-segment loop never reaches.
            rList.add(originalPoints.get(sec));
        } else {
            Spline longitude_tSpline = new Spline(longitude_t);
            Spline latitude_tSpline = new Spline(latitude_t);
            Spline altitude_tSpline = new Spline(altitude_t);
            // The copy is made before tList is cleared; only position is splined here, and time
            // and display values are copied from it.
            originalPoints = new ArrayList<PositionT>(tList);
            tList.clear();
            PositionT tmpCoord = null;
            double lon, lat, alt;
            double count = 0;
            PositionT curC = null;
            String cid = "";
            
            for (int sec = 0; sec < length-1; sec++) {
                // Copy properties from parent segment's starting point:
                curC = originalPoints.get(sec);
                count = 0;
                // Ten samples at fractions 0 to 0.9 of segment sec give 10*(length-1) points in
                // total, with coordinates rounded to 6 decimals and altitude to 1.
                for (int d = 0; d < 10; d++) {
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
                    // Building count by repeated addition of 0.1 leaves small binary rounding,
                    // such as 0.30000000000000004 for the fourth sample.
                    count = count + (double) 1 / 10;
                }
            }
        }
        return rList;
    }
    
}
