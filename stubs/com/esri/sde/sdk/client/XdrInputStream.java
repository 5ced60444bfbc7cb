// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import java.io.DataInputStream;
import java.io.InputStream;

/** Reads XDR (big-endian) data. */
public class XdrInputStream extends DataInputStream {
    public XdrInputStream(InputStream in) {
        super(in);
    }
}
