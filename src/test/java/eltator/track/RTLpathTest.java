/*
 * Tests RTLpath filtering and colouring on made-up tracks. path builds positions 0.1 apart in the
 * first coordinate and one minute apart in time, and mask builds an all-set bit set with chosen
 * bits cleared. Segment masks hold one bit per step between consecutive positions, and position
 * masks hold one bit per position. The tests check how getSubpaths cuts a track at cleared bits
 * and numbers the pieces, how getBaseIdFor shortens an id, and how colorCluster maps cluster ids
 * to colours.
 */
package eltator.track;

import static org.junit.jupiter.api.Assertions.*;

import de.torbevio.utils.IterableBitSet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Instant;
import org.junit.jupiter.api.Test;

class RTLpathTest {

    /**
     * Every position shares the id "T", which getSubpathID later extends with the number of the
     * piece.
     */
    private static RTLpath path(int n) {
        List<PositionT> t = new ArrayList<PositionT>();
        for (int i = 0; i < n; i++) {
            t.add(new PositionT(50 + 0.1 * i, 7.0, 1000, new Instant(60000L * i), "T", i, 1, 0, 0, null));
        }
        return new RTLpath(t, null, 0, n, 0, 2);
    }

    /**
     * The size n is the bit count; setAll runs first so that each listed index ends up cleared.
     */
    private static IterableBitSet mask(int n, int... cleared) {
        IterableBitSet m = new IterableBitSet(n);
        m.setAll();
        for (int c : cleared) m.clear(c);
        return m;
    }

    @Test
    void newPathPassesEverything() {
        RTLpath p = path(4);
        assertFalse(p.isPositionFilterApplied());
        assertFalse(p.isSegmentFilterApplied());
        assertEquals(1, p.getSubpaths(true).size());
    }

    @Test
    void segmentMaskSplitsIntoActiveAndInactiveSubpaths() {
        RTLpath p = path(6);
        // Six positions have five segments, and clearing segment 2 (positions 2 to 3) leaves
        // active pieces 0..2 and 3..5, so the cut position belongs to both pieces. The inactive
        // piece is that single segment, and subList(2, 4) covers both of its ends.
        p.setSegmentFilterMask(mask(5, 2));
        List<RTLpath> active = p.getSubpaths(true);
        assertEquals(2, active.size());
        assertEquals(p.tpos.subList(0, 3), active.get(0).tpos);
        assertEquals(p.tpos.subList(3, 6), active.get(1).tpos);
        assertEquals("T:0", active.get(0).getSubpathID());
        assertEquals("T:1", active.get(1).getSubpathID());
        List<RTLpath> inactive = p.getSubpaths(false);
        assertEquals(1, inactive.size());
        assertEquals(p.tpos.subList(2, 4), inactive.get(0).tpos);
    }

    @Test
    void filteredPositionHidesBothAdjacentSegments() {
        RTLpath p = path(6);
        // Clearing position 3 filters segments 2 (positions 2 to 3) and 3 (positions 3 to 4), so
        // the active pieces are positions 0..2 and 4..5 and position 3 is in neither.
        p.setPositionFilterMask(mask(6, 3));
        assertTrue(p.isSegmentFiltered(2));
        assertTrue(p.isSegmentFiltered(3));
        List<RTLpath> active = p.getSubpaths(true);
        assertEquals(2, active.size());
        assertEquals(p.tpos.subList(0, 3), active.get(0).tpos);
        assertEquals(p.tpos.subList(4, 6), active.get(1).tpos);
        p.clearPositionFilter();
        assertEquals(1, p.getSubpaths(true).size());
        // Six positions have segments 0 to 4, so index 5 is out of range even with no filter set.
        assertThrows(IndexOutOfBoundsException.class, () -> p.isSegmentFiltered(5));
    }

    @Test
    void baseIdDropsOnlyTheLastQualifier() {
        assertEquals("a:b", RTLpath.getBaseIdFor("a:b:3"));
        assertEquals("T", RTLpath.getBaseIdFor("T"));
    }

    @Test
    void clusterColoursFollowTheLabels() {
        List<PositionT> t = new ArrayList<PositionT>();
        for (String cid : new String[] {"2.0", "0", "7"}) {
            t.add(new PositionT(50, 7, 1000, new Instant(0), "T", 0, 1, 0, 0, cid));
        }
        Map<String, List<String>> info = new HashMap<String, List<String>>();
        info.put("Cluster label", Arrays.asList("1", "2"));
        info.put("Color", Arrays.asList("255 0 0", "0 128 255"));
        RTLpath p = new RTLpath(t, info, 0, 1, 0, 2);
        // The id "2.0" is expected to take the colour listed for label "2", and the id "0", which
        // has no label, is expected to give white.
        List<Color> c = p.colorCluster(t);
        assertEquals(new Color(0, 128, 255), c.get(0));
        assertEquals(Color.white, c.get(1));
        // An unknown label keeps the colour before it.
        assertEquals(Color.white, c.get(2));
        // Without cluster information, ids 1 to 10 get fixed colours.
        assertEquals(Color.RED, new RTLpath(t, null, 0, 1, 0, 2).colorCluster(t).get(0));
    }
}
