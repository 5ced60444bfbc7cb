/*
 * Binds a list of polyline parts to XML and back. Marshalling writes one part element in no
 * namespace for each list entry, and hands that entry to the serializer three times: namespace
 * declarations, then attributes, then body. Unmarshalling runs the inner Unmarshaller as a state
 * machine fed by parse events. It opens each part element, spawns a PolylineImpl child handler for
 * the content and appends the child to the same lazily created list. It then returns to the start
 * state to accept the next part. Any event it cannot place in the start state is handed back to
 * the parent handler.
 */
package myXML.data_processing.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import myXML.data_processing.Multiline;

import myXML.data_processing.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import myXML.data_processing.impl.runtime.UnmarshallableObject;
import myXML.data_processing.impl.runtime.UnmarshallingContext;
import myXML.data_processing.impl.runtime.UnmarshallingEventHandler;
import myXML.data_processing.impl.runtime.Util;
import myXML.data_processing.impl.runtime.ValidatableObject;
import myXML.data_processing.impl.runtime.XMLSerializable;
import myXML.data_processing.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;

public class MultilineImpl implements Multiline, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Backing list shared by getPart, serializeBody and the unmarshaller. It stays null until
     * first requested or until unmarshalling adds a part, and serializeBody treats null as an
     * empty list.
     */
    protected ListImpl _Part;
    public final static java.lang.Class version = (myXML.data_processing.impl.JAXBVersion.class);

    /**
     * Creates the list on first use, so getPart callers and the unmarshaller always get a non-null
     * list they can add to. Later calls return the same instance.
     */
    protected ListImpl _getPart() {
        if (_Part == null) {
            _Part = new ListImpl(new ArrayList());
        }
        return _Part;
    }

    public List getPart() {
        return this._getPart();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MultilineImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterface() {
        return (Multiline.class);
    }

    /**
     * The schema of this binding is not in the project, so there is no schema fragment to
     * validate against.
     */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for " + Multiline.class.getName());
    }

    public void serializeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        // Only idx1 moves the loop forward. idx_0 and idx_1 are copies of it, so the URI and
        // attribute passes read the same entry as the body pass. With three parts the loop writes
        // three part elements and stops when idx1 reaches 3. With no list or an empty list it
        // writes nothing.
        int idx1 = 0;
        int len1 = ((_Part == null) ? 0 : _Part.size());
        while (idx1!= len1) {
            // These calls keep the serializer's required order. Namespace declarations are only
            // allowed before endNamespaceDecls and attributes only before endAttributes, so the
            // entry's three passes sit between those markers.
            context.startElement("", "part");
            int idx_0 = idx1;
            // Each entry is cast to JAXBObject. A list element added through getPart that is not a
            // JAXBObject makes this cast throw ClassCastException.
            context.childAsURIs(((JAXBObject) _Part.get(idx_0 ++)), "Part");
            context.endNamespaceDecls();
            int idx_1 = idx1;
            context.childAsAttributes(((JAXBObject) _Part.get(idx_1 ++)), "Part");
            context.endAttributes();
            // The post-increment on idx1 here is the step that moves on to the next entry.
            context.childAsBody(((JAXBObject) _Part.get(idx1 ++)), "Part");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Event handler that rebuilds this object's part list. State 0 waits for a part start tag.
     * State 1 is inside a part start tag, before its content. State 2 waits for the part end tag
     * after the child handler has returned.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---");
        }

        /**
         * Lets a handler begin at a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing MultilineImpl, the object this handler fills.
         */
        public Object owner() {
            return (MultilineImpl.this);
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes attrs)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match needs the very same String
                        // instances as these literals. The part's attributes are pushed so that
                        // getAttribute can see them in state 1.
                        if ((("part" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        }
                        // Anything other than a part start tag means the list is finished, so
                        // control and the same event go back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  1 :
                        // If the part has a closed attribute, it is consumed and the element event
                        // is re-sent to whichever handler is current at that point, not to this
                        // one.
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        // Without a closed attribute, the PolylineImpl child is spawned directly
                        // and receives this event. When the child finishes, this handler resumes
                        // in state 2.
                        _getPart().add(((PolylineImpl) spawnChildFromEnterElement((myXML.data_processing.impl.PolylineImpl.class), 2, ___uri, ___local, ___qname, attrs)));
                        return ;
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
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        // An end tag in state 1 means the part had no content. The same
                        // closed-attribute and spawn logic runs, so an empty part still adds a
                        // PolylineImpl entry.
                        attIdx = context.getAttribute("", "closed");
                        if (attIdx>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        _getPart().add(((PolylineImpl) spawnChildFromLeaveElement((myXML.data_processing.impl.PolylineImpl.class), 2, ___uri, ___local, ___qname)));
                        return ;
                    case  2 :
                        // Closing the part pops the attribute scope pushed at its start tag and
                        // returns to state 0, so another part or the parent's next event can
                        // follow.
                        if ((("part" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 0;
                            return ;
                        }
                        break;
                }
                break;
            }
            while (true);
            // Events that match no state fall through to the base class.
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        // A closed attribute seen in state 1 spawns the PolylineImpl child from
                        // the attribute event and appends it to the list, with state 2 as the
                        // state to resume in.
                        if ((("closed" == ___local)&&("" == ___uri))) {
                            _getPart().add(((PolylineImpl) spawnChildFromEnterAttribute((myXML.data_processing.impl.PolylineImpl.class), 2, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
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
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
                while (true);
            } catch (java.lang.RuntimeException e) {
                // A runtime exception raised while handling text is passed, together with that
                // text, to the base class's unexpected-text handling.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
