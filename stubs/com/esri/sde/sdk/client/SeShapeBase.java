// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

/** Base class of the shape kinds a row column can hold. */
public abstract class SeShapeBase {
}
