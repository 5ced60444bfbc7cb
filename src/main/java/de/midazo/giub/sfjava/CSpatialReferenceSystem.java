package de.midazo.giub.sfjava;

import org.opengis.sfcorba.SpatialReferenceSystem;

/**
 * Class:           CSpatialReferenceSystem<p>
 * Description:     Provides a spatial reference object.<p>
 */

public class CSpatialReferenceSystem extends CSpatialReferenceInfo implements SpatialReferenceSystem, java.io.Serializable{

}
