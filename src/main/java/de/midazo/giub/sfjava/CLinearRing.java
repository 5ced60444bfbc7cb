package de.midazo.giub.sfjava;

import org.opengis.sfcorba.LinearRing;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSPoint;

/**
 * Beschreibt eine Sequence aus Points.
 * Eine Instanz der Klasse CLinearRing ist allen Attributen und Methoden die
 * von Klasse CLineString geerbt.
 */
public class CLinearRing extends CLineString implements LinearRing{
	
	/**
	 * Standardkonstruktor
	 */
	public CLinearRing(){
		// A new ring defaults to non-empty, simple, closed and planar.
		vis_empty=false;
		vis_simple=true;
		vis_closed=true;
		vis_planar=true;
	}
	
	public CLinearRing(SpatialReferenceSystem vspatial_reference_system,WKSPoint vWKSPointArray[]){
		new CLinearRing();
		// The reference system and point array are stored first, and the cached fields below are
		// then filled from their getters.
		this.vspatial_reference_system=vspatial_reference_system;
		this.vWKSPointArray=vWKSPointArray;
		vnum_points=this.num_points();
		vlength=length();
		vstart_point=start_point();
    	vend_point=end_point();
    	vstart_point_as_WKS=start_point_as_WKS();
    	vend_point_as_WKS=end_point_as_WKS();
    	vis_planar=is_planar();
    	vdimension=dimension();
    	vrange_envelope=range_envelope();
    	vis_empty=is_empty();
		vis_simple=is_simple();
		vis_closed=is_closed();
	}
}
