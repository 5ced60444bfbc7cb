// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.adapter;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sdoapi.geom.GeometryFactory;

/** Adapter for MDSYS.SDO_GEOMETRY values (oracle.sql.STRUCT). */
public class AdapterSDO extends GeometryAdapter {
    private final GeometryFactory factory;
    private final Connection connection;

    public AdapterSDO(GeometryFactory factory, Connection connection) throws SQLException {
        super("SDO", oracle.sql.STRUCT.class);
        if (factory == null) throw new SQLException("no geometry factory");
        this.factory = factory;
        this.connection = connection;
    }
}
