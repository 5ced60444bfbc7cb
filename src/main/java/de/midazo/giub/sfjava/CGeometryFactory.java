package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.exceptions.InvalidWKB;
import org.opengis.sfcorba.exceptions.InvalidWKS;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/**
 * Base factory in which every creator returns null, so callers receive null rather than an
 * exception. Subclasses such as CLineStringFactory add type-specific creators.
 */
public class CGeometryFactory implements GeometryFactory{

  /**
   * Create a Geometry from an existing Geometry.
   * Not implemented; always returns null.
   * @param from Exisintg geometry.
   * @return Geometry New geometry.
   */
  public Geometry create (Geometry from){
    return null;
  };

  /**
   * Create a Geometry from a Well Known Binary (WKB) representation.
   * Not implemented; always returns null.
   * @param srs Spatial Reference System.
   * @param wkb Well Known Binary geometry.
   * @return Geometry New geometry.
   * @raises InvalidWKB
   * @raises WKBNotImplemented
   */
  public Geometry create_from_WKB(SpatialReferenceSystem srs, byte[] wkb) 
      throws InvalidWKB, WKBNotImplemented{
    // Neither declared exception is ever thrown by this body.
    return null;
  };

  /**
   * Create a Geometry from a Well Known Strctured (WKS) representation.
   * Not implemented; always returns null.
   * @param srs Spatial Reference System.
   * @param wks Well Known Strctured geometry.
   * @return Geometry New geometry.
   * @raises InvalidWKS
   */
  public Geometry create_from_WKS(SpatialReferenceSystem srs, WKSGeometry wks) 
      throws InvalidWKS{
    return null;
  };
}
