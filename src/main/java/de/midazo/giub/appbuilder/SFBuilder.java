/*
 * Builds an in-memory feature collection from a shapefile that has its dBase table.
 * createFeatureCollection opens the file named in the query and derives two types: a collection
 * type with a single Project property, and an element type with a Geometry property followed by
 * one property per dBase column. It then selects features either by bounding rectangle or by the
 * values of one attribute. Both selection paths turn each shape's well-known-structure geometry
 * into a geometry object by switching on its discriminator, then wrap it in a feature of the
 * element type. Most read and factory errors are printed and processing continues, so result
 * arrays may hold null entries.
 */
package de.midazo.giub.appbuilder;

import de.midazo.giub.sfjava.CFeature;
import de.midazo.giub.sfjava.CFeatureCollection;
import de.midazo.giub.sfjava.CFeatureCollectionFactory;
import de.midazo.giub.sfjava.CFeatureFactory;
import de.midazo.giub.sfjava.CFeatureType;
import de.midazo.giub.sfjava.CFeatureTypeFactory;
import de.midazo.giub.sfjava.CGeometry;
import de.midazo.giub.sfjava.CLineString;
import de.midazo.giub.sfjava.CLineStringFactory;
import de.midazo.giub.sfjava.CLinearPolygon;
import de.midazo.giub.sfjava.CLinearPolygonFactory;
import de.midazo.giub.sfjava.CMultiLineString;
import de.midazo.giub.sfjava.CMultiLineStringFactory;
import de.midazo.giub.sfjava.CMultiLinearPolygon;
import de.midazo.giub.sfjava.CMultiLinearPolygonFactory;
import de.midazo.giub.sfjava.CMultiPoint;
import de.midazo.giub.sfjava.CMultiPointFactory;
import de.midazo.giub.sfjava.CPoint;
import de.midazo.giub.sfjava.CPointFactory;
import de.midazo.giub.sfjava.CSpatialReferenceSystem;
import de.midazo.giub.shpapi.DBaseException;
import de.midazo.giub.shpapi.HasNoDBaseFileException;
import de.midazo.giub.shpapi.SHPEnvelope;
import de.midazo.giub.shpapi.SHPException;
import de.midazo.giub.shpapi.ShapeFile;

import java.util.Vector;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.PropertiesInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

/**
 * The Class <code>SFBuilder</code> creates a Feature Collection and Feature Type from a ESRI
 * Shape File. The result is in-memory and not saved afterwards. It can be retrieved via the
 * method createFeatureCollection(SFQuery).
 * 
 * @see FeatureCollection
 */
//Zur Info: die Klasse ist im Moment HART mit dem Attribut 1 verknüpft 
public class SFBuilder {

	/**
	 * Holds the features selected by the most recent createFeatureCollection call; each call
	 * overwrites it, so the builder keeps only the last result.
	 */
	Feature[] features = null;

