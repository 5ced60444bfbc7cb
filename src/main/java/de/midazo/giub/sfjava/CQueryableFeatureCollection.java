/*
 * Reads a shapefile into an in-memory feature collection for an SFQuery. createFeatureCollection
 * opens the file and builds a collection type that has one Project property. It also builds an
 * element type whose first property is the geometry, followed by one property per dBase field. It
 * then selects features either by rectangle or by attribute values and hands them to a
 * CFeatureCollectionFactory. Both getFeatures variants convert each WKS geometry with the geometry
 * factory that matches its discriminator value, and a record that fails leaves a null slot in the
 * returned array. The features field keeps the array from the latest call, and the query-language
 * methods return null or an empty iterator.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.SFQuery;
import de.midazo.giub.appbuilder.SFQueryException;
import de.midazo.giub.shpapi.DBaseException;
import de.midazo.giub.shpapi.HasNoDBaseFileException;
import de.midazo.giub.shpapi.SHPEnvelope;
import de.midazo.giub.shpapi.SHPException;
import de.midazo.giub.shpapi.ShapeFile;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Properties;
import java.util.Vector;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureCollectionFactory;
import org.opengis.sfcorba.FeatureFactory;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.FeatureTypeFactory;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.LineStringFactory;
import org.opengis.sfcorba.LinearPolygonFactory;
import org.opengis.sfcorba.MultiLineStringFactory;
import org.opengis.sfcorba.MultiLinearPolygonFactory;
import org.opengis.sfcorba.MultiPointFactory;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.PointFactory;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.QueryResultSetIterator;
import org.opengis.sfcorba.QueryableFeatureCollection;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.InvalidGeometry;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidQuery;
import org.opengis.sfcorba.exceptions.InvalidSpatialOperator;
import org.opengis.sfcorba.exceptions.PropertiesInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;
import org.opengis.sfcorba.exceptions.QLType;
import org.opengis.sfcorba.exceptions.QueryLanguageTypeNotSupported;
import org.opengis.sfcorba.exceptions.QueryProcessingError;
import org.opengis.sfcorba.exceptions.SpatialOperatorType;

/**
 * Class:           CQueryableFeatureCollection<p>
 * Description:     Represents an QueryableFeatureCollection.<p>
 */

public class CQueryableFeatureCollection extends CFeatureCollection implements QueryableFeatureCollection {

    // features read by the last call of createFeatureCollection
    Feature[] features = null;

