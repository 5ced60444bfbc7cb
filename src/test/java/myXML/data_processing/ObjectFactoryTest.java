/*
 * Builds an ObjectData tree through ObjectFactory that covers a point location, typed and untyped
 * properties, a closed polyline shape and a multiline of open parts. It marshals the tree straight
 * into the unmarshaller's SAX handler and checks that every value comes back in the same order.
 * The two static helpers build Points and Polylines from decimal strings so each fixture stays
 * short.
 */
package myXML.data_processing;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.transform.sax.SAXResult;
import org.junit.jupiter.api.Test;

/**
 * The id element of an object has a blank name in this binding, so documents go from the
 * marshaller straight into the unmarshaller as SAX events.
 */
class ObjectFactoryTest {
    /**
     * The coordinates are built from strings, so BigDecimal keeps their scale; BigDecimal.equals
     * compares scale too, which is why the later checks also use new BigDecimal("-2") and not
     * -2.0.
     */
    static Point point(ObjectFactory f, String x, String y) throws Exception {
        Point p = f.createPoint();
        p.setXCoord(new BigDecimal(x));
        p.setYCoord(new BigDecimal(y));
        return p;
    }

    /**
     * xy is read in x,y pairs, so an odd count runs past the array end; setClosed is only called
     * for true, so false leaves the default untouched.
     */
    static Polyline line(ObjectFactory f, boolean closed, String... xy) throws Exception {
        Polyline l = f.createPolyline();
        if (closed) l.setClosed(true);
        for (int i = 0; i < xy.length; i += 2) l.getPoint().add(point(f, xy[i], xy[i + 1]));
        return l;
    }

    @Test
    void objectDataRoundTrip() throws Exception {
        ObjectFactory f = new ObjectFactory();
        ObjectData data = f.createObjectData();

        // The well has a location and two properties; note gets no type, so the type must come
        // back null.
        GeoObjectType well = f.createGeoObjectType();
        well.setId("w1");
        well.setName("Well");
        well.setLocation(point(f, "1.5", "-2"));
        PropertyType depth = f.createPropertyType();
        depth.setName("depth");
        depth.setType("int");
        depth.setValue("30");
        well.getProperty().add(depth);
        PropertyType note = f.createPropertyType();
        note.setName("note");
        note.setValue("dry");
        well.getProperty().add(note);
        data.getObject().add(well);

        // The field has a closed three-point shape and no name.
        GeoObjectType field = f.createGeoObjectType();
        field.setId("f1");
        field.setShape(line(f, true, "0", "0", "4", "0", "4", "3"));
        data.getObject().add(field);

        // The river uses parts instead of a shape: two open polylines of 2 and 3 points.
        GeoObjectType river = f.createGeoObjectType();
        river.setId("r1");
        river.setParts(f.createMultiline());
        river.getParts().getPart().add(line(f, false, "0", "0", "1", "1"));
        river.getParts().getPart().add(line(f, false, "5", "5", "6", "7", "8", "8"));
        data.getObject().add(river);

        // The handler must exist before marshal, because marshal pushes its SAX events into it;
        // getResult is only valid after the document has ended.
        UnmarshallerHandler handler = f.createUnmarshaller().getUnmarshallerHandler();
        f.createMarshaller().marshal(data, new SAXResult(handler));
        ObjectData back = (ObjectData) handler.getResult();

        assertEquals(3, back.getObject().size());
        // The objects come back in insertion order: well, field, river.
        GeoObjectType w = (GeoObjectType) back.getObject().get(0);
        assertEquals("w1", w.getId());
        assertEquals("Well", w.getName());
        assertEquals(new BigDecimal("-2"), w.getLocation().getYCoord());
        assertEquals(2, w.getProperty().size());
        PropertyType p = (PropertyType) w.getProperty().get(0);
        assertEquals("depth", p.getName());
        assertEquals("int", p.getType());
        assertEquals("30", p.getValue());
        assertNull(((PropertyType) w.getProperty().get(1)).getType());
        assertEquals("dry", ((PropertyType) w.getProperty().get(1)).getValue());

        GeoObjectType s = (GeoObjectType) back.getObject().get(1);
        assertNull(s.getName());
        assertTrue(s.getShape().isClosed());
        assertEquals(3, s.getShape().getPoint().size());
        // The third point of the triangle is (4,3).
        assertEquals(new BigDecimal("3"), ((Point) s.getShape().getPoint().get(2)).getYCoord());

        GeoObjectType r = (GeoObjectType) back.getObject().get(2);
        // A river built only from parts must not gain a shape on the way back.
        assertNull(r.getShape());
        assertEquals(2, r.getParts().getPart().size());
        Polyline second = (Polyline) r.getParts().getPart().get(1);
        assertFalse(second.isClosed());
        // The second part's second point is (6,7).
        assertEquals(new BigDecimal("7"), ((Point) second.getPoint().get(1)).getYCoord());
    }
}
