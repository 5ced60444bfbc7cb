// Stand-in for part of Oracle Spatial Java API (sdoapi), which no registry serves: only the members OraSpatialManager and SDOTemplateFactoryImpl use.
package oracle.sdoapi.util;

import java.sql.SQLException;

import oracle.sql.STRUCT;

/** One MDSYS.SDO_DIM_ELEMENT: dimension name, lower and upper bound, tolerance. */
public class SDODimElement {
    String name;
    double lowerBound;
    double upperBound;
    double tolerance;

    public SDODimElement(STRUCT element) throws SQLException {
        Object[] a = element.getAttributes();
        name = (String) a[0];
        lowerBound = ((Number) a[1]).doubleValue();
        upperBound = ((Number) a[2]).doubleValue();
        tolerance = ((Number) a[3]).doubleValue();
    }
}
