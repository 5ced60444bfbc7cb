/*
 * Checks a 3-d KD tree keyed by longitude, latitude and time, with exact-key search, rejection of
 * duplicate keys, and radius searches in metres and in seconds.
 */
package edu.lorvoza.cs.levy.CG;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class KDTreeTest {

    @Test
    void searchesByKeyAndByGeographicAndTemporalRadius() throws Exception {
        KDTree<String> tree = new KDTree<String>(3);
        tree.insert(new double[]{0, 0, 0}, "a");
        tree.insert(new double[]{0.005, 0, 60000}, "b");  // about 556 m east, a minute later
        tree.insert(new double[]{0, 0.02, 1000}, "c");    // about 2.2 km north, a second later
        tree.insert(new double[]{-1, -1, 7200000}, "d");
        assertEquals("b", tree.search(new double[]{0.005, 0, 60000}));
        // A key that differs only in time finds nothing.
        assertNull(tree.search(new double[]{0.005, 0, 1}));
        assertThrows(KeyDuplicateException.class, () -> tree.insert(new double[]{0, 0, 0}, "e"));

        // Within 1000 m of the origin: a at 0 m and b at about 556 m; c at about 2.2 km and d are
        // left out.
        List<String> near = tree.nearestGeo(new double[]{0, 0, 0}, 1000);
        Collections.sort(near);
        assertEquals(List.of("a", "b"), near);
        // Within 2 s of time 0, whatever the position: a at 0 s and c at 1 s; b is 60 s away.
        List<String> soon = tree.nearestTemp(new double[]{5, 5, 0}, 2);
        Collections.sort(soon);
        assertEquals(List.of("a", "c"), soon);
    }
}
