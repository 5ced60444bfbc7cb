/*
 * Declares the Rectangle type in the voronoi package, with no members.
 */
package de.torbevio.utils.spatial.voronoi;

public class Rectangle {
}
