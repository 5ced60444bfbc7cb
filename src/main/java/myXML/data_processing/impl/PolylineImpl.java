/*
 * Holds a polyline's closed flag and an ordered list of point objects, and converts them to and
 * from XML. Serialization writes closed as an attribute only when it has been set, then writes one
 * point element per list entry, handing that entry's namespace, attribute and body output to the
 * entry itself. Unmarshalling goes through the inner Unmarshaller state machine. It reads the
 * optional closed attribute first. Then, for each point element, it spawns a PointImpl child
 * handler and appends the new object to the same list that getPoint exposes.
 */
package myXML.data_processing.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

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

public class PolylineImpl implements Polyline, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * True once closed has a value, either from setClosed or from parsing the attribute.
     * serializeAttributes writes closed only then, so an unset flag and an explicit false stay
     * distinct on output.
     */
    protected boolean has_Closed;
    protected boolean _Closed;
    /**
     * Created lazily by _getPoint and null until first requested; serializeBody treats null as an
     * empty list without creating one.
     */
    protected ListImpl _Point;
    public final static java.lang.Class version = (myXML.data_processing.impl.JAXBVersion.class);

    public boolean isClosed() {
        return _Closed;
    }

    public void setClosed(boolean value) {
        _Closed = value;
        has_Closed = true;
    }

    /**
     * Every caller gets the same list instance, so items added through getPoint or by the
     * unmarshaller are exactly what serializeBody later writes.
     */
    protected ListImpl _getPoint() {
        if (_Point == null) {
            _Point = new ListImpl(new ArrayList());
        }
        return _Point;
    }

    public List getPoint() {
        return this._getPoint();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PolylineImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterface() {
        return (Polyline.class);
    }

    /**
     * The schema of this binding is not in the project, so there is no schema fragment to
     * validate against.
     */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for " + Polyline.class.getName());
    }

    /**
     * Every entry must be a JAXBObject, or the cast throws ClassCastException. idx_0 and idx_1 are
     * throwaway copies, so the URI, attribute and body reads all fetch the same entry and only the
     * body read advances idx1. With two points, len1 is 2, the loop runs for idx1 0 and 1, and it
     * stops at 2.
     */
    public void serializeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx1 = 0;
        int len1 = ((_Point == null) ? 0 : _Point.size());
        while (idx1!= len1) {
            // The calls keep a fixed order: start tag, namespace URIs, endNamespaceDecls,
            // attributes, endAttributes, body, end tag. This gives the serializer all of a point
            // element's declarations and attributes before its content.
            context.startElement("", "point");
            int idx_0 = idx1;
            context.childAsURIs(((JAXBObject) _Point.get(idx_0 ++)), "Point");
            context.endNamespaceDecls();
            int idx_1 = idx1;
            context.childAsAttributes(((JAXBObject) _Point.get(idx_1 ++)), "Point");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Point.get(idx1 ++)), "Point");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
        if (has_Closed) {
            context.startAttribute("", "closed");
            try {
                // A conversion failure goes to Util.handlePrintConversionException instead of
                // propagating, and endAttribute still runs to close the attribute.
                context.text(javax.xml.bind.DatatypeConverter.printBoolean(_Closed), "Closed");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            // Six state characters cover states 0 to 5. None is 'L', so isListState is false in
            // every state and text goes straight to handleText without tokenizing.
            super(context, "------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (PolylineImpl.this);
        }

        /**
         * States: 0 before closed is seen, 1 and 2 inside the closed attribute, 3 between point
         * elements, 4 inside a point start tag awaiting xCoord, 5 after the point child ends. A
         * case that changes state and continues re-runs the switch on the same event. A break
         * falls to super, which reports an unexpected element and discards its subtree.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes attrs)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // If closed is still pending in the current attributes, it is consumed
                        // first. The same event is then re-sent through
                        // context.getCurrentHandler(), since consuming may change the state or the
                        // active handler. Otherwise closed is absent and state 3 is tried at once.
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        // Names are compared with ==, which matches only when the parser passes
                        // the same String instances as these literals, such as interned ones. Any
                        // other element in state 3 ends this polyline and goes to the parent
                        // handler.
                        if ((("point" == ___local)&&("" == ___uri))) {
                            // The matching popAttributes runs in state 5 when the point element
                            // closes, so each push is paired with exactly one pop.
                            context.pushAttributes(attrs, false);
                            state = 4;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  4 :
                        if ((("xCoord" == ___local)&&("" == ___uri))) {
                            // The PointImpl child receives the xCoord event and its object is
                            // appended right away. 5 is the memento, the state this handler
                            // expects once the child ends, and only state 5 accepts the closing
                            // point tag.
                            _getPoint().add(((PointImpl) spawnChildFromEnterElement((myXML.data_processing.impl.PointImpl.class), 5, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        break;
                }
                break;
            }
            while (true);
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        // In state 3 a closing tag belongs to the enclosing element, so this
                        // handler is popped and the parent receives the event.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5 :
                        if ((("point" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                }
                break;
            }
            while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // Only closed is accepted as an attribute in state 0. Any other attribute
                        // falls to super, which reports a non-recoverable error.
                        if ((("closed" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        if ((("closed" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                int attIdx;
                do {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "closed");
                            if (attIdx>= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            // The state moves to 2 before parsing, so a failed parse still leaves
                            // the handler ready for the leave event of closed.
                            state = 2;
                            eatText1(value);
                            return ;
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
                while (true);
            } catch (java.lang.RuntimeException e) {
                // Runtime exceptions from parsing, rethrown by handleParseConversionException, end
                // up here and are reported as recoverable unexpected text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                // Whitespace is collapsed before parsing, so " true " is read as true. has_Closed
                // is set only if parseBoolean returns normally.
                _Closed = javax.xml.bind.DatatypeConverter.parseBoolean(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                has_Closed = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
