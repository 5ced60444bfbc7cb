/*
 * Opens the globe viewer once for all tests and drives it with real mouse input from Robot. The
 * tests run in Order because they share the viewer, its canvas and the event queue, and each one
 * builds on the state the previous one left. The viewer's action listener pushes every ActionEvent
 * into events, and await waits on that queue for an event matching a predicate. Screen points are
 * found by projecting track positions through the globe and view.
 */
package eltator;

import static org.junit.jupiter.api.Assertions.*;

import de.torbevio.utils.IterableBitSet;

import eltator.track.PositionT;
import eltator.track.RTLpath;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ScreenAnnotation;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.joda.time.Instant;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Opens the globe viewer with two tracks (needs a display: run under xvfb-run, with the JOGL natives). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EltaTorWindowTest {

    /**
     * Static so that the ordered tests all share one viewer instance.
     */
    static EltaTor eltaTor;
    static WorldWindowGLCanvas canvas;
    /**
     * The viewer's listener adds events here from the UI thread and the test thread takes them,
     * which is why a blocking, thread-safe queue is used.
     */
    static final BlockingQueue<ActionEvent> events = new LinkedBlockingQueue<ActionEvent>();

    /**
     * Builds six positions 0.1 degrees of latitude apart, climbing 200 m and one minute apart, all
     * at the given longitude.
     */
    static List<PositionT> track(String id, double lon) {
        List<PositionT> t = new ArrayList<PositionT>();
        for (int i = 0; i < 6; i++) {
            t.add(new PositionT(50.0 + 0.1 * i, lon, 1000 + 200 * i, new Instant(60000L * i), id, 1000 + 200 * i, 50, 1, 0, null));
        }
        return t;
    }

    @BeforeAll
    static void open() throws Exception {
        // Without a display every test is skipped, and close then finds eltaTor null.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        HashMap<String, List<PositionT>> tracks = new HashMap<String, List<PositionT>>();
        tracks.put("A", track("A", 7.0));
        tracks.put("B", track("B", 7.3));
        eltaTor = new EltaTor();
        eltaTor.setActionListner(events::add);
        eltaTor.runApp(tracks, new HashSet<String>(tracks.keySet()), null);
        // The canvas is taken to be the first component of the frame's content pane.
        canvas = (WorldWindowGLCanvas) eltaTor.getFrame().getContentPane().getComponent(0);
        // Waits up to 10 s for the frame to show, then another 3 s so the tracks are rendered
        // before they are picked.
        for (int i = 0; i < 100 && !eltaTor.getFrame().isShowing(); i++) Thread.sleep(100);
        Thread.sleep(3000);
    }

    @AfterAll
    static void close() throws Exception {
        // The frame is disposed on the event dispatch thread.
        if (eltaTor != null) SwingUtilities.invokeAndWait(() -> eltaTor.getFrame().dispose());
    }

    /**
     * Returns the RTLpath with this id from the flight track layer, or null if there is none.
     */
    static RTLpath path(String id) {
        for (Renderable r : eltaTor.getFlightTrackLayer().getRenderables())
            if (r instanceof RTLpath && ((RTLpath) r).getID().equals(id)) return (RTLpath) r;
        return null;
    }

    @Test
    @Order(1)
    void viewerDrawsBothTracks() {
        assertTrue(eltaTor.getFrame().isShowing());
        assertNotNull(path("A"));
        assertNotNull(path("B"));
        // Rendering tessellated the track into its own PositionT objects: getPositions() casts each
        // tessellated position, so plain sub-segment positions would throw here.
        assertTrue(path("A").getPositions().size() >= 6);
    }

    @Test
    @Order(2)
    void rolloverPicksSegmentAndClickTogglesExtrusion() throws Exception {
        List<PositionT> pos = track("A", 7.0);
        // The midpoint between positions 2 and 3 in model coordinates lies on segment 2 of track
        // A.
        Vec4 mid = canvas.getModel().getGlobe().computePointFromPosition(pos.get(2))
                .add3(canvas.getModel().getGlobe().computePointFromPosition(pos.get(3))).divide3(2);
        // The projected y is measured from the bottom of the canvas, so the mouse move below flips
        // it using the canvas height.
        Vec4 s = canvas.getView().project(mid);
        Point c = canvas.getLocationOnScreen();
        Robot robot = new Robot();
        events.clear();
        robot.mouseMove(c.x + (int) s.x, c.y + canvas.getHeight() - (int) s.y);
        // A pick event's id is the segment number, so any id of 0 or more counts as a pick.
        ActionEvent pick = await(ev -> ev.getID() >= 0);
        assertNotNull(pick, "no pick event");
        assertEquals("pick", pick.getActionCommand());
        assertEquals("A", eltaTor.getPickedTrajId());
        // the annotation shows the picked segment
        ScreenAnnotation note = annotation();
        assertTrue(note.getAttributes().isVisible());
        // The annotation text starts with the track id and the two waypoint numbers that bound the
        // picked segment.
        assertTrue(note.getText().startsWith("Traj. ID: A\nWaypoints: " + pick.getID() + "/" + (pick.getID() + 1)), note.getText());

        click(robot);
        // Extruding fires an "extrude" event with id 1.
        ActionEvent e = await(ev -> "extrude".equals(ev.getActionCommand()));
        assertNotNull(e, "no extrude event");
        assertEquals(1, e.getID());
        assertEquals(Collections.singleton("A"), eltaTor.getExtrudedTrackIds());
        assertTrue(path("A").isExtrude());

        click(robot);
        // Un-extruding fires an event with id 0 whose command is the track id.
        e = await(ev -> ev.getID() == 0 && "A".equals(ev.getActionCommand()));
        assertNotNull(e, "no un-extrude event");
        assertTrue(eltaTor.getExtrudedTrackIds().isEmpty());

        // Moving off the tracks resets the pick.
        robot.mouseMove(c.x + 5, c.y + 5);
        // Unpicking fires id -1 and resets the id to "-" and the segment to -1.
        assertNotNull(await(ev -> ev.getID() == -1), "no unpick event");
        assertEquals("-", eltaTor.getPickedTrajId());
        assertEquals(-1, eltaTor.getPickedTrajSegmN());
        assertFalse(annotation().getAttributes().isVisible());
    }

    /**
     * Returns the first annotation of the first AnnotationLayer, or null when no such layer
     * exists.
     */
    static ScreenAnnotation annotation() {
        for (Layer l : canvas.getModel().getLayers())
            if (l instanceof AnnotationLayer) return (ScreenAnnotation) ((AnnotationLayer) l).getAnnotations().iterator().next();
        return null;
    }

    static void click(Robot robot) throws InterruptedException {
        // Apart by more than the double-click interval, so each counts as a single click.
        Thread.sleep(1000);
        // Clearing the queue just before pressing means await only sees events caused by this
        // click.
        events.clear();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /**
     * Waits up to 10 s and discards events that fail the predicate; it returns null on timeout.
     */
    static ActionEvent await(java.util.function.Predicate<ActionEvent> p) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (ActionEvent e; System.currentTimeMillis() < end; ) {
            // Each poll waits only for the time left before the deadline.
            e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (e != null && p.test(e)) return e;
        }
        return null;
    }

    @Test
    @Order(3)
    void filtersShowSubpathsAndClearingRestoresTracks() {
        // All six positions of A are kept, but segment 2 of its five segments is dropped.
        IterableBitSet pos = new IterableBitSet(6);
        pos.setAll();
        IterableBitSet seg = new IterableBitSet(5);
        seg.setAll();
        seg.clear(2);
        Map<String, IterableBitSet> posMasks = new HashMap<String, IterableBitSet>();
        Map<String, IterableBitSet> segMasks = new HashMap<String, IterableBitSet>();
        posMasks.put("A", pos);
        segMasks.put("A", seg);
        // Extrusion is set before filtering, and each subpath is expected to carry it.
        eltaTor.setExtruded(new HashSet<String>(Collections.singleton("A")));
        eltaTor.showFilteredTrajectories(posMasks, segMasks);
        List<String> shown = new ArrayList<String>();
        for (Renderable r : eltaTor.getFlightTrackLayer().getRenderables()) {
            shown.add(((RTLpath) r).getSubpathID());
            assertTrue(((RTLpath) r).isExtrude());
        }
        // B has no masks and is hidden; A is split at the filtered segment.
        assertEquals(List.of("A:0", "A:1"), shown);

        // With no masks and no extrusion, both whole tracks return.
        eltaTor.setExtruded(new HashSet<String>());
        eltaTor.clearAllFilters();
        assertEquals(2, eltaTor.getFlightTrackLayer().getNumRenderables());
        assertFalse(path("A").isSegmentFilterApplied());
    }
}
