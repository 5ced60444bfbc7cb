/*
 * Checks which SQL OraSpatialManager prepares for geometry metadata, and which adapter it returns
 * for each format. JDK dynamic proxies implement Connection, PreparedStatement and ResultSet:
 * prepareStatement logs the SQL text, setString logs index=value, and the ResultSet has no rows,
 * so every metadata lookup misses.
 */
package oracle.sdoapi;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import oracle.sdoapi.adapter.AdapterSDO;
import org.junit.jupiter.api.Test;

/** No Oracle Spatial server here: a stand-in connection records the queries and finds no metadata row. */
class OraSpatialManagerTest {
    /**
     * The log is filled in call order by the proxies and is cleared between the two lookups of a
     * test.
     */
    final List<String> log = new ArrayList<>();

    Object proxy(Class<?> type, java.lang.reflect.InvocationHandler h) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, h);
    }

    Connection connection() {
        // next is always false, so any loop over the results ends at once; every other ResultSet
        // method returns null.
        ResultSet rs = (ResultSet) proxy(ResultSet.class, (p, m, a) -> m.getName().equals("next") ? Boolean.FALSE : null);
        return (Connection) proxy(Connection.class, (p, m, a) -> {
            // Only prepareStatement is handled; any other Connection call returns null.
            if (!m.getName().equals("prepareStatement")) return null;
            log.add((String) a[0]);
            return proxy(PreparedStatement.class, (p2, m2, a2) -> {
                if (m2.getName().equals("setString")) log.add(a2[0] + "=" + a2[1]);
                // Every query returns the same empty result set.
                return m2.getName().equals("executeQuery") ? rs : null;
            });
        });
    }

    @Test
    void metadataQueryFallsBackTo815Table() {
        // No row is found, so the result is null. The log shows the owner, table and column passed
        // in upper case, then a second query on sdo_geom_metadata without an owner and with 0 in
        // place of srid.
        assertNull(OraSpatialManager.getGeometryMetaData(connection(), "scott", "roads", "geom"));
        assertEquals(List.of(
            "SELECT diminfo, srid FROM all_sdo_geom_metadata WHERE owner = ? AND table_name = ? AND column_name = ?",
            "1=SCOTT", "2=ROADS", "3=GEOM",
            "SELECT diminfo, 0 FROM sdo_geom_metadata WHERE table_name = ? AND column_name = ?",
            "1=ROADS", "2=GEOM"), log);
        log.clear();
        // The form without an owner queries user_sdo_geom_metadata.
        OraSpatialManager.getGeometryMetaData(connection(), "roads", "geom");
        assertEquals("SELECT diminfo, srid FROM user_sdo_geom_metadata WHERE table_name = ? AND column_name = ?", log.get(0));
    }

    @Test
    void adapterLookup() {
        // WKT resolves to an adapter, while WKB returns null in this setup.
        assertEquals("WKT", OraSpatialManager.getGeometryAdapter("WKT", null, String.class, null, null).getFormatName());
        assertNull(OraSpatialManager.getGeometryAdapter("WKB", null, String.class, null, null));
        // the SDO adapter needs a connection, so only the second form builds one
        assertNull(OraSpatialManager.getGeometryAdapter("SDO", "1.0", null, null, null));
        assertTrue(OraSpatialManager.getGeometryAdapter("SDO", "1.0", null, null, null, connection()) instanceof AdapterSDO);
    }
}
