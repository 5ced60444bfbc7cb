package eltator.frame;

import eltator.EltaTor;
import eltator.track.PositionT;
import eltator.track.RTLpath;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Intersection;
import gov.nasa.worldwind.geom.Line;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Listener to register the user actions with the World Wind view.
 *
 */
public class WWViewSelectionListener implements SelectListener {
    
    private final EltaTor eltaTor;
    private final WorldWindowGLCanvas viewCanvas;
    
    public WWViewSelectionListener(EltaTor vis, WorldWindowGLCanvas view) {
        this.eltaTor = vis;
        this.viewCanvas = view;
    }
    
    /**
     * Handles every select event from the canvas. It first clears the segment highlight of the
     * current selection. If a track is under the cursor, a rollover looks for the hovered segment
     * and a left click toggles extrusion. Otherwise the picked id, segment number and annotation
     * are reset.
     */
    @Override
    public void selected(SelectEvent event) {
        RTLpath selTrack = eltaTor.getSelectedTrack();
        if (selTrack != null) {
            // Clearing first keeps at most one segment highlighted when the pick moves to another
            // track or to nothing.
            selTrack.setSegSel(false, null);
        }
        if (event.getTopPickedObject() != null && event.getTopPickedObject().getObject() instanceof RTLpath) {
            selTrack = (RTLpath) event.getTopPickedObject().getObject();
            // The newly picked track also starts unhighlighted; a segment is set again only if the
            // rollover test below matches one.
            selTrack.setSegSel(false, null);
            eltaTor.setSelectedTrack(selTrack);
            
            // Invoked either if:
            // A. Left-click on track: (un)select track.
            // B. Mouse rollover (over a track).
            eltaTor.setPickedTrajId("-");
            eltaTor.setPickedTrajSegmN(-1);
            if (event.isRollover()) {
                // Verify: list of track positions and cursor intersection point:
                Position cursorPos = this.computeCursorPosition();
                // The cursor position is used only as a null check; the segment hit itself is
                // decided on projected midpoints in pickSegment.
                if (cursorPos != null) {
                    List<PositionT> selTrackPos = selTrack.getPositions();
                    // Cycle through segments:
                    // A segment corresponds to a pair of consecutive waypoints.
                    // Thus, a track with N waypoints has N-1 segments.
                    for (int i = 0; i < selTrackPos.size() - 1; i++) {
                        PositionT segStart = selTrackPos.get(i);
                        PositionT segEnd = selTrackPos.get(i+1);
                        // Get Cartesian points and compute approximate segment midpoint:
                        Vec4 segStartCart = viewCanvas.getModel().getGlobe().computePointFromPosition(segStart);
                        Vec4 segEndCart = viewCanvas.getModel().getGlobe().computePointFromPosition(segEnd);
                        // Midpoint of the straight chord in Cartesian space: (0,0,10) and (0,0,20)
                        // give (0,0,15).
                        Vec4 segMidPointCart = segStartCart.add3(segEndCart).divide3(2.0);
                        Vec4 segMidPointScreen = viewCanvas.getView().project(segMidPointCart);
                        if (this.pickSegment(segMidPointScreen, selTrack)) {
                            List<String> annotationData = new ArrayList<>();
                            annotationData.add("Traj. ID: " + selTrack.getID());
                            // Segment i = 3 shows "Waypoints: 3/4".
                            annotationData.add("Waypoints: " + i + "/" + Integer.toString(i + 1));
                            annotationData.add(EltaTor.instantToDateTimeString(segStart.getTime()));
                            annotationData.add(EltaTor.instantToDateTimeString(segEnd.getTime()));
                            annotationData.add("Altitude: " + segStart.getBandColorValue());
                            annotationData.add("          " + segEnd.getBandColorValue());
                            annotationData.add("HSpeed: " + segStart.getGlyphShapeValue());
                            annotationData.add("        " + segEnd.getGlyphShapeValue());
                            annotationData.add("VSpeed: " + segStart.getGlyphColorValue());
                            annotationData.add("        " + segEnd.getGlyphColorValue());
                            eltaTor.setPickedTrajId(selTrack.getID());
                            eltaTor.setPickedTrajSegmN(i);
                            eltaTor.updateScreenAnnotationData(annotationData);
                            // Set the picked segment:
                            selTrack.setSegSel(true, segStart);
                            // Publish an announcement with data of the picked segment.
                            eltaTor.fireActionEvent(new ActionEvent(selTrack, i, "pick"));
                            break;
                        }
                    }
                }
            }
            if (event.isLeftClick()) {
                // Change extrusion status of track:
                if (selTrack.isExtrude()) {
                    eltaTor.unsetTrackExtruded(selTrack.getID());
                    // Listeners tell the two cases apart by id: 0 with the track ID as command for
                    // un-extrude, 1 with "extrude" for extrude.
                    eltaTor.fireActionEvent(new ActionEvent(selTrack, 0, selTrack.getID()));
                } else {
                    eltaTor.setTrackExtruded(selTrack.getID());
                    eltaTor.fireActionEvent(new ActionEvent(selTrack, 1, "extrude"));
                }
            }
        } else {
            // Not picked:
            eltaTor.setPickedTrajId("-");
            eltaTor.setPickedTrajSegmN(-1);
            eltaTor.updateScreenAnnotationData(null);
            // A fresh Object as source with id -1 signals that nothing is picked.
            eltaTor.fireActionEvent(new ActionEvent(new Object(), -1, "pick"));
            if (selTrack != null) {
                selTrack.setSegSel(false, null);
            }
        }
    }
    
