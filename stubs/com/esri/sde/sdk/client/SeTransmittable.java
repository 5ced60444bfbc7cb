// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import java.io.IOException;

/** An object written to and read from the SDE wire stream. */
public interface SeTransmittable {
    void read(XdrInputStream in, int count) throws IOException;
    void write(XdrOutputStream out, int count) throws IOException;
    int size(int count);
}