    // Creates an in-memory FeatureCollection from SFQuery object
    public FeatureCollection createFeatureCollection(SFQuery query) throws de.midazo.giub.appbuilder.SFQueryException {
        // Read data from data source
        // 1. FeatureCollection Type
        FeatureType CollectionType;
        // 2. FeatureType of the elements
        // should be modified to support multiple geometries in a FeatureType
        FeatureType ElementType;
        // 3. FeatureCollection
        FeatureCollection collection;

        // Any exception from opening the data source is printed and reported as an
        // SFQueryException.
        ShapeFile myData = null;

        try {

            myData = new ShapeFile(query.dataSource);

        } catch (Exception e) { System.out.println (e.toString()); throw new de.midazo.giub.appbuilder.SFQueryException();}

        // the collection's FeatureType
        CollectionType = this.getFeatureCollectionType(query.dataSource);
        // the elements (feature) FeatureType
        ElementType = this.getFeatureType(query.dataSource, myData);
        // Read features from data source
        // use rectangular query if available
        if (query.queryRectangle != null) {

            // The rectangle takes precedence, so when a query carries both a rectangle and
            // attributes, the attributes are ignored. The result replaces whatever the features
            // field held from an earlier call.
            features = this.getFeatures(myData, ElementType, query.queryRectangle);

        } else if ((query.queryAttributes != null) && (query.queryValues != null)) {
            // use attribute query if there is no rectangular query available
            // currently only the first attribute will be taken into account
            features = this.getFeatures(myData, ElementType, query.queryAttributes[0],
                query.queryValues);

        } else { // no search criterion available => throw exception

            // Reached when there is no rectangle and either queryAttributes or queryValues is
            // null. The ShapeFile is already constructed and both types are built, but no feature
            // has been read.
            throw new de.midazo.giub.appbuilder.SFQueryException();

        }

        // create FeatureCollection
        FeatureCollectionFactory ColFac = new CFeatureCollectionFactory();

		// Fill FeatureCollection with features

        	collection = null;

           try {

		    // The collection gets one property, Project = GIS-Pool, which matches the single
		    // PropertyDef declared by getFeatureCollectionType. features may contain null slots
		    // left by skipped records. The factory result is cast to CFeatureCollection.
		    collection = (CFeatureCollection)ColFac.createFromSequence(CollectionType, new NVPair[] { new NVPair("Project", "GIS-Pool")}, features);

           } catch (FeatureTypeInvalid e) {

            // Each of the three failures is only printed. collection stays null, so the method
            // returns null instead of throwing.
            System.out.println("Feature Type not valid while creating FeatureCollection: " + e.getMessage() + "\n");

           } catch (PropertyInvalid e) {

            System.out.println("Property not valid while creating FeatureCollection: " + e.getMessage() + "\n");

           } catch (FeatureInvalid e) {

            System.out.println("Feature not valid while creating FeatureCollection: " + e.getMessage() + "\n");            

           }

		// A null return means one of the three exceptions above was caught.
		return collection;


    }

    // converts a dBase field type code to a basic java type
    private String debase2Java(String typeCode) {
        // Matching ignores case, so "n" and "N" both give Double. The result is a type name string
        // used in the PropertyDefs of getFeatureType, not a class.
        if (typeCode.equalsIgnoreCase("C")) return "String";
        else if (typeCode.equalsIgnoreCase("F")) return "Double";
        else if (typeCode.equalsIgnoreCase("N")) return "Double";
        else if (typeCode.equalsIgnoreCase("M")) return "String";
        else if (typeCode.equalsIgnoreCase("L")) return "String";
        else if (typeCode.equalsIgnoreCase("D")) return "Date";
        else if (typeCode.equalsIgnoreCase("B")) return "ByteArrayOutputStream";
        else {

            // Any other code is printed as unknown and falls back to String, so an unexpected code
            // never stops the element type from being built.
            System.out.println("Datatype in DBaseFile not known!");

            return "String";

        }

    }

    // Returns default QLType
    public QLType default_ql_type() {

    	// No default query language type is offered; callers get null.
    	return null;

    }

    // Executes query
    public QueryResultSetIterator evaluate(String query_string, QLType ql_type, NVPair[] bind_values) throws QueryLanguageTypeNotSupported, InvalidQuery, QueryProcessingError {

		// query_string, ql_type and bind_values are ignored and none of the declared exceptions is
		// thrown. Every call gets a new CQueryResultSetIterator.
		return (QueryResultSetIterator) new CQueryResultSetIterator();

    }

    // reads FeatureType to hold FeatureCollection
    private FeatureType getFeatureCollectionType(String dataSrcName) {

        FeatureType MyType = null;

        FeatureTypeFactory TypeFactory = new CFeatureTypeFactory();

        // set parent type
        PropertyDef[]  collectionPropDefs = {new PropertyDef("Project", "String", false)};
        // The parent type and the collection type share the same one-element PropertyDef array,
        // which declares Project as a String.
        CFeatureType[] collectionParents = new CFeatureType[1];
        collectionParents[0] = new CFeatureType("parent", collectionPropDefs);
		try {
			// The type is named after query.dataSource. On InvalidParams the message is printed
			// and null is returned, and createFeatureCollection passes that null on to
			// createFromSequence.
			MyType = (CFeatureType) TypeFactory.create(dataSrcName, collectionPropDefs, collectionParents);
			System.out.println("Name of collection FeaturyType :" + MyType.name() + "\n");
		}
		catch (InvalidParams ep) {
                        System.out.println("Parameters Invalid: " + ep.getMessage());
		}

       return MyType;

    }

