/*
 * Converts between time moments, Joda Instants and "yyyy-MM-dd HH:mm:ss" strings, which are read
 * and written in UTC.
 */
package eltator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;

import org.joda.time.Instant;
import org.junit.jupiter.api.Test;

import spade.time.Date;
import spade.time.TimeCount;

class EltaTorTimeTest {

    @Test
    void timeMomentsBecomeInstants() {
        Date d = new Date();
        d.setYear(2012);
        d.setMonth(5);
        d.setDay(1);
        d.setHour(10);
        d.setMinute(2);
        d.setSecond(3);
        assertEquals("2012-05-01 10:02:03", EltaTor.instantToDateTimeString(EltaTor.timeMomentToInstant(d)));
        // A TimeCount of 90 becomes 90000 ms, so a count is read as seconds.
        assertEquals(90000L, EltaTor.timeMomentToInstant(new TimeCount(90)).getMillis());
        assertNull(EltaTor.timeMomentToInstant(null));
    }

    @Test
    void readsDateTimesInUtc() {
        Instant t = EltaTor.dateTimeStringToInstant("2012-05-01 10:02:03");
        // This is the epoch millisecond count for that time in UTC; parsing in any other zone
        // would shift it.
        assertEquals(1335866523000L, t.getMillis());
        assertEquals("2012-05-01 10:02:03", EltaTor.instantToDateTimeString(t));
        // A dotted day-first date does not match the pattern and is rejected.
        assertThrows(IllegalArgumentException.class, () -> EltaTor.dateTimeStringToInstant("01.05.2012"));
    }
}
