// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.util;

/** Metadata of a geometry column as stored in the SDO_GEOM_METADATA views. */
public class OraGeometryMetaData implements GeometryMetaData {
    private final String tableName;
    private final String columnName;
    private final DimInfo[] dimensions;
    private final int srid;

    public OraGeometryMetaData(String tableName, String columnName, DimInfo[] dimensions, int srid)
        throws InvalidMetaDataException {
        if (dimensions == null || dimensions.length == 0)
            throw new InvalidMetaDataException("no dimensions for " + tableName + "." + columnName);
        this.tableName = tableName;
        this.columnName = columnName;
        this.dimensions = dimensions;
        this.srid = srid;
    }

    /** One dimension of the column. */
    public static class DimInfo {
        private final SDODimElement element;

        public DimInfo(SDODimElement element) {
            this.element = element;
        }
    }
}
