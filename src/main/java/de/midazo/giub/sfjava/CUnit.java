package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Unit;

/**
 * Abstract class:  CUnit<p>
 * Description:     Provides common properties of a unit<p>
 */

public abstract class CUnit implements Unit{

    /**
     * Getters return a new empty string rather than null, and code() returns 0; setters discard
     * their arguments.
     */
    public String abbreviation() {

      return new String("");

    }

    public void abbreviation(String abbreviation) {

      /* Dummy code */

    }

    public String alias() {

      return new String("");

    }

    public void alias(String alias) {

      /* Dummy code */

    }

    public String authority() {

      return new String("");

    }

    public void authority(String authority) {

      /* Dummy code */

    }

    public int code() {

      return 0;

    }

    public void code(int code) {

      /* Dummy code */

    }

    public String name() {

      return new String("");

    }

    public void name(String name) {

      /* Dummy code */

    }

    public String remarks() {

      return new String("");

    }

    public void remarks(String remarks) {

      /* Dummy code */

    }

    /**
     * Always empty, and no setter exists to change it.
     */
    public String well_known_text() {

      return new String("");

    }

}
