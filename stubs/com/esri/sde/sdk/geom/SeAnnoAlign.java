// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.geom;

/** Text alignment of an annotation. */
public class SeAnnoAlign {
    private int tAlign;

    public int getTAlign() {
        return tAlign;
    }

    public void setTAlign(int tAlign) {
        this.tAlign = tAlign;
    }
}
