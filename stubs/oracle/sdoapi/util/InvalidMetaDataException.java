// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.util;

/** Thrown for metadata that describes no usable dimension. */
public class InvalidMetaDataException extends Exception {
    public InvalidMetaDataException(String message) {
        super(message);
    }
}