    /**
     * Tries three sources in order: the canvas's current position, then the first hit of the pick
     * ray on surface geometry, then the view's screen-to-position mapping. Returns null only if
     * all fail or there is no pick point.
     */
    private Position computeCursorPosition() {
        DrawContext dc = viewCanvas.getSceneController().getDrawContext();
        Position pos = viewCanvas.getCurrentPosition();
        if (pos == null && dc.getPickPoint() != null) {
            // Might be terrain or a surface object (e.g., DEM path).
            Line ray = dc.getView().computeRayFromScreenPoint(dc.getPickPoint().x, dc.getPickPoint().y);
            Intersection[] inter = dc.getSurfaceGeometry().intersect(ray);
            if (inter != null && inter.length > 0) {
                pos = dc.getGlobe().computePositionFromPoint(inter[0].getIntersectionPoint());
            }
        }
        if (pos == null && dc.getPickPoint() != null) {
            // Still nothing from these approaches -> get the position under the pick point from the view.
            pos = dc.getView().computePositionFromScreenPoint(dc.getPickPoint().x, dc.getPickPoint().y);
        }
        return pos;
    }
    
    /**
     * True when the projected midpoint lies in the first pick frustum. The frustum is square and
     * its side in pixels grows as distance shrinks: 3000 below 6.3E06, 500 below 6.6E06, 10 below
     * 7E06, else 3.
     */
    private boolean pickSegment(Vec4 segMidPointScreen, RTLpath selectedTrack) {
        // A picking frustum of 1px by 1px can only pick an object which is directly under the image's x and y coordinates
        // (at the resolution of the visual layer).
        // For the purposes of map clutter selection, violating previous statement and defining a larger picking frustum
        // should be acceptable.
        DrawContext dc = viewCanvas.getSceneController().getDrawContext();
        Vec4 modelPointEye = viewCanvas.getModel().getGlobe().computePointFromPosition(dc.getView().getEyePosition());
        // Here, I am calculating picking frustum dimensions related to distance from viewport. In this way, different
        // zoom levels will not compromise the interaction with the visualization.
        double dist = modelPointEye.subtract3(segMidPointScreen).getLength3();
        int szFrust;
        if (dist < 6.3E06) {
            szFrust = 3000;
        } else if (dist < 6.6E06) {
            szFrust = 500;
        } else if (dist < 7E06) {
            szFrust = 10;
        } else {
            szFrust = 3;
        }
        // This changes the draw context's pick frustum size, so later picking on the same draw
        // context uses it too.
        dc.setPickPointFrustumDimension(new Dimension(szFrust, szFrust));
        return dc.getPickFrustums().get(0).contains(segMidPointScreen.x, segMidPointScreen.y);
    }
    
}
