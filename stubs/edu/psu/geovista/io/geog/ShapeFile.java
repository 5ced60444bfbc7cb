// Stand-in for edu.psu.geovista.io.geog.ShapeFile of the outside GeoVista library (served by no registry):
// the polygon rings of an ESRI shapefile (.shp with its .shx), read through the repo's own
// de.midazo.giub.shpapi.ShapeFile.
package edu.psu.geovista.io.geog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;

public class ShapeFile {
	private final de.midazo.giub.shpapi.ShapeFile shp;

	/** @param shpPath the .shp file (its .shx must lie beside it) */
	public ShapeFile(String shpPath) throws IOException {
		shp = new de.midazo.giub.shpapi.ShapeFile(shpPath.replaceFirst("\\.[sS][hH][pP]$", ""));
	}

	public int getRecordNum() {
		return shp.getRecordNum();
	}

	/** The rings of polygon record i (from 0), each a list of {x, y}; none for other shapes. */
	public double[][][] getParts(int i) {
		List<double[][]> rings = new ArrayList<double[][]>();
		try {
			WKSGeometry g = shp.getWKSByRecNo(i + 1);
			WKSLinearPolygon[] polys = new WKSLinearPolygon[0];
			if (g != null && g.discriminator().value() == org.opengis.sfcorba.WKSType._wkslinearpolygon)
				polys = new WKSLinearPolygon[] { g.linear_polygon() };
			else if (g != null && g.discriminator().value() == org.opengis.sfcorba.WKSType._wksmultilinearpolygon)
				polys = g.multi_linear_polygon();
			for (WKSLinearPolygon p : polys) {
				rings.add(ring(p.externalBoundary));
				for (org.opengis.sfcorba.WKSPoint[] hole : p.internalBoundaries) rings.add(ring(hole));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read shape " + (i + 1), e);
		}
		return rings.toArray(new double[rings.size()][][]);
	}

	private static double[][] ring(org.opengis.sfcorba.WKSPoint[] pts) {
		double[][] r = new double[pts.length][];
		for (int k = 0; k < pts.length; k++) r[k] = new double[] { pts[k].x, pts[k].y };
		return r;
	}
}
