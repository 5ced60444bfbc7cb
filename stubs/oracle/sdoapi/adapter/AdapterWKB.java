// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.adapter;

import oracle.sdoapi.geom.GeometryFactory;

/** Adapter for well-known binary (byte[]). */
public class AdapterWKB extends GeometryAdapter {
    private final GeometryFactory factory;

    public AdapterWKB(GeometryFactory factory) {
        super("WKB", byte[].class);
        this.factory = factory;
    }
}
