/*
 * Tests how EventOrganizer groups events in space and time. The organizer() helper sets a radius
 * of 2, a 100 by 100 extent, a maximum time distance of 10, a minimum group size of 2 and hull
 * building, and calls makeMatrix last. The tests cover groups of nearby events with their centre
 * and hull, the ageing and keeping of old groups, the union of groups that an event near both of
 * them joins, and an event on the upper extent corner.
 */
package spade.analysis.tools.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import spade.time.TimeCount;

class EventOrganizerTest {
  static SimpleEvent event(double x, double y, long t, String source) {
    SimpleEvent e = new SimpleEvent();
    e.x = x;
    e.y = y;
    e.tStart = e.tEnd = new TimeCount(t);
    e.evSourceId = source;
    return e;
  }

  static EventOrganizer organizer() {
    EventOrganizer org = new EventOrganizer();
    org.setMaxRad(2);
    org.setSpatialExtent(0, 0, 100, 100);
    org.setMaxTimeDistance(10);
    org.setMinGroupSize(2);
    org.setToBuildHulls(true);
    org.makeMatrix();
    return org;
  }

  @Test
  void nearbyEventsFormGroupsThatAge() {
    EventOrganizer org = organizer();
    // e1, e2 and e4 lie within the radius of 2 of each other, while e3 is far away.
    SimpleEvent e1 = event(10, 10, 1, "a"), e2 = event(11, 10, 2, "b"), e3 = event(50, 50, 3, "a"), e4 = event(10.5, 11, 4, "a");
    for (SimpleEvent e : new SimpleEvent[]{e1, e2, e3, e4}) org.addEvent(e);
    assertEquals(e1.gId, e2.gId);
    assertEquals(e1.gId, e4.gId);
    assertNotEquals(e1.gId, e3.gId);
    EventGroup g = (EventGroup) org.allGroups.elementAt(e1.gId);
    // The centre is the mean of the three events: x = (10+11+10.5)/3 = 10.5 and y = (10+10+11)/3 =
    // 31/3.
    assertEquals(10.5, g.cx, 1e-9);
    assertEquals(31.0 / 3, g.cy, 1e-9);
    // The group holds sources a and b; a appears twice but counts once.
    assertEquals(2, g.getDistinctEventSourceCount());
    GroupState last = (GroupState) g.states.lastElement();
    assertEquals(3, last.nElementsCurrent);
    assertEquals(3, last.hull.length);
    assertEquals(0.5, last.area, 1e-6); // triangle (10,10) (11,10) (10.5,11)
    org.addEvent(event(80, 80, 20, "c")); // the events before 20-10 age
    assertNull(org.allGroups.elementAt(e1.gId));
    assertEquals(1, org.oldGroups.size()); // the single-event group is too small to keep
    assertEquals(3, org.oldGroups.elementAt(0).events.size());
  }

  @Test
  void groupsWithCommonEventsJoinAUnion() {
    EventOrganizer org = organizer();
    org.setGroupMergingParams(true, 1, 3);
    List<String> changes = new ArrayList<>();
    org.addClusterListener(ev -> changes.add(ev.getPropertyName()));
    // e1 and e2 are 4 apart, more than the radius of 2, so each starts its own group; e3 at x 12
    // lies 2 from each of them.
    SimpleEvent e1 = event(10, 10, 1, null), e2 = event(14, 10, 2, null), e3 = event(12, 10, 3, null);
    org.addEvent(e1);
    org.addEvent(e2);
    assertNotEquals(e1.gId, e2.gId);
    org.addEvent(e3); // within the merging distance of both groups
    assertTrue(changes.contains("new_union"), changes.toString());
    EventGroup g1 = (EventGroup) org.allGroups.elementAt(e1.gId), g2 = (EventGroup) org.allGroups.elementAt(e2.gId);
    assertTrue(g1.uId >= 0);
    assertEquals(g1.uId, g2.uId);
    // The union's centre x must be 12, midway between e1 and e2.
    assertEquals(12, ((EventGroupUnion) org.grUnions.elementAt(g1.uId)).getCentre()[0], 1e-9);
  }

  @Test
  void eventOnTheMaximumBoundGetsAGroup() {
    EventOrganizer org = organizer();
    SimpleEvent e = event(100, 100, 1, null);
    // An event exactly on the upper corner of the extent must still be given a group.
    assertNotNull(org.addEventToGroup(e));
    assertTrue(e.gId >= 0);
  }
}
