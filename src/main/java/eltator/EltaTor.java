/*
 * Builds a WorldWind window and its model once in the constructor; runApp then builds a map of
 * full tracks, from which clearAllFilters or showFilteredTrajectories refill the track layer. The
 * selection and view listeners made in the constructor get this object. Through its getters and
 * setters they read the interpolation settings and record the picked track, the segment and the
 * annotation text. Extrusion is kept as a set of track ids and applied again to whatever the layer
 * holds after every change. Static helpers convert between Joda instants, text and spade.time
 * moments.
 */
package eltator;

import de.torbevio.utils.IterableBitSet;

import eltator.frame.WWViewPropertyChangeListener;
import eltator.frame.WWViewSelectionListener;
import eltator.spline.Intcsv;
import eltator.track.PositionT;
import eltator.track.RTLpath;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.Earth.BMNGOneImage;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.ScalebarLayer;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.layers.StarsLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ScreenAnnotation;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import spade.time.Date;
import spade.time.TimeMoment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The 3-D globe trajectory viewer: a frame with a WorldWind canvas and a layer of RTLpath tracks.
 * Rolling over a track picks a segment and shows its data in a screen annotation, a left click
 * toggles the extrusion of the track, and listeners get "pick" and "extrude" action events. The
 * globe runs offline: its layers are the sky, the stars and the one-image Blue Marble bundled with
 * WorldWind, over a globe without elevation data.
 */
public class EltaTor {

    /** Colours for the highest and lowest band colour (altitude) value of the tracks. */
    public static final Color MAX_ALTITUDE_COLOR = Color.RED;
    public static final Color MIN_ALTITUDE_COLOR = Color.BLUE;

    /** Eye distances below this count as near, where tracks get interpolated. */
    protected static final double NEAR_EYE_DISTANCE = 500000;

    /**
     * One UTC formatter is used for both printing and parsing, so a printed time reads back to the
     * same second.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(DateTimeZone.UTC);

    /** spade.time.Date counts seconds from the start of 2000. */
    private static final long DATE_BASE_MILLIS = new DateTime(2000, 1, 1, 0, 0, DateTimeZone.UTC).getMillis();

    private final JFrame frame;
    private final WorldWindowGLCanvas wwd;
    private final RenderableLayer trackLayer = new RenderableLayer();
    /**
     * The annotation starts hidden (see the constructor) and is shown only through
     * updateScreenAnnotationData. Its anchor is at screen point (120, 20).
     */
    private final ScreenAnnotation annotation = new ScreenAnnotation("", new Point(120, 20));
    /** The full track of each id, as given to runApp. */
    private final Map<String, RTLpath> tracks = new LinkedHashMap<String, RTLpath>();
    /**
     * applyExtrusion matches these ids against getID() of each path in the layer.
     */
    private final Set<String> extrudedTrackIds = new HashSet<String>();
    private ActionListener actionListener;
    private RTLpath selectedTrack;
    /**
     * These stay "-" and -1 until a listener records a pick.
     */
    private String pickedTrajId = "-";
    private int pickedTrajSegmN = -1;