    // create FeatureType (name may not be empty string) and returns type
    private FeatureType getFeatureType(String srcName, ShapeFile shpFile) {

        FeatureTypeFactory FeatTypeFactory = new CFeatureTypeFactory();
        // set parent type
        PropertyDef[] propDefs = null;
        CFeatureType[] parents = new CFeatureType[1];
        // Unlike the collection type, the parent here is built with a null PropertyDef array.
        parents[0] = new CFeatureType("parent", propDefs);
        CFeatureType myType = null;
        String[] dataTypes = null;
        String verbose = null;
        // retrieve data types from shape file
        try {

            // If the dBase file is missing or unreadable, the exception is only printed and
            // the type gets no dBase fields.
            dataTypes = shpFile.getDataTypes();

        } catch (DBaseException e) {

            System.out.println("Problem with DBaseFile while reading attributes" + e.getMessage());

        } catch (HasNoDBaseFileException e) {

            System.out.println("Could not find DBaseFile " + e.getMessage());

        }
        // Without dBase types the array becomes empty, so the element type holds only the Geometry
        // property.
        if (dataTypes == null) dataTypes = new String[0];
        // translate from dBase field type code to java type name
        String[] omgDataTypes = new String[Array.getLength(dataTypes)];

        // Type codes map one to one by index; for example {"C","N"} becomes {"String","Double"}.
        for (int i = 0; i < Array.getLength(dataTypes); i++) {

            verbose = debase2Java(dataTypes[i]);
            omgDataTypes[i] = verbose;

        }
        // retrieve parent type data fields(i.e. attributes)
        String[] attributes = null;

        try {

            // Field names are read separately from the types, and the loop below indexes them by
            // the same position as omgDataTypes. It therefore needs attributes to be non-null and
            // at least as long as omgDataTypes whenever there are type codes.
            attributes = shpFile.getProperties();

        } catch (DBaseException e) {

            System.out.println("Problem with DBaseFile while reading attriubes" + e.getMessage());

        } catch (HasNoDBaseFileException e) {

            System.out.println("Could not find DBaseFile " + e.getMessage());

        }
        // set PropertyDef property names for FeatureType
        PropertyDef[] MyPropDefs = new PropertyDef[Array.getLength(omgDataTypes) + 1];

        // Slot 0 always holds the geometry, so dBase field i lands at slot i + 1. With names
        // {NAME, POP} and codes {C, N}, the defs are Geometry, NAME:String and POP:Double. The
        // rectangle reader fills its rows in the same order.
        MyPropDefs[0] = new PropertyDef("Geometry", "Geometry", true);

        for (int i = 0; i < Array.getLength(omgDataTypes); i++) {

            PropertyDef field = new PropertyDef(attributes[i], omgDataTypes[i], false);

            MyPropDefs[i + 1] = field;

        }

        try {

            // The element type is named after the source plus the suffix _element. On
            // InvalidParams the message is printed and null is returned.
            myType = (CFeatureType) FeatTypeFactory.create(srcName + "_element", MyPropDefs, parents);

        } catch (InvalidParams ep) {

            System.out.println("Invalid Parameters while creating Feature Type: " + ep.getMessage() + "\n");

        }

        return myType;

    }

