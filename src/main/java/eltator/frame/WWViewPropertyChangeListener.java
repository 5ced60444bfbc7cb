/*
 * Reacts to World Wind view changes only when the eye elevation has changed, re-tuning each
 * RTLpath in the flight-track layer by its distance from the eye. EltaTor maps that distance to a
 * selection level. Paths whose level is nonzero, differs from their last one and lies in the view
 * frustum get a new alpha and interpolation segments, plus a radius scale for tubes, and are then
 * refreshed. The handled elevation is stored so repeated events at the same height do nothing.
 */
package eltator.frame;

import eltator.EltaTor;
import eltator.track.RTLpath;
import eltator.track.TrajectoryRenderType;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.WWMath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class WWViewPropertyChangeListener implements PropertyChangeListener {

    private final EltaTor eltaTor;
    private final WorldWindowGLCanvas viewCanvas;
    /**
     * Starts at 0, so the first event at any other elevation is processed.
     */
    private double currentEyePosElevation = 0;

    public WWViewPropertyChangeListener(EltaTor eltaTor, WorldWindowGLCanvas viewCanvas) {
        this.eltaTor = eltaTor;
        this.viewCanvas = viewCanvas;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (this.currentEyePosElevation != this.viewCanvas.getView().getCurrentEyePosition().elevation) {
            RenderableLayer tl = this.eltaTor.getFlightTrackLayer();

            DrawContext dc = this.viewCanvas.getSceneController().getDrawContext();
            for (Renderable r : tl.getRenderables()) {
                if (r instanceof RTLpath) {
                    RTLpath rp = (RTLpath)r;
                    if(rp.getExtent() != null){

                        // Distance from the eye to the path's current extent, which EltaTor turns
                        // into a selection level.
                        double d = WWMath.computeDistanceFromEye(dc, rp.getCurrExt());
                        int newSel = this.eltaTor.computeTrajectorySelection(d);

                        // The new level is stored only when the path is in the frustum, so an
                        // off-screen path is tried again on a later change.
                        if (newSel != 0 && newSel != rp.getPrevSel()) {

                            if (rp.getExtent().intersects(dc.getView().getFrustumInModelCoordinates())) {
                                switch (newSel) {
                                    // Level 1 passes EltaTor's interpolation flag; every other
                                    // level passes false.
                                    case 1:
                                        rp.setAlpha(this.eltaTor.getTrajectoryAlpha());
                                        rp.setInterSeg(this.eltaTor.getIntpSeg(), this.eltaTor.isIntpF());
                                        break;
                                    default:
                                        rp.setInterSeg(this.eltaTor.getIntpSeg(), false);
                                        rp.setAlpha(this.eltaTor.getTrajectoryAlpha());
                                        break;
                                }
                                if (rp.getTrajType() == TrajectoryRenderType.Tube) {
                                    //setting tube size as tube scale is adjusted.
                                    rp.setTubeRadiusScale(this.eltaTor.getScaleRad());
                                }
                                rp.refresh();
                                rp.setPrevSel(newSel);
                            }
                        }
                    }
                    // Fired once per RTLpath, whether or not the path changed.
                    tl.firePropertyChange(AVKey.LAYER, null, null);
                }
            }
            this.currentEyePosElevation = this.viewCanvas.getView().getCurrentEyePosition().elevation;
        }
    }

}
