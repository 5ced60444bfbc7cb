package de.midazo.giub.sfjava;

import org.opengis.sfcorba.SpatialReferenceSystem;

/**
 * Class:           CSpatialReferenceSystemFactory<p>
 * Description:     Is able to produce any of the concrete SpatialReferenceSystems supported by an implementation.<p>
 */

public abstract class CSpatialReferenceSystemFactory {

    //Creates a CSpatialReferenceSystem from a well known text (WKT) representation.
    abstract SpatialReferenceSystem create_from_WKT(String wks_text);

}