    public EltaTor() {
        // This is set before the layers are made, so none of them asks for data over the network.
        WorldWind.setOfflineMode(true);
        Globe globe = new Earth();
        globe.setElevationModel(new ZeroElevationModel());
        LayerList layers = new LayerList();
        // WorldWind draws layers in list order: stars and sky first, then the image, the tracks
        // and the annotation, and the compass and scale bar last, on top.
        layers.add(new StarsLayer());
        layers.add(new SkyGradientLayer());
        layers.add(new BMNGOneImage());
        trackLayer.setName("Tracks");
        trackLayer.setPickEnabled(true);
        layers.add(trackLayer);
        AnnotationLayer annotationLayer = new AnnotationLayer();
        annotation.getAttributes().setVisible(false);
        annotationLayer.addAnnotation(annotation);
        layers.add(annotationLayer);
        layers.add(new CompassLayer());
        layers.add(new ScalebarLayer());

        wwd = new WorldWindowGLCanvas();
        wwd.setPreferredSize(new Dimension(1000, 700));
        wwd.setModel(new BasicModel(globe, layers));
        wwd.addSelectListener(new WWViewSelectionListener(this, wwd));
        wwd.getView().addPropertyChangeListener(new WWViewPropertyChangeListener(this, wwd));

        frame = new JFrame("EltaTor");
        frame.getContentPane().add(wwd, BorderLayout.CENTER);
        // Closing disposes the window, and the canvas is then shut down to free its OpenGL
        // resources. main uses EXIT_ON_CLOSE instead.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                wwd.shutdown();
            }
        });
        frame.pack();
    }

    /**
     * Builds all tracks and shows those of the active ids (all if activeTrackIds is null). When clusterInfo
     * holds the lists "Cluster label" and "Color" ("r g b"), tracks are coloured by cluster,
     * otherwise by their band colour (altitude) value.
     */
    public void runApp(HashMap<String, List<PositionT>> rawTracks, HashSet<String> activeTrackIds,
                       HashMap<String, List<String>> clusterInfo) {
        // The band colour and glyph shape ranges cover every position of every track, including
        // short and inactive ones, so colours stay comparable when the shown set changes.
        float minAlt = Float.MAX_VALUE, maxAlt = -Float.MAX_VALUE;
        float minS = Float.MAX_VALUE, maxS = -Float.MAX_VALUE;
        List<Position> all = new ArrayList<Position>();
        for (List<PositionT> track : rawTracks.values()) {
            for (PositionT p : track) {
                minAlt = Math.min(minAlt, (float) p.getBandColorValue());
                maxAlt = Math.max(maxAlt, (float) p.getBandColorValue());
                minS = Math.min(minS, (float) p.getGlyphShapeValue());
                maxS = Math.max(maxS, (float) p.getGlyphShapeValue());
                all.add(p);
            }
        }
        // A flat range is widened by 1 so that max exceeds min. Example: if all values are 300,
        // the range becomes 300 to 301.
        if (!(maxAlt > minAlt)) maxAlt = minAlt + 1;
        if (!(maxS > minS)) maxS = minS + 1;
        for (Map.Entry<String, List<PositionT>> e : rawTracks.entrySet()) {
            // A path needs two positions, so a single-point track is neither stored nor shown.
            if (e.getValue().size() < 2) {
                continue;
            }
            RTLpath path = new RTLpath(e.getValue(), clusterInfo, minAlt, maxAlt, minS, maxS);
            // Straight segments without terrain following keep the tessellated positions the
            // PositionT objects of the track, which RTLpath reads back.
            path.setPathType(AVKey.LINEAR);
            path.setFollowTerrain(false);
            path.setAltitudeMode(WorldWind.ABSOLUTE);
            path.setAlpha(getTrajectoryAlpha());
            if (clusterInfo != null && clusterInfo.containsKey("Cluster label") && clusterInfo.containsKey("Color")) {
                path.setClusterC(true);
            }
            // The path is stored under its own id, while activeTrackIds is checked against the map
            // key of the raw tracks.
            tracks.put(path.getID(), path);
            if (activeTrackIds == null || activeTrackIds.contains(e.getKey())) {
                trackLayer.addRenderable(path);
            }
        }
        if (!all.isEmpty()) {
            // The eye sits above the centre of the bounding sector at twice its wider side, an
            // angle in radians times the equatorial radius, but never lower than 20000 m. Example:
            // a span of 0.01 rad gives about 63800 m and an eye altitude of about 127600 m.
            Sector s = Sector.boundingSector(all);
            double span = Math.max(s.getDeltaLatRadians(), s.getDeltaLonRadians()) * Earth.WGS84_EQUATORIAL_RADIUS;
            wwd.getView().setEyePosition(new Position(s.getCentroid(), Math.max(2 * span, 20000)));
        }
        // The frame is shown on the event thread once the tracks are in the layer.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
    }

    public JFrame getFrame() {
        return frame;
    }

    public RenderableLayer getFlightTrackLayer() {
        return trackLayer;
    }

    /**
     * There is only one listener: a new one replaces the old, and null stops the events.
     */
    public void setActionListner(ActionListener listener) {
        this.actionListener = listener;
    }

    public void fireActionEvent(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * 0 leaves the paths as they are (no valid distance), 1 is near (interpolated), 2 is far.
     */
    public int computeTrajectorySelection(double eyeDist) {
        // The negated test also sends NaN to 0. Example: 300000 gives 1 (near) and 800000 gives 2
        // (far).
        if (!(eyeDist > 0)) {
            return 0;
        }
        return eyeDist < NEAR_EYE_DISTANCE ? 1 : 2;
    }

    /**
     * Used for every full track and every filtered sub-path, so both look the same.
     */
    public double getTrajectoryAlpha() {
        return 0.5;
    }

    public int getIntpSeg() {
        return 3;
    }

    public boolean isIntpF() {
        return true;
    }

    public float getScaleRad() {
        return 1f;
    }

    public RTLpath getSelectedTrack() {
        return selectedTrack;
    }

    public void setSelectedTrack(RTLpath track) {
        this.selectedTrack = track;
    }

    public String getPickedTrajId() {
        return pickedTrajId;
    }

    public void setPickedTrajId(String id) {
        this.pickedTrajId = id;
    }

    public int getPickedTrajSegmN() {
        return pickedTrajSegmN;
    }

    public void setPickedTrajSegmN(int n) {
        this.pickedTrajSegmN = n;
    }

    /**
     * Shows the lines in the screen annotation; null hides it.
     */
    public void updateScreenAnnotationData(List<String> lines) {
        String text = lines == null ? null : String.join("\n", lines);
        boolean visible = annotation.getAttributes().isVisible();
        // Picking runs on every frame, so only a change asks for a new frame.
        if (text == null ? !visible : visible && text.equals(annotation.getText())) {
            return;
        }
        // When hiding, the old text is kept and only visibility changes. Example: two calls with
        // the same lines redraw once, and a null while already hidden does nothing.
        if (text != null) {
            annotation.setText(text);
        }
        annotation.getAttributes().setVisible(text != null);
        wwd.redraw();
    }

    public void setTrackExtruded(String id) {
        // Adding an id that is already present leaves the set unchanged but still redraws.
        extrudedTrackIds.add(id);
        applyExtrusion();
    }

    public void unsetTrackExtruded(String id) {
        extrudedTrackIds.remove(id);
        applyExtrusion();
    }

    /**
     * Returns the live set; changing it directly does not update the paths or redraw until
     * applyExtrusion runs again.
     */
    public Set<String> getExtrudedTrackIds() {
        return extrudedTrackIds;
    }

    /**
     * Extrudes exactly the tracks with these ids.
     */
    public void setExtruded(HashSet<String> ids) {
        extrudedTrackIds.clear();
        extrudedTrackIds.addAll(ids);
        applyExtrusion();
    }

    /**
     * Shows the full tracks again.
     */
    public void clearAllFilters() {
        // Every track built by runApp is put back with both filters cleared, including tracks that
        // runApp left out through activeTrackIds.
        trackLayer.removeAllRenderables();
        for (RTLpath path : tracks.values()) {
            path.clearPositionFilter();
            path.clearSegmentFilter();
            trackLayer.addRenderable(path);
        }
        applyExtrusion();
    }

    /**
     * Shows, for each track with masks, the sub-paths of consecutive segments that pass both
     * masks (a set bit passes). Tracks without masks are hidden.
     */
    public void showFilteredTrajectories(Map<String, IterableBitSet> posMasks, Map<String, IterableBitSet> segMasks) {
        trackLayer.removeAllRenderables();
        for (RTLpath path : tracks.values()) {
            IterableBitSet posMask = posMasks.get(path.getID());
            IterableBitSet segMask = segMasks.get(path.getID());
            // Tracks with neither mask stay hidden, and a track with only one mask passes null for
            // the other.
            if (posMask == null && segMask == null) {
                continue;
            }
            // The masks stay on the full path until clearAllFilters. The sub-paths are new
            // objects, so they get the same path type, altitude mode and alpha as in runApp.
            path.setPositionFilterMask(posMask);
            path.setSegmentFilterMask(segMask);
            for (RTLpath sub : path.getSubpaths(true)) {
                sub.setPathType(AVKey.LINEAR);
                sub.setFollowTerrain(false);
                sub.setAltitudeMode(WorldWind.ABSOLUTE);
                sub.setAlpha(getTrajectoryAlpha());
                trackLayer.addRenderable(sub);
            }
        }
        applyExtrusion();
    }

    private void applyExtrusion() {
        // Only paths now in the layer are updated; paths added later get their flag when this runs
        // again, as clearAllFilters and showFilteredTrajectories do.
        for (Renderable r : trackLayer.getRenderables()) {
            if (r instanceof RTLpath) {
                RTLpath path = (RTLpath) r;
                path.setExtrude(extrudedTrackIds.contains(path.getID()));
            }
        }
        wwd.redraw();
    }

    public static String instantToDateTimeString(Instant t) {
        return t == null ? "" : DATE_TIME.print(t);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" (UTC).
     */
    public static Instant dateTimeStringToInstant(String s) {
        // Spaces around the text are trimmed; any other format makes Joda throw
        // IllegalArgumentException.
        return new Instant(DATE_TIME.parseMillis(s.trim()));
    }

    /**
     * A calendar Date gives its instant in UTC; an abstract count (TimeCount) is taken as seconds
     * from 1970.
     */
    public static Instant timeMomentToInstant(TimeMoment t) {
        if (t == null) {
            return null;
        }
        // toNumber gives seconds, rounded here to whole milliseconds. Example: a Date of 60 is one
        // minute after its base, and a plain count of 60 is one minute after the epoch.
        long millis = Math.round(t.toNumber() * 1000);
        return new Instant(t instanceof Date ? DATE_BASE_MILLIS + millis : millis);
    }

    /**
     * Example start: shows the tracks of the CSV that Intcsv reads (eltator/data/...).
     */
    public static void main(String[] args) throws IOException {
        HashMap<String, List<PositionT>> rawTracks = new HashMap<String, List<PositionT>>();
        for (List<PositionT> track : Intcsv.readCSVfile()) {
            // Tracks are keyed by the id of their first position, so every track must be
            // non-empty, and a repeated id keeps only the last track read.
            rawTracks.put(track.get(0).getId(), track);
        }
        EltaTor eltaTor = new EltaTor();
        // EXIT_ON_CLOSE replaces the constructor's dispose, so closing the window ends the
        // program.
        eltaTor.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Null active ids show every track, and null cluster info colours the tracks by band
        // value.
        eltaTor.runApp(rawTracks, null, null);
    }
}
