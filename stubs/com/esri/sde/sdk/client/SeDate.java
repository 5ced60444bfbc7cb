// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import java.util.Calendar;
import java.util.TimeZone;

/** A date value on the row stream, kept as a GMT calendar. */
public class SeDate {
    Calendar calendar;

    public SeDate() {
        this(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
    }

    public SeDate(Calendar calendar) {
        this.calendar = calendar;
    }

    Calendar a() {
        return calendar;
    }
}
