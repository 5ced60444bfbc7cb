package edu.lorvoza.cs.levy.CG;

public class GeoDistance extends DistanceMetric {
    public static final long R_EARTH = 6371000;//in meters
    @Override
    protected double distance(double[] x, double[] y) {
        // Coordinates are read as longitude first, then latitude, in degrees; only the first two
        // elements are used.
        return geoDist(x[0],x[1],y[0],y[1]);
    }
    
    /**
     * Returns the distance in meters between two points on the Earth surface,
     * given their longitudes and latitudes
     * @param lon1 longitude of the first point, in degrees
     * @param lat1 latitude of the first point, in degrees
     * @param lon2 longitude of the second point, in degrees
     * @param lat2 latitude of the second point, in degrees
     * @return distance in meters
     */
    public static double geoDist(double lon1, double lat1, double lon2, double lat2) {
        double rlon1=lon1*Math.PI/180.0, rlon2=lon2*Math.PI/180.0,
                rlat1=lat1*Math.PI/180.0, rlat2=lat2*Math.PI/180.0;
        double dlon=(rlon1-rlon2)/2,dlat=(rlat1-rlat2)/2,
                lat12=(rlat1+rlat2)/2;
        double sindlat=Math.sin(dlat), sindlon=Math.sin(dlon), cosdlon=Math.cos(dlon),
                coslat12=Math.cos(lat12);
        // Example: two points on the equator one degree of longitude apart give f = sin(0.5°), so
        // the result is 0.01745 rad times R_EARTH, about 111195 m.
        double f=sindlat*sindlat*cosdlon*cosdlon+sindlon*sindlon*coslat12*coslat12;
        f=Math.sqrt(f);
        f = 2*Math.asin(f);
        f=f*R_EARTH;
        return f;
    }

    public static void main(String s[]) {
      
    }

}
