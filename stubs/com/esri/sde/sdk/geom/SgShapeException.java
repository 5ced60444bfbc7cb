// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.geom;

/** Signals a shape that cannot be handled. */
public class SgShapeException extends Exception {
    public SgShapeException(String message) {
        super(message);
    }
}
