// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

/** Raises SeExceptions; both methods always throw. */
public class SeExceptionFactory {
    public static void throwException(SeConnection connection, int code, String message) throws SeException {
        throw new SeException(code, message);
    }

    public static void a(SeConnection connection, int code, String message, int detail) throws SeException {
        throw new SeException(code, message);
    }
}
