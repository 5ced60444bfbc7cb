// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for a connection to an ArcSDE server, which cannot be had here: it keeps the
 * values set on a row for the next insert or update and a state
 * (4 while rows are being fetched). It talks to no server.
 */
public class SeConnection {
    private final Map pending = new HashMap();
    private int state;
    private int locks;

    /** the value set for a column, with its type code */
    void a(int column, int type, Object value) {
        pending.put(Integer.valueOf(column), new Object[] {Integer.valueOf(type), value});
    }

    public Object[] getPendingValue(int column) {
        return (Object[]) pending.get(Integer.valueOf(column));
    }

    /** srid of a shape column: a stand-in connection knows no spatial references, so 0 */
    int b(int column) {
        return 0;
    }

    /** blob data would come from the server: a stand-in connection has none to fetch */
    void g(int column) {
    }

    public void setState(int state) {
        this.state = state;
    }

    int n() {
        return state;
    }

    void p() {
        locks++;
    }

    void q() {
        locks--;
    }
}
