/*
 * Implements QueryableFeatureCollectionFactory with four creation methods: from a type with
 * properties, from another collection, from feature data and from a feature sequence. None of them
 * reads its arguments or throws a declared exception. The shown createFeatureCollection builds its
 * collection with CFeatureCollectionFactory rather than with this factory.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureData;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.QueryableFeatureCollection;
import org.opengis.sfcorba.QueryableFeatureCollectionFactory;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

/**
 * Class:           CQueryableFeatureCollectionFactory<p>
 * Description:     Factory for QueryableFeatureCollections; the creation methods are not implemented
 * and return null.<p>
 */

public class CQueryableFeatureCollectionFactory implements QueryableFeatureCollectionFactory{

    // Not implemented, returns null.
    public QueryableFeatureCollection create(FeatureType ft, NVPair[] nvps) throws
        FeatureTypeInvalid, PropertyInvalid {

        // ft and nvps are not read. The same holds for the extra collection, feature data or
        // feature arguments of the methods below.
        return null;

    }

    // Not implemented, returns null.
    public QueryableFeatureCollection createFromCollection(FeatureType ft, NVPair[] nvps, FeatureCollection fc) throws FeatureTypeInvalid,
        PropertyInvalid, FeatureInvalid {

        return null;

    }

    // Not implemented, returns null.
    public QueryableFeatureCollection createFromFeatureData(FeatureType ft, NVPair[] nvps, FeatureData[] fds)  throws
        FeatureTypeInvalid, PropertyInvalid, FeatureInvalid {

        return null;

    }

    // Not implemented, returns null.
    public QueryableFeatureCollection createFromSequence(FeatureType ft, NVPair[] nvps, Feature[] matchfeatures) throws
        FeatureTypeInvalid, PropertyInvalid, FeatureInvalid {
		 return null;
    }

}
