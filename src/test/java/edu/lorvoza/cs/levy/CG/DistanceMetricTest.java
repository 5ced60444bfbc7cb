/*
 * Checks the two distance metrics on keys of the form longitude, latitude and optionally time:
 * great-circle distance in metres, and time distance in seconds.
 */
package edu.lorvoza.cs.levy.CG;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DistanceMetricTest {

    @Test
    void geoDistanceIsGreatCircleMetresWithLongitudeFirst() {
        DistanceMetric geo = new GeoDistance();
        // One degree of longitude along the equator is about 6 371 km × π / 180, which is 111 195
        // m.
        assertEquals(111195, geo.distance(new double[]{0, 0}, new double[]{1, 0}), 1);
        // one degree of latitude is as long as one of longitude on the equator, longitude one at 60 degrees is half
        assertEquals(111195, geo.distance(new double[]{10, 0}, new double[]{10, 1}), 1);
        // At latitude 60 the length of a degree of longitude is multiplied by cos 60° = 0.5, which
        // gives about 55 597 m.
        assertEquals(55597, GeoDistance.geoDist(0, 60, 1, 60), 50);
    }

    @Test
    void tempDistanceIsSecondsAndNaNWithoutTime() {
        DistanceMetric temp = new TempDistance();
        // The third components differ by 5000, which comes out as 5.0 seconds; the locations are
        // ignored.
        assertEquals(5.0, temp.distance(new double[]{0, 0, 1000}, new double[]{9, 9, 6000}));
        // When either key has no third component, the result is NaN.
        assertTrue(Double.isNaN(temp.distance(new double[]{0, 0}, new double[]{0, 0, 1})));
    }
}
