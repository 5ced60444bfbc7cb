/*
 * Extends the geodetic reference system with getter and setter pairs for a horizontal datum, an
 * angular unit, a prime meridian and a usage string.
 */
package org.opengis.sfcorba;

		public interface GeographicCoordinateSystem extends GeodeticSpatialReferenceSystem 
		{
			HorizontalDatum horizontal_datum();
			void horizontal_datum(HorizontalDatum hd);
			AngularUnit angular_unit();
			void angular_unit(AngularUnit au);
			PrimeMeridian prime_meridian();
			void prime_meridian(PrimeMeridian pm);
			String usage();
			void usage(String u);
}
