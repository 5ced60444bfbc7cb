/*
 * Parses a GML document with a JDOM SAXBuilder into a CFeatureCollection held in the collection
 * field. Each read overload builds the document and hands its root to createFeatureCollection.
 * That method visits each featureMember/Feature, and createFeature builds a geometry by
 * dispatching on the element name through the tags table, then adds typed properties from the
 * property children. Malformed members, geometries and values are skipped or left null rather than
 * failing the read. getFeatureCollection and getWKSGeometry return the result of the last read, so
 * a read must come first; each read replaces both the builder and the collection.
 */
package ru.jalnovo.gis.sfjava;

import de.midazo.giub.sfjava.CFeature;
import de.midazo.giub.sfjava.CFeatureCollection;
import de.midazo.giub.sfjava.CFeatureType;
import de.midazo.giub.sfjava.CGeometry;
import de.midazo.giub.sfjava.CGeometryCollection;
import de.midazo.giub.sfjava.CLineString;
import de.midazo.giub.sfjava.CLinearPolygon;
import de.midazo.giub.sfjava.CMultiLineString;
import de.midazo.giub.sfjava.CMultiLinearPolygon;
import de.midazo.giub.sfjava.CMultiPoint;
import de.midazo.giub.sfjava.CMultiPolygon;
import de.midazo.giub.sfjava.CPoint;
import de.midazo.giub.sfjava.CPolygon;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.jalnovo.gis.xml.SAXBuilderFactory;

