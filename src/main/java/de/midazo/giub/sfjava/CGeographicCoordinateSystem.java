/*
 * Declares abstract getter and setter pairs for angular unit, horizontal datum, prime meridian and
 * usage. They are package-private, so only subclasses in this package can implement them.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.AngularUnit;
import org.opengis.sfcorba.HorizontalDatum;
import org.opengis.sfcorba.PrimeMeridian;

public abstract class CGeographicCoordinateSystem extends CGeodeticSpatialReferenceSystem {
	
		abstract AngularUnit angular_unit();
		abstract void angular_unit(AngularUnit newVal);
		abstract HorizontalDatum horizontal_datum();
		abstract void horizontal_datum(HorizontalDatum newVal);
		abstract PrimeMeridian prime_meridian();
		abstract void prime_meridian(PrimeMeridian newVal);
		abstract String usage();
		abstract void usage(String newVal);

}
