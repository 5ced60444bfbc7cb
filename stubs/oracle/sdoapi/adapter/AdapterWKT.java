// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.adapter;

import oracle.sdoapi.geom.GeometryFactory;

/** Adapter for well-known text (String). */
public class AdapterWKT extends GeometryAdapter {
    private final GeometryFactory factory;

    public AdapterWKT(GeometryFactory factory) {
        super("WKT", String.class);
        this.factory = factory;
    }
}
