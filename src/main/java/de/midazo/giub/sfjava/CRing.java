package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Ring;

/**
 * Abstract class:  CRing<p>
 * Description:     Corresponds to ring<p>
 */

public abstract class CRing extends CCurve implements Ring {

}
