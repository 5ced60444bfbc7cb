/*
 * Turns each shapefile record into a Java2D shape, a centroid or an area. The rings are read from
 * getParts as arrays of {x, y} points, and getCentroids works on Area objects.
 */
package edu.sc.geography.datamining.map;

import edu.psu.geovista.io.geog.ShapeFile;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Geometry helpers for the unit polygons of a shapefile.
 */
public class MapUtil {

	/**
	 * One shape per record; every ring of the record is a closed subpath (even-odd rule, so holes
	 * stay holes).
	 */
	public static Shape[] createPolygons(ShapeFile shp) {
		Shape[] shapes = new Shape[shp.getRecordNum()];
		for (int i = 0; i < shapes.length; i++) {
			GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			for (double[][] ring : shp.getParts(i)) {
				for (int k = 0; k < ring.length; k++) {
					if (k == 0) path.moveTo(ring[k][0], ring[k][1]);
					else path.lineTo(ring[k][0], ring[k][1]);
				}
				path.closePath();
			}
			shapes[i] = path;
		}
		return shapes;
	}

	/**
	 * Area-weighted centroid {x, y} of each area; the centre of its bounds when it has no area.
	 */
	public static double[][] getCentroids(Area[] areas) {
		double[][] c = new double[areas.length][];
		for (int i = 0; i < areas.length; i++) {
			double a = 0, cx = 0, cy = 0, x0 = 0, y0 = 0, px = 0, py = 0;
			double[] p = new double[6];
			// Flattening keeps every segment straight, so the polygon centroid formula applies. A
			// move starts a new ring, and a close uses the ring's start point as its last vertex.
			for (PathIterator it = areas[i].getPathIterator(null, 1e-9); !it.isDone(); it.next()) {
				int type = it.currentSegment(p);
				if (type == PathIterator.SEG_MOVETO) {
					x0 = px = p[0];
					y0 = py = p[1];
					continue;
				}
				double x = type == PathIterator.SEG_CLOSE ? x0 : p[0], y = type == PathIterator.SEG_CLOSE ? y0 : p[1];
				double cross = px * y - x * py;
				a += cross;
				cx += (px + x) * cross;
				cy += (py + y) * cross;
				px = x;
				py = y;
			}
			if (Math.abs(a) < 1e-12) {
				Rectangle2D r = areas[i].getBounds2D();
				c[i] = new double[] { r.getCenterX(), r.getCenterY() };
			} else {
				// a is twice the signed area, so cx / (3a) equals the usual sum divided by six
				// times the area. Example: the unit square gives a = 2 and cx = 3, so x = 0.5.
				c[i] = new double[] { cx / (3 * a), cy / (3 * a) };
			}
		}
		return c;
	}

	/**
	 * Area of each record: the signed ring areas are summed, so holes (wound the other way) are
	 * taken off.
	 */
	public static double[] calculateArea(ShapeFile shp) {
		double[] area = new double[shp.getRecordNum()];
		for (int i = 0; i < area.length; i++) {
			double s = 0;
			for (double[][] ring : shp.getParts(i))
				for (int k = 0; k < ring.length; k++) {
					// The modulo pairs the last point with the first, so a ring with or without a
					// repeated closing point gives the same sum. Example: the unit square gives s
					// = 2 and area 1.
					double[] a = ring[k], b = ring[(k + 1) % ring.length];
					s += a[0] * b[1] - b[0] * a[1];
				}
			area[i] = Math.abs(s) / 2;
		}
		return area;
	}
}