public class GMLReader implements
	GMLPropertyType,
	SFReader {

	private SAXBuilder builder;

	private CFeatureCollection collection = null;

	// readable tags
	private static final int POINT = 0;
	private static final int LINE_STRING = 1;
	private static final int POLYGON = 2;
	private static final int MULTI_POINT = 3;
	private static final int MULTI_LINE_STRING = 4;
	private static final int MULTI_POLYGON = 5;
	private static final int GEOMETRY_COLLECTION = 6;

	/**
	 * Maps a geometry element's name to one of the codes above, which createGeometry switches on;
	 * any name not in the table yields no geometry.
	 */
	private static Hashtable tags = new Hashtable();

	static {
		tags.put("Point", new Integer(POINT));
		tags.put("LineString", new Integer(LINE_STRING));
		tags.put("Polygon", new Integer(POLYGON));
		tags.put("MultiPoint", new Integer(MULTI_POINT));
		tags.put("MultiLineString", new Integer(MULTI_LINE_STRING));
		tags.put("MultiPolygon", new Integer(MULTI_POLYGON));
		tags.put("GeometryCollection", new Integer(GEOMETRY_COLLECTION));
	}

	// white space characters
	private String ts = " \t\n\r";

	// decimail character
	private char decimail = '.';
	
	// coordinate sequence delimeter
	private char cs = ',';

	public GMLReader() {
	}

	/**
	 * The resolver answers every external entity with empty input, so DTD or entity references in
	 * the document are never fetched.
	 */
	private SAXBuilder newBuilder() throws SAXException {
		SAXBuilder b = SAXBuilderFactory.createSAXBuilder();
		b.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return b;
	}

	/**
	 * Tuples are separated by the characters in ts and split internally on cs. Only the first two
	 * values of each tuple are used, and a tuple that fails to parse is dropped. Example: "1,2 3,x
	 * 5,6,7" gives three tokens; the second fails, so i ends at 2 and the result is trimmed to
	 * (1,2),(5,6). An empty string yields an empty array.
	 */
	protected WKSPoint[] coordinates(String s) {
		StringTokenizer stk = new StringTokenizer(s, ts);
		int n = stk.countTokens();
		WKSPoint[] p = new WKSPoint[n];
		int i = 0;
		while (stk.hasMoreTokens()) {
			StringTokenizer st = new StringTokenizer(stk.nextToken(), String.valueOf(cs));
			try {
				// build the point first so that a bad tuple does not advance the counter
				WKSPoint point = new WKSPoint(
					(new Double(st.nextToken().replace(decimail, '.'))).doubleValue(),
					(new Double(st.nextToken().replace(decimail, '.'))).doubleValue());
				p[i++] = point;
			} catch (Exception ex) {
				// skip
			}
		}
		if (i == p.length) {
			return p;
		}
		WKSPoint[] p1 = new WKSPoint[i];
		System.arraycopy(p, 0, p1, 0, i);
		return p1;
	}

	/**
	 * Returns null when the element or its coordinates child is missing, because the resulting
	 * NullPointerException is caught.
	 */
	protected WKSPoint[] coordinates(Element e) {
		try {
			return coordinates(e.getChild("coordinates").getText());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Slot 0 of both arrays is reserved for the geometry and the properties fill slots 1..n; with
	 * two property children, both arrays have length 3. A feature without a recognised geometry is
	 * dropped by returning null.
	 */
	protected CFeature createFeature(Element e) {
		CGeometry ge = null;
		try {
			ge = createGeometry((Element) e.getChild("geometricProperty").getChildren().get(0));
		} catch (Exception ex) {
			// skip
		}
		if (ge == null) {
			return null;
		}
		List l = e.getChildren("property");
		PropertyDef[] pdef = new PropertyDef[l.size() + 1];
		NVPair[] pair = new NVPair[l.size() + 1];
		int i = 1;
		Iterator it = l.iterator();
		while (it.hasNext()) {
			Element e2 = (Element) it.next();
			pdef[i] = createPropertyDef(e2);
			pair[i] = createProperty(e2, pdef[i]);
			i++;
		}
		pdef[0] = new PropertyDef("geometry", "Geometry", true);
		pair[0] = new NVPair(pdef[0].name, ge);
		return new CFeature(new CFeatureType("feature", pdef), pair);
	}

	/**
	 * The local collection shadows the field; read assigns the returned value to the field. The
	 * collection type has no properties. A member that lacks a Feature child, throws, or yields
	 * null is left out.
	 */
	protected CFeatureCollection createFeatureCollection(Element e) {
        CFeatureCollection collection = new CFeatureCollection(
			new CFeatureType("collection", new PropertyDef[0]), new NVPair[0]);
		Iterator it = e.getChildren("featureMember").iterator();
		while (it.hasNext()) {
			try {
				Element feature = ((Element) it.next()).getChild("Feature");
				CFeature fe = createFeature(feature);
				if (fe != null) {
					collection.add_element(fe);
				}
			} catch (Exception ex) {
				// skip
			}
		}
		return collection;
	}

	/**
	 * Elements are matched by name only, so an element whose name is not in tags returns null.
	 */
	protected CGeometry createGeometry(Element e) {
		Integer t = (Integer) tags.get(e.getName());
		if (t == null) {
			return null;
		}
		switch (t.intValue()) {
		case POINT:
			return createPoint(e);
		case LINE_STRING:
			return createLineString(e);
		case POLYGON:
			return createPolygon(e);
		case MULTI_POINT:
			return createMultiPoint(e);
		case MULTI_LINE_STRING:
			return createMultiLineString(e);
		case MULTI_POLYGON:
			return createMultiPolygon(e);
		case GEOMETRY_COLLECTION:
			return createGeometryCollection(e);
		default:
			return null;
		}
	}

	/**
	 * Each member contributes the geometry of its first child element; a member with no children
	 * throws and is skipped.
	 */
	protected CGeometryCollection createGeometryCollection(Element e) {
		CGeometryCollection gc = new CGeometryCollection();
		Iterator it = e.getChildren("geometryMember").iterator();
		while (it.hasNext()) {
			try {
				gc.add_element(createGeometry((Element) ((Element) it.next()).getChildren().get(0)));
			} catch (Exception ex) {
				// skip
			}
		}
		return gc;
	}

	/**
	 * Null when coordinates are absent or none parsed, which lets createFeature drop the feature.
	 */
	protected CLineString createLineString(Element e) {
		WKSPoint[] p = coordinates(e);
		if (p == null || p.length == 0) {
			return null;
		}
		return new CLineString(null, p);
	}

	/**
	 * The array has one slot per lineStringMember; a member without a LineString or coordinates
	 * leaves null in its slot.
	 */
	protected CMultiLineString createMultiLineString(Element e) {
		List l = e.getChildren("lineStringMember");
		WKSPoint[][] mlp = new WKSPoint[l.size()][];
		Iterator it = l.iterator();
		int i = 0;
		while (it.hasNext()) {
			try {
				mlp[i++] = coordinates(((Element) it.next()).getChild("LineString"));
			} catch (Exception ex) {
				// skip
			}
		}
		return new CMultiLineString(null, mlp);
	}

	/**
	 * Only the first coordinate of each Point is taken. The index is incremented before the right
	 * side is evaluated, so a member that throws still uses up a slot.
	 */
	protected CMultiPoint createMultiPoint(Element e) {
		List l = e.getChildren("pointMember");
		WKSPoint[] p = new WKSPoint[l.size()];
		Iterator it = l.iterator();
		int i = 0;
		while (it.hasNext()) {
			try {
				p[i++] = coordinates(((Element) it.next()).getChild("Point"))[0];
			} catch (Exception ex) {
				// skip
			}
		}
		return new CMultiPoint(null, p);
	}

	/**
	 * A polygon member that is missing or throws is skipped; the loop keeps going for the rest.
	 */
	protected CMultiPolygon createMultiPolygon(Element e) {
		CMultiLinearPolygon mp = new CMultiLinearPolygon();
		Iterator it = e.getChildren("polygonMember").iterator();
		while (it.hasNext()) {
			try {
				mp.add_element(createPolygon(((Element) it.next()).getChild("Polygon")));
			} catch (Exception ex) {
				// skip
			}
		}
		return mp;
	}

	protected CPoint createPoint(Element e) {
		WKSPoint[] p = coordinates(e);
		if (p == null || p.length == 0) {
			return null;
		}
		return new CPoint(null, p[0]);
	}

	/**
	 * Inner rings come from each innerBoundaryIs/LinearRing, in document order. The outer ring
	 * stays null when outerBoundaryIs or its LinearRing is missing.
	 */
	protected CPolygon createPolygon(Element e) {
		List l = e.getChildren("innerBoundaryIs");
		WKSPoint[][] ring = new WKSPoint[l.size()][];
		Iterator it = l.iterator();
		int i = 0;
		while (it.hasNext()) {
			try {
				ring[i++] = coordinates(((Element) it.next()).getChild("LinearRing"));
			} catch (Exception ex) {
				// skip
			}
		}
		WKSPoint[] eExtRing = null;
		try {
			eExtRing = coordinates(e.getChild("outerBoundaryIs").getChild("LinearRing"));
		} catch (Exception ex) {
			// skip
		}
		return polygon(eExtRing, ring);
	}

	/**
	 * The value is parsed according to the type code derived from propDef.type. If parsing fails,
	 * for example "abc" for an integer, the pair is kept with a null value. Boolean.valueOf never
	 * throws, and any text other than true, ignoring case, gives false. Strings keep their
	 * untrimmed text.
	 */
	protected NVPair createProperty(Element e, PropertyDef propDef) {
		try {
			switch (SFUtils.type(propDef.type)) {
			case BOOLEAN:
				return new NVPair(propDef.name, Boolean.valueOf(e.getTextTrim()));
			case INTEGER:
				return new NVPair(propDef.name, new Integer(e.getTextTrim()));
			case REAL:
				return new NVPair(propDef.name, new Double(e.getTextTrim()));
			default:
				return new NVPair(propDef.name, e.getText());
			}
		} catch (Exception ex) {
			// skip
		}
		return new NVPair(propDef.name, null);
	}

	/**
	 * The name comes from the typeName attribute and stays at its default if that attribute is
	 * absent. The type falls back to the Java type for STRING when the type attribute is missing
	 * or SFUtils rejects it.
	 */
	protected PropertyDef createPropertyDef(Element e) {
		PropertyDef pdef = new PropertyDef();
		try {
			pdef.name = e.getAttribute("typeName").getValue();
		} catch (Exception ex) {
			// skip
		}
		try {
			pdef.type = SFUtils.javaType(SFUtils.type(e.getAttribute("type").getValue()));
		} catch (Exception ex) {
			pdef.type = SFUtils.javaType(STRING);
		}
		return pdef;
	}

	protected WKSGeometry exteriorRing(WKSPoint[] p) {
		WKSGeometry ext_ring = new WKSGeometry();
		ext_ring.linear_ring(p);
		return ext_ring;
	}

	public FeatureCollection getFeatureCollection() {
		return (FeatureCollection) collection;
	}

	/**
	 * The array is sized from number_features, and the loop exports each feature's geometry in
	 * iterator order. Any failure, including calling this before a successful read, surfaces as
	 * SFReaderException.
	 */
	public WKSGeometry[] getWKSGeometry()
		throws SFReaderException {

		try {
			WKSGeometry[] gs = new WKSGeometry[collection.number_features()];
			FeatureIterator i = collection.create_iterator();
			int c = 0;
			while (i.more()) {
				Feature current = i.current();
				gs[c++] = current.get_geometry(null).export();
				i.next(current);
			}
			return gs;
		} catch (Exception ex) {
			throw new SFReaderException(ex);
		}
	}

	protected WKSGeometry interiorRings(WKSPoint[][] p) {
		WKSGeometry int_ring = new WKSGeometry();
		int_ring.multi_line_string(p);
		return int_ring;
	}

	protected CLinearPolygon polygon(WKSPoint[] eExtRing, WKSPoint[][] ring) {
		return new CLinearPolygon(null, new WKSLinearPolygon(eExtRing, ring));
	}

	/**
	 * A new builder is created for each read. Only the exception's text is passed to
	 * SFReaderException here and in the Reader overload, whereas read(String) passes the exception
	 * itself.
	 */
	public void read(InputStream is)
		throws SFReaderException {

		try {
			builder = newBuilder();
			Document document = builder.build(is);
			collection = createFeatureCollection(document.getRootElement());
		} catch (Exception ex) {
			throw new SFReaderException(ex.toString());
		}
	}

	public void read(Reader reader)
		throws SFReaderException {

		try {
			builder = newBuilder();
			Document document = builder.build(reader);
			collection = createFeatureCollection(document.getRootElement());
		} catch (Exception ex) {
			throw new SFReaderException(ex.toString());
		}
	}

	/**
	 * The prefix before the first occurrence of character code 58 decides the source. The string
	 * is opened as a URL only when that prefix is HTTP or FILE, ignoring case; otherwise,
	 * including when the character is absent or first, it is treated as a file path.
	 */
	public void read(String s)
		throws SFReaderException {

		try {
			Document document = null;
			builder = newBuilder();
			int n = s.indexOf((char) 58);
			boolean urlIs = false;
			if (n > 0) {
				String url = s.substring(0, n);
				urlIs = url.equalsIgnoreCase("HTTP") || url.equalsIgnoreCase("FILE");
			}
			if (urlIs) {
				document = builder.build(new URL(s));
			} else {
				document = builder.build(new File(s));
			}
			collection = createFeatureCollection(document.getRootElement());
		} catch (Exception ex) {
			throw new SFReaderException(ex);
		}
	}

}
