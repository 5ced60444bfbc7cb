// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import java.io.DataOutputStream;
import java.io.OutputStream;

/** Writes XDR (big-endian) data. */
public class XdrOutputStream extends DataOutputStream {
    public XdrOutputStream(OutputStream out) {
        super(out);
    }
}
