/*
 * An immutable value that adds a time, a track id, three display values, a marked status and an
 * optional cluster id to a WorldWind Position. The shorter constructors all lead to the full
 * Angle-based one: degree values go through Angle.fromDegrees, and the nine-argument form passes a
 * null cluster id. Because every field is final, a change of elevation goes through the copy
 * methods, which build a new instance and carry every other value over.
 */
package eltator.track;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import org.joda.time.Instant;

/**
 * A 4-D track position: latitude, longitude, altitude and time, with the track id, the three
 * values shown as band colour, glyph shape and glyph colour, the marked status and a cluster id.
 */
public class PositionT extends Position {

    protected final Instant time;
    protected final String id;
    protected final double bandColor;
    protected final double glyphShape;
    protected final double glyphColor;
    protected final int marked;
    /**
     * Null when the position has no cluster, as the nine-argument constructor and copies with
     * keepCluster false leave it.
     */
    protected final String clusterId;

    public PositionT(Angle latitude, Angle longitude, double altitude, Instant time, String id, double bandColor,
                     double glyphShape, double glyphColor, int marked, String clusterId) {
        super(latitude, longitude, altitude);
        // time and id are stored as given, with no null check.
        this.time = time;
        this.id = id;
        this.bandColor = bandColor;
        this.glyphShape = glyphShape;
        this.glyphColor = glyphColor;
        this.marked = marked;
        this.clusterId = clusterId;
    }

    public PositionT(Angle latitude, Angle longitude, double altitude, Instant time, String id, double bandColor,
                     double glyphShape, double glyphColor, int marked) {
        this(latitude, longitude, altitude, time, id, bandColor, glyphShape, glyphColor, marked, null);
    }

    public PositionT(double latitude, double longitude, double altitude, Instant time, String id, double bandColor,
                     double glyphShape, double glyphColor, int marked, String clusterId) {
        this(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude), altitude, time, id, bandColor, glyphShape,
                glyphColor, marked, clusterId);
    }

    public Instant getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public double getBandColorValue() {
        return bandColor;
    }

    public double getGlyphShapeValue() {
        return glyphShape;
    }

    public double getGlyphColorValue() {
        return glyphColor;
    }

    public int getMarkedStatus() {
        return marked;
    }

    public String getClusterId() {
        return clusterId;
    }

    /**
     * A copy at the given elevation. With keepCluster false the copy has no cluster id.
     */
    public PositionT newElevationCopy(double elevation, boolean keepCluster) {
        // latitude and longitude are the inherited Angle fields, so the copy uses the Angle
        // constructor and skips any conversion to degrees.
        return new PositionT(latitude, longitude, elevation, time, id, bandColor, glyphShape, glyphColor, marked,
                keepCluster ? clusterId : null);
    }

    /**
     * A copy with the elevation multiplied by factor, for example by the vertical exaggeration.
     */
    public PositionT modifiedElevationCopy(double factor, boolean keepCluster) {
        // Example: elevation 120 with factor 5 gives a copy at 600; factor 0 gives a copy at 0.
        return newElevationCopy(elevation * factor, keepCluster);
    }
}