	/**
	 * @param SFQuery query, Query des Resultatsets, bestimmt, welche Daten aus Shape bzw. DBF-File
	 *        gelesen werden sollen
	 */
	public FeatureCollection createFeatureCollection(SFQuery query) throws SFQueryException {

		// Returns a collection whose type is named after the data source path and whose members
		// are the features chosen by the query; the rectangle takes precedence over attribute
		// selection.
		org.opengis.sfcorba.FeatureType featurecollectiontype = null;
		org.opengis.sfcorba.FeatureType featuretype = null;

		ShapeFile mySHP = null;
		// Any exception while opening is only printed; mySHP then stays null, and the check below
		// turns that into an SFQueryException.
		try {
			mySHP = new ShapeFile(query.dataSource);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// The dBase table is required because type construction and the rectangle path read column
		// names, column types and rows from it.
		if (mySHP == null || !mySHP.hasDBaseFile()) {
			throw new SFQueryException("shapefile with .shp, .shx and .dbf needed: " + query.dataSource);
		}

		// Both types are built before selection because the selection methods need the element
		// type to create each feature and, on the rectangle path, to size its name-value pairs.
		featurecollectiontype = this.getFeatureCollectionType(query.dataSource);
		featuretype = this.getFeatureType(query.dataSource, mySHP);
		// When a rectangle is set, attributes and values are ignored even if they are also given.
		// With neither set, or with attributes but no values, the query is rejected. Only
		// queryAttributes[0] is passed on, so further attribute names have no effect.
		if (query.queryRectangle != null) {
			//block fuer abfrage innerhalb eines Bereiches
			this.features = this.getFeatures(mySHP, featuretype, query.queryRectangle);
		} else if (query.queryAttributes != null && query.queryValues != null) {
			//block fuer Abfrage nach Attributen
			//Abfrage nach Attribut ist laut Klasse ShapeFile nur mit einen Attribut möglich !!
			this.features = this.getFeatures(mySHP, featuretype, query.queryAttributes[0], query.queryValues);
		}
		else {
			throw new SFQueryException();

		}

		org.opengis.sfcorba.FeatureCollectionFactory CollectionFactory = new CFeatureCollectionFactory();
		CFeatureCollection feacoll = null;

		// The collection gets exactly one property value, matching the single Project definition
		// made by getFeatureCollectionType.
		NVPair[] nvpair = new NVPair[1];
			nvpair[0] = new NVPair("Project", "GIS-Pool");
		try {
			// Type, property and feature validation failures from the factory are rethrown as
			// SFQueryException with the factory's message. Null entries left in features by the
			// selection methods reach the factory unchanged.
			feacoll = (CFeatureCollection) CollectionFactory.createFromSequence(featurecollectiontype, nvpair, this.features);
		} catch (FeatureTypeInvalid e) {
			throw new SFQueryException("Feature Type not valid while creating FeatureCollection: " + e.getMessage());
		} catch (PropertyInvalid e) {
			throw new SFQueryException("Property not valid while creating FeatureCollection: " + e.getMessage());
		} catch (FeatureInvalid e) {
			throw new SFQueryException("Feature not valid while creating FeatureCollection: " + e.getMessage());
		}
		return feacoll;
	}

	/**
	 * Maps a dBase field type letter to the Java type name used in property definitions, ignoring
	 * case. For example, N and F both give Double, and C, M and L give String. Any unlisted letter
	 * is reported on standard output and falls back to String, so an unknown column never stops
	 * type construction.
	 */
	private String debase2Java(String s) {
		//Methode wandelt DBASE-Format (ASCII) in Java-Format

		//  IS THERE A WAY TO RETRIEVE DATATYPES FROM dBase FILE PROPERTIES???
		//NO!!
		String javasyntax = "";
		if (s.equalsIgnoreCase("C")) //char
			{
			javasyntax = "String";
		} else if (s.equalsIgnoreCase("F")) //float
			{
			javasyntax = "Double";
		} else if (s.equalsIgnoreCase("N")) //numeric
			{
			javasyntax = "Double";
		} else if (s.equalsIgnoreCase("M")) //memo
			{
			javasyntax = "String";
		} else if (s.equalsIgnoreCase("L")) //logical
			{
			javasyntax = "String";
		} else if (s.equalsIgnoreCase("D")) //Date im Format YYYYMMDD
			{
			javasyntax = "Date";
		} else
			//Binare Datei?!?
			if (s.equalsIgnoreCase("B")) {
			javasyntax = "ByteArrayOutputStream";
		} else {
			System.out.println("Datatype in DBaseFile not known!");
			javasyntax = "String";
		}
		return javasyntax;
	}

	//F3: liefert einen Feature Type (nur 1!!, nicht gesetzte Parameter= null)
	private FeatureType getFeatureCollectionType(String name) {
		// Builds the collection type with one non-geometry String property, Project, and a base
		// type called parent that holds the same definition. On InvalidParams the message is
		// printed and null is returned, and that null then reaches the collection factory.
		org.opengis.sfcorba.FeatureType colfeaturetype = null;
		org.opengis.sfcorba.FeatureTypeFactory myFactory = new CFeatureTypeFactory();
		PropertyDef propdef[] = new PropertyDef[1];
			//immer auf "Geometry", "Geometry", true setzen ??
		propdef[0] = new PropertyDef("Project", "String", false);
		CFeatureType basetype[] = new CFeatureType[1];
		basetype[0] = new CFeatureType("parent", propdef);
		try {
				colfeaturetype = (CFeatureType) myFactory.create(name, propdef, basetype);
				System.out.println("Name of collection FeaturyType :" + colfeaturetype.name() + "\n");
		} catch (InvalidParams e) {
			System.out.println("Parameters Invalid: " + e.getMessage());
		}
		return colfeaturetype;
	}

	//F2: liefert einen Feature Type (nur 1!!)
	private FeatureType getFeatureType(String name, ShapeFile myShape) {
		// Builds the element type, named as the data source path plus _element, with a base type
		// parent that is given a null property array. For a table with columns NAME (C) and AREA
		// (N), the property list is Geometry:Geometry, NAME:String, AREA:Double.
		org.opengis.sfcorba.FeatureTypeFactory myFactory = new CFeatureTypeFactory();
		PropertyDef propdef[] = null;
		CFeatureType basetype[] = new CFeatureType[1];
		basetype[0] = new CFeatureType("parent", propdef);
		org.opengis.sfcorba.FeatureType featuretype = null;
		String[] datatypes = null;
		Object attrib = null;
		String[] propnames = null;
		try {
			// Column types here and column names below are read in two separate calls; the
			// definition loop pairs them by index, so entry p of each must describe the same
			// column.
			datatypes = myShape.getDataTypes();
		} catch (DBaseException e) {
			System.out.println("Problem with DBaseFile while reading attributes" + e.getMessage());
		} catch (HasNoDBaseFileException e) {
			System.out.println("Could not find DBaseFile " + e.getMessage());
		}
		// dtypes has one entry per dBase column, in the order getDataTypes returns them.
		String[] dtypes = new String[java.lang.reflect.Array.getLength(datatypes)];
		//Extrahiert anz attribute und schreibt diese in dtypes

		for (int i = 0; i < java.lang.reflect.Array.getLength(datatypes); ++i) {
			//rufe methode auf die datantyp in shape in java uebersetzt
			dtypes[i] = this.debase2Java(datatypes[i]);
		}
		try {
			propnames = myShape.getProperties();
		} catch (DBaseException e) {
			System.out.println("Problem with DBaseFile while reading attriubes" + e.getMessage());
		} catch (HasNoDBaseFileException e) {
			System.out.println("Could not find DBaseFile " + e.getMessage());
		}
			//immer auf "Geometry", "Geometry", true setzen ??
		PropertyDef propdef1[] = new PropertyDef[java.lang.reflect.Array.getLength(dtypes) + 1];
		// Geometry is the only property flagged true and always sits at index 0, so column p lands
		// at index p+1. The rectangle path writes its pairs using the same layout.
		propdef1[0] = new PropertyDef("Geometry", "Geometry", true);
		for (int p = 0; p < java.lang.reflect.Array.getLength(dtypes); ++p) {
			System.out.println("Now the " + p + ". PropertyDef is defined\n");
			propdef1[p + 1] = new PropertyDef(propnames[p], dtypes[p], false);
		}
		try {
			// On InvalidParams the message is printed and null is returned;
			// createFeatureCollection hands that value to getFeatures without a check.
			featuretype = (CFeatureType) myFactory.create(name + "_element", propdef1, basetype);

		} catch (InvalidParams e) {
			System.out.println("Invalid Parameters while creating Feature Type: " + e.getMessage() + "\n");
			//Hier soll Program auf Nullpointer laufen
		}

		return featuretype;
	}

	//F1: liefert eine Sequenz von Features zurück, es werden alle Features eines Shape Files gelesen, abhängig vom übergebenen bounding rectangle
	//result als Array?!
	private Feature[] getFeatures(ShapeFile myShape, org.opengis.sfcorba.FeatureType feaType, SHPEnvelope recBound) {
		// Builds one feature per record number that getGeoNumbersByRect returns for recBound. For
		// each record it reads the geometry, converts it by discriminator, reads the column names
		// and the row, and fills pairs with Geometry first and then each column value. If the ID
		// list cannot be read, an empty array is returned; failures for a single record are
		// printed and leave that slot null or the geometry null.
		CSpatialReferenceSystem mySrs = new CSpatialReferenceSystem();
		int featureNo = 0;
		int[] getFeaID = null;
		int discriminator = 0;
		WKSGeometry myWKBGeo = null;
		org.opengis.sfcorba.WKSPoint myWKBpoi = null;
		org.opengis.sfcorba.WKSMultiPoint myWKBmultipoi = null;
		CGeometry myPoi = null;
		Vector propVal = null;
		String[] proName = null;
		String[] proType = null;
		org.opengis.sfcorba.PointFactory myPointFactory = new CPointFactory();
		org.opengis.sfcorba.MultiPointFactory myMultiPointFactory = new CMultiPointFactory();
		org.opengis.sfcorba.LineStringFactory myLineStringFactory = new CLineStringFactory();
		org.opengis.sfcorba.MultiLineStringFactory myMultiLineStringFactory = new CMultiLineStringFactory();
		org.opengis.sfcorba.LinearPolygonFactory myLinearPolygonFactory = new CLinearPolygonFactory();
		org.opengis.sfcorba.MultiLinearPolygonFactory myMultiLinearPolygonFactory = new CMultiLinearPolygonFactory();
		org.opengis.sfcorba.FeatureFactory myFeatureFactory = new CFeatureFactory();
		try {
			//array mit den IDs der ausgewählten shapes
			getFeaID = myShape.getGeoNumbersByRect(recBound);
		} catch (java.io.IOException e) {
			System.out.println(e.getMessage());
		}

		if (getFeaID == null) {
			return new Feature[0];
		}
		//array enthält Sequenz aller Features, wird an aufrufende Methode zurückgeliefert
		Feature[] fea = new Feature[java.lang.reflect.Array.getLength(getFeaID)];

		for (featureNo = 0; featureNo < java.lang.reflect.Array.getLength(getFeaID); ++featureNo) {
			// Reset per record so that a geometry from the previous record is never attached when
			// reading or conversion fails for this one.
			myWKBGeo = null;
			myPoi = null;
			try {
				myWKBGeo = myShape.getWKSByRecNo(getFeaID[featureNo]);
			} catch (java.io.IOException e) {
				System.out.println(e.getMessage());
			} catch (java.lang.NullPointerException e) {
				System.out.println(e.getMessage());
			}

			try {
				discriminator = myWKBGeo.discriminator().value();
			} catch (Exception e) {
				System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
			}
			// Discriminator values 0 to 3 select point, multipoint, line string and multi line
			// string, and 5 and 6 select linear polygon and multi linear polygon. Any other value,
			// including 4, prints a message and leaves myPoi null, so the feature is created with
			// a null geometry.
			switch (discriminator) {
				case 0 : //Point
					try {
						myPoi = (CPoint) myPointFactory.create_from_WKSPoint(mySrs, myWKBGeo.point());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 1 : //MultiPoint
					try {
						myPoi = (CMultiPoint) myMultiPointFactory.create_from_WKSMultiPoint(mySrs, myWKBGeo.multi_point());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 2 : //LineString
					try {
						myPoi = (CLineString) myLineStringFactory.create_from_WKSLineString(mySrs, myWKBGeo.line_string());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 3 : //MultiLineString
					try {
						myPoi = (CMultiLineString) myMultiLineStringFactory.create_from_WKSMultiLineString(mySrs, myWKBGeo.multi_line_string());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 5 : //LinearPolygon
					try {
						myPoi = (CLinearPolygon) myLinearPolygonFactory.create_from_WKSLinearPolygon(mySrs, myWKBGeo.linear_polygon());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 6 : //MultiLinearPolygon
					try {
						myPoi = (CMultiLinearPolygon) myMultiLinearPolygonFactory.create_from_WKSMultiLinearPolygon(mySrs, myWKBGeo.multi_linear_polygon());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				default :
					System.out.println("Bad discriminator value for WKS-Type!\n");
			}

			// The pair array length comes from the element type's property definition sequence.
			// The loop below writes Geometry at 0 and column k at k+1, so this length must be at
			// least the column count plus one; three columns need four slots.
			NVPair[] nvpair = new NVPair[java.lang.reflect.Array.getLength(feaType.get_property_def_sequence(0, 0))];
			try {
				// Column names are read again for every record; they supply both the pair names
				// and the loop bound below.
				proName = myShape.getProperties();
			} catch (DBaseException e) {
				System.out.println("Problem with DBaseFile while reading attributes" + e.getMessage());
			} catch (HasNoDBaseFileException e) {
				System.out.println("Could not find DBaseFile " + e.getMessage());
			}
			try {
				proType = myShape.getDataTypes();
			} catch (DBaseException e) {
				System.out.println("Problem with DBaseFile while reading attriubes" + e.getMessage());
			} catch (HasNoDBaseFileException e) {
				System.out.println("Could not find DBaseFile " + e.getMessage());
			}
			try {
				// A record whose row cannot be read is skipped with continue, which leaves its
				// slot in fea null.
				propVal = myShape.getRow(getFeaID[featureNo]);
			} catch (DBaseException e) {
				System.out.println("Problem with DBaseFile while reading attriubes" + e.getMessage());
				continue;
			} catch (HasNoDBaseFileException e) {
				System.out.println("Could not find DBaseFile " + e.getMessage());
				continue;
			}

			// Row values are matched to names by position: value k of the row becomes the pair
			// named by column k, at pair index k+1.
			nvpair[0] = new NVPair("Geometry", myPoi);
			for (int i = 1; i < java.lang.reflect.Array.getLength(proName) + 1; ++i) {
				nvpair[i] = new NVPair(proName[i - 1], propVal.elementAt(i - 1));
			}
			try {
				// Feature creation errors are printed and leave this slot null; the loop carries
				// on with the next record.
				fea[featureNo] = (CFeature) myFeatureFactory.create_feature(feaType, nvpair);
			} catch (FeatureTypeInvalid e) {
				System.out.println("FeatureType invalid " + e.getMessage());
			} catch (PropertiesInvalid e) {
				System.out.println("Properties invalid!" + e.getMessage());
			} catch (NullPointerException e) {
				System.out.println("NullPointerException!" + e.getMessage());
			}
		}
		return fea;
	}

	//F1: liefert eine Sequenz von Features zurück, abhängig von Wert des Attributes aus XApp kommend
	//Welche Features gemäß bestimmtem Attribut ausgesucht wurden
	private Feature[] getFeatures(ShapeFile myShape, org.opengis.sfcorba.FeatureType feaType, String attribut, String[] values) {
		// Turns each geometry that getWKSByAttribute returns for the attribute and its values into
		// a feature. Unlike the rectangle path, it works directly on the returned geometries,
		// reads no rows, and gives each feature only the Geometry pair through a one-element
		// array. If the read fails, an empty array is returned.
		CSpatialReferenceSystem mySrs = new CSpatialReferenceSystem();
		int featureNo = 0;

		//Sequenz von Sequenz!!
		Object getFeaID = null;
		int discriminator = 0;
		WKSGeometry[] myWKBGeo = null;
		org.opengis.sfcorba.WKSPoint myWKBpoi = null;
		NVPair[] nvpair = new NVPair[1];

		CGeometry myPoi = null;
		org.opengis.sfcorba.PointFactory myPointFactory = new CPointFactory();
		org.opengis.sfcorba.MultiPointFactory myMultiPointFactory = new CMultiPointFactory();
		org.opengis.sfcorba.LineStringFactory myLineStringFactory = new CLineStringFactory();
		org.opengis.sfcorba.MultiLineStringFactory myMultiLineStringFactory = new CMultiLineStringFactory();
		org.opengis.sfcorba.LinearPolygonFactory myLinearPolygonFactory = new CLinearPolygonFactory();
		org.opengis.sfcorba.MultiLinearPolygonFactory myMultiLinearPolygonFactory = new CMultiLinearPolygonFactory();
		org.opengis.sfcorba.FeatureFactory myFeatureFactory = new CFeatureFactory();
		try {
			//Geometrien der ausgewählten shapes
			myWKBGeo = myShape.getWKSByAttribute(attribut, values);
		} catch (DBaseException e) {
			System.out.println(e.getMessage());
		} catch (SHPException e) {
			System.out.println(e.getMessage());
		}

		if (myWKBGeo == null) {
			return new Feature[0];
		}
		//Features enthält Sequenz aller Features, wird an aufrufende Methode zurückgeliefert
		Feature[] fea = new Feature[java.lang.reflect.Array.getLength(myWKBGeo)];
		System.out.println("The resultset includes " + java.lang.reflect.Array.getLength(myWKBGeo) + " shapes \n");

		for (featureNo = 0; featureNo < java.lang.reflect.Array.getLength(myWKBGeo); ++featureNo) {
			// Cleared for each shape so that a failed conversion leaves null rather than the
			// previous shape's geometry.
			myPoi = null;
			try {
				discriminator = myWKBGeo[featureNo].discriminator().value();
			} catch (Exception e) {
				System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
			}
			// Uses the same discriminator mapping as the rectangle path; unmatched values,
			// including 4, give a null geometry.
			switch (discriminator) {
				case 0 : //Point
					try {
						myPoi = (CPoint) myPointFactory.create_from_WKSPoint(mySrs, myWKBGeo[featureNo].point());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 1 : //MultiPoint
					try {
						myPoi = (CMultiPoint) myMultiPointFactory.create_from_WKSMultiPoint(mySrs, myWKBGeo[featureNo].multi_point());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 2 : //LineString
					try {
						myPoi = (CLineString) myLineStringFactory.create_from_WKSLineString(mySrs, myWKBGeo[featureNo].line_string());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 3 : //MultiLineString
					try {
						myPoi = (CMultiLineString) myMultiLineStringFactory.create_from_WKSMultiLineString(mySrs, myWKBGeo[featureNo].multi_line_string());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 5 : //LinearPolygon
					try {
						myPoi = (CLinearPolygon) myLinearPolygonFactory.create_from_WKSLinearPolygon(mySrs, myWKBGeo[featureNo].linear_polygon());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				case 6 : //MultiLinearPolygon
					try {
						myPoi = (CMultiLinearPolygon) myMultiLinearPolygonFactory.create_from_WKSMultiLinearPolygon(mySrs, myWKBGeo[featureNo].multi_linear_polygon());
					} catch (Exception e) {
						System.out.println("Exception while trying to determine WKSType :" + e.getMessage());
					}
					break;
				default :
					System.out.println("Bad discriminator value for WKS-Type!\n");
			}

			// Only index 0 is filled, so the feature carries no attribute values even though its
			// type defines the dBase columns.
			nvpair[0] = new NVPair("Geometry", myPoi);

			try {
				// Errors are only printed and leave this slot null; the remaining shapes are still
				// processed.
				fea[featureNo] = (CFeature) myFeatureFactory.create_feature(feaType, nvpair);
			} catch (FeatureTypeInvalid e) {
				System.out.println("FeatureType invalid " + e.getMessage());
			} catch (PropertiesInvalid e) {
				System.out.println("Properties invalid!" + e.getMessage());
			} catch (NullPointerException e) {
				System.out.println("NullPointerException!" + e.getMessage());
			}
		}
		return fea;
	}

}
