// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.adapter;

import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

/** Templates of the MDSYS spatial types. */
public interface SDOTemplateFactory {
    ARRAY getSdoDimArrayTemplate() throws SQLException;
    ARRAY getSdoDimArrayTemplate(Object[] data) throws SQLException;
    STRUCT getSdoDimElementTemplate() throws SQLException;
    STRUCT getSdoDimElementTemplate(Object[] data) throws SQLException;
    STRUCT getSdoGeometryTemplate() throws SQLException;
    STRUCT getSdoGeometryTemplate(Object[] data) throws SQLException;
    STRUCT getSdoPointTemplate() throws SQLException;
    STRUCT getSdoPointTemplate(Object[] data) throws SQLException;
    ARRAY getSdoElemInfoArrayTemplate() throws SQLException;
    ARRAY getSdoElemInfoArrayTemplate(Object[] data) throws SQLException;
    ARRAY getSdoOrdinateArrayTemplate() throws SQLException;
    ARRAY getSdoOrdinateArrayTemplate(Object[] data) throws SQLException;
}
