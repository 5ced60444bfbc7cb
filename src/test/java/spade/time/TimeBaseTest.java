/*
 * Tests the time classes: arithmetic, comparison and precision of Date, masks over stepped
 * TimeCount ranges, and selection of hours in time cycles. It also checks how FocusInterval keeps
 * its current interval inside the data interval. Last, it finds interval indexes over a list of
 * break moments.
 */
package spade.time;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class TimeBaseTest {
  static Date date(String s) {
    Date d=new Date();
    d.setDateScheme("dd/mm/yyyy hh:tt");
    assertTrue(d.setMoment(s),s);
    return d;
  }

  @Test
  void dateArithmeticAndComparison() {
    Date d1=date("30/12/2019 23:30"), d2=date("01/01/2020 00:10");
    // Without a unit the difference is in minutes: one whole day of 1440 plus 40 minutes from
    // 23:30 to 00:10, which gives 1480.
    assertEquals(40+24*60,d2.subtract(d1));
    // By day the difference is 2, since two day boundaries are crossed; by year it is 1, although
    // less than two days pass.
    assertEquals(2,d2.subtract(d1,'d'));
    assertEquals(1,d2.subtract(d1,'y'));
    assertTrue(d1.compareTo(d2)<0);
    Date d3=d1.getCopy();
    // Adding the same 1480 minutes to a copy restores d2; the copy leaves d1 unchanged.
    d3.add(40+24*60);
    assertEquals(d2,d3);
    assertEquals("01/01/2020 00:10",d3.toString());
    // At day precision the moments of the same day are equal.
    Date a=date("01/01/2020 08:00"), b=date("01/01/2020 17:45");
    // Lowering a's precision to days makes it equal to a moment later on the same day.
    a.setPrecision('d');
    assertEquals(0,a.compareTo(b));
    assertFalse(new Date().setMoment("not a date"));
    Date g=new Date();
    // GregorianCalendar months start at 0, so 1 is February; the date then holds seconds, and
    // add(1) raises them from 5 to 6.
    g.setDate(new GregorianCalendar(2021,1,28,12,0,5));
    g.add(1);
    assertEquals(6,g.getElementValue('s'));
  }

  @Test
  void timeMaskAndCycles() {
    TimeMask m=new TimeMask();
    // Times 10 to 19 in steps of 2 give the slots 10, 12, 14, 16 and 18, five in all.
    m.tStart=new TimeCount(10); m.tEnd=new TimeCount(19); m.timeStep=2;
    m.initialize();
    assertEquals(5,m.active.length);
    // There is no mask while every slot is active, and switching one off creates it.
    assertFalse(m.hasMask());
    m.active[2]=false;
    assertTrue(m.hasMask());
    // 15 falls in slot 2, which begins at 14; 14 is in the inactive slot, 16 is not, and 25 is
    // outside, giving -1.
    assertEquals(2,m.indexOf(new TimeCount(15)));
    assertFalse(m.isActive(new TimeCount(14)));
    assertTrue(m.isActive(new TimeCount(16)));
    assertEquals(-1,m.indexOf(new TimeCount(25)));
    // The interval 13 to 16 counts as active although it covers the inactive slot at 14.
    assertTrue(m.isActive(new TimeReference(new TimeCount(13),new TimeCount(16))));

    // Selection over the hours of the day; every hour is selected at first.
    SelectionInTimeCycles c=new SelectionInTimeCycles('h');
    assertTrue(c.areAllSelected());
    c.setSelected(8,false);
    assertFalse(c.satisfiesSelection(date("05/03/2020 08:15"),null));
    assertTrue(c.satisfiesSelection(date("05/03/2020 09:15"),null));
    // An interval from 07:50 to 09:00 passes, although it crosses the deselected hour 8.
    assertTrue(c.satisfiesSelection(date("05/03/2020 07:50"),date("05/03/2020 09:00")));
  }

  @Test
  void focusIntervalKeepsWithinData() {
    FocusInterval fi=new FocusInterval();
    fi.setDataInterval(new TimeCount(0),new TimeCount(100));
    assertFalse(fi.hasTimeLimits());
    int changes[]={0};
    fi.addPropertyChangeListener(e->changes[0]++);
    // The start -5 is limited to the data start 0, and the listener is told once.
    fi.setCurrInterval(new TimeCount(-5),new TimeCount(50));
    assertEquals(new TimeCount(0),fi.getCurrIntervalStart());
    assertEquals(new TimeCount(50),fi.getCurrIntervalEnd());
    assertTrue(fi.hasTimeLimits());
    // A start after the end is not applied: the end stays 50 and no second change is reported.
    fi.setCurrInterval(new TimeCount(60),new TimeCount(40));
    assertEquals(new TimeCount(50),fi.getCurrIntervalEnd());
    assertEquals(1,changes[0]);
  }

  @Test
  void intervalCoveringAllBreaks() {
    java.util.Vector<TimeMoment> br=new java.util.Vector<>();
    for (int t=10; t<=40; t+=10) br.addElement(new TimeCount(t));
    assertArrayEquals(new int[]{0,2},TimeUtil.getIndexesOfTimeIntervals(new TimeCount(5),new TimeCount(45),br,3,1,false,'\0',0));
  }
}
