/*
 * Holds a list of geographic objects and converts it to and from a sequence of object elements in
 * no namespace. serializeBody writes one object element per list entry and passes each entry
 * through the serializer's namespace, attribute and body passes, in that order. The inner
 * Unmarshaller reads object elements one after another. For each one it spawns a GeoObjectTypeImpl
 * child handler for the content and appends the child to the same lazily created list. Any event
 * it cannot use in the start state returns control to the parent handler, and ObjectDataImpl
 * reuses this handler for its content.
 */
package myXML.data_processing.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;
import java.util.List;

import myXML.data_processing.ObjectDataType;

import myXML.data_processing.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import myXML.data_processing.impl.runtime.UnmarshallableObject;
import myXML.data_processing.impl.runtime.UnmarshallingContext;
import myXML.data_processing.impl.runtime.UnmarshallingEventHandler;
import myXML.data_processing.impl.runtime.Util;
import myXML.data_processing.impl.runtime.ValidatableObject;
import myXML.data_processing.impl.runtime.XMLSerializable;
import myXML.data_processing.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;

public class ObjectDataTypeImpl implements ObjectDataType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Backing list shared by getObject, serializeBody and the unmarshaller. It is null until first
     * needed, and serializeBody treats null as empty.
     */
    protected ListImpl _Object;
    public final static java.lang.Class version = (myXML.data_processing.impl.JAXBVersion.class);

    /**
     * Creates the list on first use, so getObject and the unmarshaller always get the same
     * non-null list.
     */
    protected ListImpl _getObject() {
        if (_Object == null) {
            _Object = new ListImpl(new ArrayList());
        }
        return _Object;
    }

    public List getObject() {
        return this._getObject();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ObjectDataTypeImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterface() {
        return (ObjectDataType.class);
    }

    /**
     * The schema of this binding is not in the project, so there is no schema fragment to
     * validate against.
     */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for " + ObjectDataType.class.getName());
    }

    public void serializeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        // Only idx1 moves the loop forward. idx_0 and idx_1 copy it so all three passes work on
        // the same entry. For a two-entry list the loop runs twice and writes two object elements.
        int idx1 = 0;
        int len1 = ((_Object == null) ? 0 : _Object.size());
        while (idx1!= len1) {
            // Namespace declarations must come before endNamespaceDecls and attributes before
            // endAttributes, which fixes the order of the three passes for each entry.
            context.startElement("", "object");
            int idx_0 = idx1;
            context.childAsURIs(((JAXBObject) _Object.get(idx_0 ++)), "Object");
            context.endNamespaceDecls();
            int idx_1 = idx1;
            context.childAsAttributes(((JAXBObject) _Object.get(idx_1 ++)), "Object");
            context.endAttributes();
            // The post-increment on idx1 here is the step that moves on to the next entry.
            context.childAsBody(((JAXBObject) _Object.get(idx1 ++)), "Object");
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
     * State 0 waits for an object start tag or hands the event back to the parent. State 1 is
     * inside an object start tag. State 2 waits for the object end tag after the child handler
     * returns.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (ObjectDataTypeImpl.this);
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes attrs)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match needs the very same String
                        // instances as these literals. The element's attributes are pushed until
                        // its end tag.
                        if ((("object" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        }
                        // Anything other than an object start tag ends the list, and the event
                        // goes back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  1 :
                        // In state 1 a child is spawned only for an event whose local name and URI
                        // are both the empty string. Any other start tag here falls through to the
                        // base class.
                        if ((("" == ___local)&&("" == ___uri))) {
                            // The spawned GeoObjectTypeImpl handler receives this event. When it
                            // finishes, this handler resumes in state 2 and waits for the object
                            // end tag.
                            _getObject().add(((GeoObjectTypeImpl) spawnChildFromEnterElement((myXML.data_processing.impl.GeoObjectTypeImpl.class), 2, ___uri, ___local, ___qname, attrs)));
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
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        // Closing an object pops its attribute scope and returns to state 0, so
                        // another object element can follow.
                        if ((("object" == ___local)&&("" == ___uri))) {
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
