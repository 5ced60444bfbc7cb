package de.midazo.giub.sfjava;

import org.opengis.sfcorba.SpatialReferenceInfo;

/**
 * Class:           CSpatialReferenceInfo<p>
 * Description:     Provides some common properties of a reference system.<p>
 */

public class CSpatialReferenceInfo implements SpatialReferenceInfo{

    /**
     * Every getter returns null, or 0 for code, and every setter discards its argument, so nothing
     * set here is read back.
     */
    public String abbreviation(){

      return null;

    }

    public void abbreviation(String abbreviation) {/* Dummy code */}

    public String alias(){

      return null;

    }

    public void alias(String alias){/* Dummy code */}

    public String authority(){

      return null;

    }

    public void authority(String authority) {/* Dummy code */}

    public int code(){

      return 0;

    }

    public void code(int code) {/* Dummy code */}

    public String name(){

      return null;

    }

    public void name(String name) {/* Dummy code */}

    public String remarks(){

      return null;

    }

    public void remarks(String remarks) {/* Dummy code */}

    /**
     * There is no setter, and the value is null for every instance, including
     * CSpatialReferenceSystem, which inherits it unchanged.
     */
    public String well_known_text(){

      return null;

    }

}