    // reads shape file with a two step approach
    // 1. find the records inside the rectangle
    // 2. read geometry and DBase attributes of each record
    private Feature[] getFeatures (ShapeFile shpFile, FeatureType myType, SHPEnvelope myRectangle) {

        // One spatial reference system and one factory per geometry kind are created for each call
        // and shared by all records.
        CSpatialReferenceSystem SRS = new CSpatialReferenceSystem();
        int[] recordNumbers = null;
        WKSGeometry myGeometry = null;
        int MyWKSType = 0;
        CGeometry myGeometry2 = null;
        Vector<Object> myAttributes = null;
        String[] columnNames = null;


        PointFactory PointFac = new CPointFactory();
        MultiPointFactory MPointFac = new CMultiPointFactory();
        LineStringFactory LSFac = new CLineStringFactory();
        MultiLineStringFactory MLSFac = new CMultiLineStringFactory();
        LinearPolygonFactory LPFac = new CLinearPolygonFactory();
        MultiLinearPolygonFactory MLPFac = new CMultiLinearPolygonFactory();
        FeatureFactory myFactory = new CFeatureFactory();

        // get the numbers of all records inside the rectangle
        try {

            // If the lookup throws, the message is printed and no features are returned.
            recordNumbers = shpFile.getGeoNumbersByRect (myRectangle);

        } catch (IOException e) {

            System.out.println(e.getMessage());

        }

			// iterate over all records

			// Create Feature elements to be returned

			if (recordNumbers == null) return new Feature[0];
			// There is one slot per record number found in the rectangle. Slots of skipped records
			// stay null, so the returned array may hold nulls.
			Feature[] MyFeatures = new Feature[Array.getLength(recordNumbers)];

        for (int i =0; i < (Array.getLength(recordNumbers)); i++) {
            myGeometry = null;
            myGeometry2 = null;
            myAttributes = null;
            // read geometry from shape file and convert to org.opengis.sfcorba
            try {
                // myGeometry and myGeometry2 are reset for each record; a record whose geometry
                // cannot be read or converted is skipped.
                myGeometry = shpFile.getWKSByRecNo(recordNumbers[i]);

            } catch (IOException e) {

                System.out.println(e.getMessage());

            } catch (java.lang.NullPointerException e) {

                System.out.println(e.getMessage());

            }

            try {
				// If the geometry read above failed, myGeometry is null and this call throws.
				// MyWKSType then keeps the value from the previous record, or 0 for the first. The
				// matching case then fails on the null geometry, and the record is skipped.
				MyWKSType = myGeometry.discriminator().value();
            }
            catch (Exception e) {
                System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
			}
            // Handled discriminator values: 0 point, 1 multipoint, 2 line string, 3 multi line
            // string, 5 linear polygon, 6 multi linear polygon. Value 4 and any other value print
            // a message and the record is skipped.
            switch (MyWKSType) {

                case 0:
                    // Each case takes the union member that matches the discriminator and casts
                    // the factory result to the concrete class. Any exception, including a
                    // ClassCastException, is printed and leaves myGeometry2 null.
                    try {
                    	myGeometry2 = (CPoint) PointFac.create_from_WKSPoint(SRS, myGeometry.point());
                    }
                    catch (Exception e) {
                        System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
                    break;

                case 1:
 					try {
						myGeometry2 = (CMultiPoint) MPointFac.create_from_WKSMultiPoint(SRS, myGeometry.multi_point());
					}
					catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
                    break;

                case 2:
 					try {
						myGeometry2 = (CLineString) LSFac.create_from_WKSLineString(SRS, myGeometry.line_string());
					}
					catch (Exception e) {
			                	System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
                    break;

                case 3:
 					try {
						myGeometry2 = (CMultiLineString) MLSFac.create_from_WKSMultiLineString(SRS, myGeometry.multi_line_string());
					}
					catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
                    break;

                case 5:
 					try {
						myGeometry2 = (CLinearPolygon) LPFac.create_from_WKSLinearPolygon(SRS, myGeometry.linear_polygon());
					}
			                catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
                    break;

                case 6:
 					try {
                    	myGeometry2 = (CMultiLinearPolygon) MLPFac.create_from_WKSMultiLinearPolygon(SRS, myGeometry.multi_linear_polygon());
					}
					catch (Exception e) {
                        System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
                    break;

                default:
					System.out.println("Bad discriminator value for WKS-Type!\n");
			}
            // Records without a converted geometry are skipped before any dBase access, and their
            // slot stays null.
            if (myGeometry2 == null) continue;

				// The row is sized by the array that the element type returns from
				// get_property_def_sequence(0, 0). It is allocated per record, so no row is shared
				// between features.
				NVPair[] MyRow = new NVPair[Array.getLength(myType.get_property_def_sequence(0, 0))];

            // read attribute values from shape file
            try {

                // Column names are read again for every record. columnNames is not reset per
                // record, so if this read fails, the names from the previous record are used.
                columnNames = shpFile.getProperties();

            } catch (DBaseException e) {

                System.out.println("Problem with DBaseFile while reading attributes" + e.getMessage());

            } catch (HasNoDBaseFileException e) {

                System.out.println("Could not find DBaseFile " + e.getMessage());

            }

            try {

                shpFile.getDataTypes();

            } catch (DBaseException e) {

                System.out.println("Problem with DBaseFile while reading attriubes" + e.getMessage());

            } catch (HasNoDBaseFileException e) {

                System.out.println("Could not find DBaseFile " + e.getMessage());

            }

				try {

	            // The values are read for the same record number as the geometry. The loop below
	            // pairs element j-1 of the Vector with column name j-1.
	            myAttributes = shpFile.getRow (recordNumbers[i]);

				} catch (DBaseException e) {

		            System.out.println("Problem with DBaseFile while reading attriubes" + e.getMessage());

				} catch (HasNoDBaseFileException e) {

		            System.out.println("Could not find DBaseFile " + e.getMessage());

				}

				// A record is skipped when either the names or the values are missing, and its
				// slot stays null.
				if (columnNames == null || myAttributes == null) continue;
				MyRow[0] = new NVPair("Geometry", myGeometry2);

            // Column j-1 goes to slot j, after the geometry in slot 0. For example, columns {NAME,
            // POP} with values {"A", 3.0} give Geometry, NAME=A and POP=3.0. The row needs at
            // least columnNames.length + 1 slots and the Vector at least columnNames.length
            // elements.
            for (int j = 1; j < (Array.getLength(columnNames) + 1); j++) {

		MyRow[j] = new NVPair(columnNames[j-1], myAttributes.elementAt(j-1));
	}


            // create feature tuple
            try {

   					// On any of the three caught exceptions the message is printed and slot i
   					// stays null. Other exceptions propagate out of getFeatures.
   					MyFeatures[i] = (CFeature) myFactory.create_feature(myType, MyRow);

					} catch (FeatureTypeInvalid e) {

     					System.out.println("FeatureType invalid " + e.getMessage());

					} catch (PropertiesInvalid e) {

           				System.out.println("Properties invalid!" + e.getMessage());

					} catch (java.lang.NullPointerException e) {

           				System.out.println("NullPointerException!" + e.getMessage());

					}


        }

		return MyFeatures;

    }

    // reads the geometries of all records whose attribute matches one of the given values
    private Feature[] getFeatures (ShapeFile shpFile, FeatureType myType, String AttributeName, String[] AttributeValue) {

        CSpatialReferenceSystem SRS = new CSpatialReferenceSystem();
        int MyWKSType = 0;
        WKSGeometry[] myGeometries = null;
        CGeometry myGeometry = null;
        // A single one-element row is created once and reused. Every feature from this query
        // carries only the Geometry pair, and slot 0 is overwritten before each create_feature
        // call.
        NVPair MyRow[] = new NVPair[1];

        PointFactory PointFac = new CPointFactory();
        MultiPointFactory MPointFac = new CMultiPointFactory();
        LineStringFactory LSFac = new CLineStringFactory();
        MultiLineStringFactory MLSFac = new CMultiLineStringFactory();
        LinearPolygonFactory LPFac = new CLinearPolygonFactory();
        MultiLinearPolygonFactory MLPFac = new CMultiLinearPolygonFactory();
        FeatureFactory myFactory = new CFeatureFactory();


        // get all entries for a specific attribute name;
        try {

            // On DBaseException or SHPException the message is printed and no features are
            // returned.
            myGeometries = shpFile.getWKSByAttribute(AttributeName, AttributeValue);

        } catch (DBaseException e) {

            System.out.println(e.getMessage());

        } catch (SHPException e) {

            System.out.println(e.getMessage());

        }

			// iterate over all records

			// Create Feature elements to be returned

			if (myGeometries == null) return new Feature[0];
			// There is one slot per returned geometry, in the order getWKSByAttribute gave them.
			// Skipped geometries leave null slots.
			Feature[] MyFeatures = new Feature[Array.getLength(myGeometries)];

        for (int i =0; i < (Array.getLength(myGeometries)); i++) {
            myGeometry = null;

			try {
				// If this throws, MyWKSType keeps the value from the previous geometry, or 0 for
				// the first.
				MyWKSType = myGeometries[i].discriminator().value();
            }
            catch (Exception e) {
                System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
			}

				// Same discriminator handling as in the rectangle query; a geometry whose
				// conversion fails or whose value is unhandled is skipped.
				switch (MyWKSType) {

                case 0:
					try {
						myGeometry = (CPoint) PointFac.create_from_WKSPoint(SRS, myGeometries[i].point());
					}
					catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
					break;

				case 1:
 					try {
						myGeometry = (CMultiPoint) MPointFac.create_from_WKSMultiPoint(SRS, myGeometries[i].multi_point());
					}
					catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
					break;

				case 2:
 					try {
						myGeometry = (CLineString) LSFac.create_from_WKSLineString(SRS, myGeometries[i].line_string());
					}
					catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
					break;

				case 3:
 					try {
						myGeometry = (CMultiLineString) MLSFac.create_from_WKSMultiLineString(SRS, myGeometries[i].multi_line_string());
					}
					catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
					break;

				case 5:
 					try {
						myGeometry = (CLinearPolygon) LPFac.create_from_WKSLinearPolygon(SRS, myGeometries[i].linear_polygon());
					}
			                catch (Exception e) {
			                    System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
					break;

				case 6:
 					try {
                    	myGeometry = (CMultiLinearPolygon) MLPFac.create_from_WKSMultiLinearPolygon(SRS, myGeometries[i].multi_linear_polygon());
					}
					catch (Exception e) {
                        System.out.println("Exception while trying to determine WKSType :"  + e.getMessage());
					}
					break;

					default:
					System.out.println("Bad discriminator value for WKS-Type!\n");
			}

           	// Only the geometry is checked. The attribute values that selected the record are not
           	// put into the feature.
           	if (myGeometry == null) continue;
           	MyRow[0] = new NVPair("Geometry", myGeometry);
			
           try {

   					// As in the rectangle reader, a failure is printed and leaves slot i null.
   					MyFeatures[i] = (CFeature) myFactory.create_feature(myType, MyRow);

					} catch (FeatureTypeInvalid e) {

     					System.out.println("FeatureType invalid " + e.getMessage());

					} catch (PropertiesInvalid e) {

           				System.out.println("Properties invalid!" + e.getMessage());

					} catch (java.lang.NullPointerException e) {

           				System.out.println("NullPointerException!" + e.getMessage());

					}

            
        }

		return MyFeatures;

    }

    // Returns an array of all supported query language definitions
    public QLType[] ql_types() {

       // No query language types are listed; the method returns null.
       return null;

    }

	public FeatureCollection query_by_properties(Properties prop, QLType ql_type, Geometry search_geom, SpatialOperatorType so_type, String[] property_names) 
				throws QueryLanguageTypeNotSupported, InvalidQuery, InvalidGeometry, QueryProcessingError, InvalidSpatialOperator
				
				{
					// All arguments are ignored and null is returned. None of the declared
					// exceptions is thrown.
					return null;

				}
}
