// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.geom.impl;

import oracle.sdoapi.geom.GeometryFactory;
import oracle.sdoapi.sref.SpatialReference;

/** Geometry factory for one spatial reference (none for the no-argument form). */
public class GeometryFactoryImpl implements GeometryFactory {
    private final SpatialReference spatialReference;

    public GeometryFactoryImpl() {
        this(null);
    }

    public GeometryFactoryImpl(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }
}
