/*
 * Declares an empty public class with no fields or methods.
 */
package spade.vis.conn_vis.vis;

public class PolygonPrimitiveDescriptor {
}
