// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.sref.impl;

import java.sql.Connection;

import oracle.sdoapi.sref.SRManager;

/** Spatial reference manager, reading from the given connection when there is one. */
public class SRManagerImpl implements SRManager {
    private final Connection connection;

    public SRManagerImpl() {
        this(null);
    }

    public SRManagerImpl(Connection connection) {
        this.connection = connection;
    }
}
