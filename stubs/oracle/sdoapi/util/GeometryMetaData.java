// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.util;

/** Dimension bounds and SRID of a geometry column. */
public interface GeometryMetaData {
}
