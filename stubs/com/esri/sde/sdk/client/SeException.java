// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

/** An ArcSDE error with its (negative) error code. */
public class SeException extends Exception {
    private final int code;

    public SeException(int code, String message) {
        super("SDE error " + code + (message.length() > 0 ? ": " + message : ""));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
