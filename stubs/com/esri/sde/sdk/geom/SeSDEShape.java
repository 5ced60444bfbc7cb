// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.client.SDEPoint;

/** Shape data: its type and the points of each part. */
public class SeSDEShape {
    public int type;
    public SDEPoint[][] parts = new SDEPoint[0][];

    public SeSDEShape(int type, SDEPoint[][] parts) {
        this.type = type;
        this.parts = parts;
    }

    public SeSDEShape copy() {
        SDEPoint[][] p = new SDEPoint[parts.length][];
        for (int i = 0; i < p.length; i++) p[i] = parts[i].clone();
        return new SeSDEShape(type, p);
    }
}
