/*
 * Maps one XML element to Java fields and back: an id, an optional name, at most one of a point
 * location, a polyline shape or multiline parts, and a list of property children. serializeBody
 * writes these out in that order through an XMLSerializer. The inner Unmarshaller is a state
 * machine that fills the same fields from enter/leave/attribute/text events, handing nested
 * content to spawned child handlers for points, polylines, multilines and properties. The property
 * list is created lazily and shared by getProperty, serializeBody and the unmarshaller, and
 * createRawValidator builds validators from a grammar cached in a static field.
 */
package myXML.data_processing.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import myXML.data_processing.GeoObjectType;
import myXML.data_processing.Multiline;
import myXML.data_processing.Point;
import myXML.data_processing.Polyline;
import myXML.data_processing.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import myXML.data_processing.impl.runtime.UnmarshallableObject;
import myXML.data_processing.impl.runtime.UnmarshallingContext;
import myXML.data_processing.impl.runtime.UnmarshallingEventHandler;
import myXML.data_processing.impl.runtime.Util;
import myXML.data_processing.impl.runtime.ValidatableObject;
import myXML.data_processing.impl.runtime.XMLSerializable;
import myXML.data_processing.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;

/**
 * Implements the GeoObjectType interface together with the runtime contracts the binding framework
 * uses to unmarshal, serialize and validate it, so every instance can take part in all three
 * paths.
 */
