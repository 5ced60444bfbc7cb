// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.adapter;

/**
 * Converts geometries to and from one external format, named by format name and version.
 * The external type is the Java class that holds the format's data.
 */
public abstract class GeometryAdapter {
    private final String formatName;
    private final Class externalType;

    protected GeometryAdapter(String formatName, Class externalType) {
        this.formatName = formatName;
        this.externalType = externalType;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getFormatVersion() {
        return "1.0";
    }

    public boolean inputTypeSupported(Class type) {
        return type.isAssignableFrom(externalType);
    }

    public boolean outputTypeSupported(Class type) {
        return type.isAssignableFrom(externalType);
    }

    /** No adapter here passes data through unconverted. */
    public boolean passthroughOutputTypeSupported(Class type) {
        return false;
    }
}
