// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

/**
 * A column: name, type code (1 short, 2 int, 3 float, 4 double, 5 string, 6 blob, 7 date,
 * 8 shape, 9 raster) and row id type (1 for the row id column).
 */
public class SeColumnDefinition implements Cloneable {
    private final String name;
    private final int type;
    private final int rowIdType;

    public SeColumnDefinition(String name, int type, int rowIdType) {
        this.name = name;
        this.type = type;
        this.rowIdType = rowIdType;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getType() {
        return type;
    }

    public int getRowIdType() {
        return rowIdType;
    }
}