public class GeoObjectTypeImpl implements GeoObjectType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Stays null until _getProperty first runs, so readers that must not create it (serializeBody)
     * test it for null instead.
     */
    protected ListImpl _Property;
    protected Multiline _Parts;
    protected java.lang.String _Name;
    protected Point _Location;
    protected java.lang.String _Id;
    protected Polyline _Shape;
    /**
     * Refers to the JAXBVersion class, so the runtime version constant is reachable from each
     * bound class.
     */
    public final static java.lang.Class version = (myXML.data_processing.impl.JAXBVersion.class);
    /**
     * Static and filled on the first createRawValidator call, so one grammar is shared by all
     * instances and built only once.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (GeoObjectType.class);
    }

    /**
     * Creates an empty list the first time it is needed, so getters and the unmarshaller never see
     * null; later calls return the same list.
     */
    protected ListImpl _getProperty() {
        if (_Property == null) {
            _Property = new ListImpl(new ArrayList());
        }
        return _Property;
    }

    /**
     * Returns the live list, not a copy, so callers add or remove properties directly and
     * serializeBody writes whatever the list holds at that moment.
     */
    public List getProperty() {
        return this._getProperty();
    }

    public Multiline getParts() {
        return _Parts;
    }

    public void setParts(Multiline value) {
        _Parts = value;
    }

    public java.lang.String getName() {
        return _Name;
    }

    public void setName(java.lang.String value) {
        _Name = value;
    }

    public Point getLocation() {
        return _Location;
    }

    public void setLocation(Point value) {
        _Location = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    public Polyline getShape() {
        return _Shape;
    }

    public void setShape(Polyline value) {
        _Shape = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new GeoObjectTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes the child elements in a fixed order: the id element first, then name if set, then one
     * geometry element, then one element per property. The unmarshaller expects this same order.
     */
    public void serializeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx1 = 0;
        // A null list counts as size 0, so nothing is written and the list is not created as a
        // side effect.
        int len1 = ((_Property == null) ? 0 : _Property.size());
        context.startElement("", "");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Conversion failures while writing the id go to Util.handlePrintConversionException
            // instead of ending serialization directly.
            context.text(this._Id, "");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // The name element is optional and is left out completely when _Name is null.
        if (this._Name!= null) {
            context.startElement("", "name");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Name, "Name");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // The location, shape and parts elements are written only when exactly one of the three
        // fields is set. For example, location set with parts and shape null writes <location>;
        // location and shape both set matches none of the three branches, so no geometry element
        // is written at all.
        if ((_Location!= null)&&(_Parts == null)&&(_Shape == null)) {
            context.startElement("", "location");
            // Each child object is written in the same four steps: namespace URIs, end of
            // namespace declarations, attributes, end of attributes, then body. The serializer
            // needs these in this order.
            context.childAsURIs(((JAXBObject)_Location), "Location");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject)_Location), "Location");
            context.endAttributes();
            context.childAsBody(((JAXBObject)_Location), "Location");
            context.endElement();
        } else {
            if ((_Location == null)&&(_Parts == null)&&(_Shape!= null)) {
                context.startElement("", "shape");
                context.childAsURIs(((JAXBObject)_Shape), "Shape");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject)_Shape), "Shape");
                context.endAttributes();
                context.childAsBody(((JAXBObject)_Shape), "Shape");
                context.endElement();
            } else {
                if ((_Location == null)&&(_Parts!= null)&&(_Shape == null)) {
                    context.startElement("", "parts");
                    context.childAsURIs(((JAXBObject)_Parts), "Parts");
                    context.endNamespaceDecls();
                    context.childAsAttributes(((JAXBObject)_Parts), "Parts");
                    context.endAttributes();
                    context.childAsBody(((JAXBObject)_Parts), "Parts");
                    context.endElement();
                }
            }
        }
        // Walks the list by index. With 3 properties, idx1 takes the values 0, 1 and 2 and
        // advances only in the childAsBody call, so each element is built from the same list
        // entry.
        while (idx1!= len1) {
            context.startElement("", "property");
            // idx_0 and idx_1 are copies of idx1. Incrementing them reads the current entry for
            // the URI and attribute passes without moving the loop index.
            int idx_0 = idx1;
            context.childAsURIs(((JAXBObject) _Property.get(idx_0++)), "Property");
            context.endNamespaceDecls();
            int idx_1 = idx1;
            context.childAsAttributes(((JAXBObject) _Property.get(idx_1++)), "Property");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Property.get(idx1++)), "Property");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx1 = 0;
        int len1 = ((_Property == null) ? 0 : _Property.size());
        while (idx1!= len1) {
            idx1 += 1;
        }
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx1 = 0;
        int len1 = ((_Property == null) ? 0 : _Property.size());
        while (idx1!= len1) {
            idx1 += 1;
        }
    }

    public Class getPrimaryInterface() {
        return (GeoObjectType.class);
    }

    /**
     * Builds a new validator on every call over the shared cached grammar. Only the
     * deserialization step is done once.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler that rebuilds a GeoObjectTypeImpl. Its state field records how far through the
     * expected sequence (id, name, geometry, properties) parsing has got, and each event method
     * switches on it.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------------");
        }

        /**
         * Lets a handler resume partway through the sequence by starting at a given state instead
         * of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Links the handler to the enclosing instance it fills, since the fields are written
         * through that outer object.
         */
        public Object owner() {
            return (GeoObjectTypeImpl.this);
        }

        /**
         * Each case either consumes the event and returns, sets a new state and continues so the
         * same event is tried again, or breaks and hands the event to the superclass handler.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes attrs)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    // State 0 opens the id element. State 1 then expects its text, and state 2
                    // expects the element to close.
                    case  0 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, true);
                            state = 1;
                            return ;
                        }
                        break;
                    // Name is optional: if the next element is not name, the state skips to 6 and
                    // the same event is checked again as a geometry element.
                    case  3 :
                        if ((("name" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, true);
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    // Chooses which of the three geometry fields to fill from the element name. If
                    // none matches, the geometry is treated as absent and the event falls through
                    // to the property states.
                    case  6 :
                        if ((("location" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, false);
                            state = 13;
                            return ;
                        } else {
                            if ((("shape" == ___local)&&("" == ___uri))) {
                                context.pushAttributes(attrs, false);
                                state = 7;
                                return ;
                            } else {
                                if ((("parts" == ___local)&&("" == ___uri))) {
                                    context.pushAttributes(attrs, false);
                                    state = 15;
                                    return ;
                                }
                            }
                        }
                        state = 9;
                        continue;
                    // Properties are optional. Anything other than property moves on to state 12,
                    // which either starts another property or hands control back to the parent.
                    case  9 :
                        if ((("property" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, true);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    // Inside a property, a name attribute is consumed first. The element event is
                    // then re-sent to whatever handler getCurrentHandler returns, so a child
                    // handler created while consuming the attribute gets it.
                    case  10 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        break;
                    // A shape may start with a closed attribute (handled as in state 10) or
                    // directly with a point element. In both cases a PolylineImpl child is spawned
                    // to read the contents, and control returns at state 8.
                    case  7 :
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        if ((("point" == ___local)&&("" == ___uri))) {
                            _Shape = ((PolylineImpl) spawnChildFromEnterElement((myXML.data_processing.impl.PolylineImpl.class), 8, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                    // State 12 loops back to state 10 for each further property, which is how any
                    // number of property elements are read. Any other element ends this object.
                    case  12 :
                        if ((("property" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, true);
                            state = 10;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    // The parts content begins with a part element, which is given to a spawned
                    // MultilineImpl. Parsing resumes at state 16 to close parts.
                    case  15 :
                        if ((("part" == ___local)&&("" == ___uri))) {
                            _Parts = ((MultilineImpl) spawnChildFromEnterElement((myXML.data_processing.impl.MultilineImpl.class), 16, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                    // The location content begins with an xCoord element, which is given to a
                    // spawned PointImpl. Parsing resumes at state 14 to close location.
                    case  13 :
                        if ((("xCoord" == ___local)&&("" == ___uri))) {
                            _Location = ((PointImpl) spawnChildFromEnterElement((myXML.data_processing.impl.PointImpl.class), 14, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                }
                break;
            }
            while (true);
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        /**
         * Closing tags move the machine on. Closing location, shape or parts (states 14, 8, 16)
         * all lead to state 9, so exactly one geometry element is accepted.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  2 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  5 :
                        if ((("name" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  10 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  7 :
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // An end tag in state 9 means no property follows, so the machine moves to 12
                    // and hands the event to the parent.
                    case  9 :
                        state = 12;
                        continue;
                    case  11 :
                        if ((("property" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  14 :
                        if ((("location" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  8 :
                        if ((("shape" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  16 :
                        if ((("parts" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // Optional steps are skipped here in the same way as in enterElement. 3 goes
                    // to 6 and 6 goes to 9, so an end tag arriving early still reaches the revert
                    // in state 12.
                    case  6 :
                        state = 9;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                }
                break;
            }
            while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes are expected only on property (name) and shape (closed). Each spawns the
         * matching child handler, which then reads the rest of that element.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            do {
                switch (state) {
                    case  10 :
                        if ((("name" == ___local)&&("" == ___uri))) {
                            // Each name attribute creates a new PropertyTypeImpl and appends it to
                            // the lazily created list, so property order in the list follows
                            // document order.
                            _getProperty().add(((PropertyTypeImpl) spawnChildFromEnterAttribute((myXML.data_processing.impl.PropertyTypeImpl.class), 11, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  7 :
                        if ((("closed" == ___local)&&("" == ___uri))) {
                            // Reaching shape through its closed attribute spawns the polyline
                            // child, just as the point branch in enterElement does, and both
                            // resume at state 8.
                            _Shape = ((PolylineImpl) spawnChildFromEnterAttribute((myXML.data_processing.impl.PolylineImpl.class), 8, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                }
                break;
            }
            while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute. A pending name or closed attribute is consumed first, and the
         * event is passed on to the current handler.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  10 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  7 :
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                }
                break;
            }
            while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is taken only in state 1 (id) and state 4 (name). Optional states are skipped as in
         * the other event methods, and state 12 passes the text to the parent.
         */
        public void handleText(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                int attIdx;
                do {
                    switch (state) {
                        // The state is changed before the value is stored, so the next event (the
                        // id end tag) finds state 2.
                        case  1 :
                            state = 2;
                            eatText2(value);
                            return ;
                        case  10 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx>= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        // Same pattern for the name text: state 5 then expects the name end tag.
                        case  4 :
                            state = 5;
                            eatText1(value);
                            return ;
                        case  7 :
                            attIdx = context.getAttribute("", "closed");
                            if (attIdx>= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        case  12 :
                            revertToParentFromText(value);
                            return ;
                        case  9 :
                            state = 12;
                            continue;
                        case  3 :
                            state = 6;
                            continue;
                        case  6 :
                            state = 9;
                            continue;
                    }
                    break;
                }
                while (true);
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException anywhere in the state switch is passed to
                // handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the name text as-is, with no conversion. Any exception is routed to
         * handleParseConversionException.
         */
        private void eatText1(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                _Name = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the id text as-is, with no conversion. Any exception is routed to
         * handleParseConversionException.
         */
        private void eatText2(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                _Id = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
