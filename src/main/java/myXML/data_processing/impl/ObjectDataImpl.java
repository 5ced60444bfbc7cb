/*
 * Marshals and unmarshals the ObjectData element by wrapping the content model inherited from
 * ObjectDataTypeImpl. serializeBody opens an ObjectData element in no namespace and fills it with
 * the inherited namespace, attribute and body passes, so the object list is written as its
 * children. The inner Unmarshaller handles the ObjectData tags itself. Everything between them
 * goes to the inherited type's handler, bound to this same object, which fills the inherited
 * object list. After the end tag, any further event is handed back to the parent.
 */
package myXML.data_processing.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import myXML.data_processing.ObjectData;

import myXML.data_processing.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import myXML.data_processing.impl.runtime.UnmarshallableObject;
import myXML.data_processing.impl.runtime.UnmarshallingContext;
import myXML.data_processing.impl.runtime.UnmarshallingEventHandler;
import myXML.data_processing.impl.runtime.Util;
import myXML.data_processing.impl.runtime.ValidatableObject;
import myXML.data_processing.impl.runtime.XMLSerializable;
import myXML.data_processing.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;

public class ObjectDataImpl
    extends myXML.data_processing.impl.ObjectDataTypeImpl
    implements ObjectData, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static java.lang.Class version = (myXML.data_processing.impl.JAXBVersion.class);

    /**
     * These two methods give the element name required by the RIElement contract: an empty
     * namespace URI and the local name ObjectData. This matches the tag serializeBody writes and
     * the unmarshaller accepts.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ObjectData";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ObjectDataImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterface() {
        return (ObjectData.class);
    }

    /**
     * The schema of this binding is not in the project, so there is no schema fragment to
     * validate against.
     */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for " + ObjectData.class.getName());
    }

    public void serializeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "ObjectData");
        // The inherited passes are called through super so the type's content lands inside this
        // element. Calling this class's serializeBody here would re-enter this method.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes the whole element, so a parent asking for this
     * object's attributes or namespace declarations gets none.
     */
    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * State 0 waits for the ObjectData start tag, state 1 is just inside it, state 2 waits for its
     * end tag after the content handler returns, and state 3 means the element is complete.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (ObjectDataImpl.this);
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes attrs)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // Only an ObjectData start tag in no namespace is accepted in state 0. The
                        // names are compared with ==, so they must be the very same String
                        // instances as these literals.
                        if ((("ObjectData" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // Qualifying new with this object, cast to ObjectDataTypeImpl, creates the
                        // parent class's Unmarshaller rather than this nested one, bound to this
                        // same instance. The content it reads therefore goes into this object's
                        // inherited list, and this handler resumes in state 2.
                        spawnHandlerFromEnterElement(((myXML.data_processing.impl.ObjectDataTypeImpl)ObjectDataImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, attrs);
                        return ;
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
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
                    case  1 :
                        // An end tag straight after the start tag is also handed to the content
                        // handler, so an empty ObjectData takes the same path as one with content.
                        spawnHandlerFromLeaveElement(((myXML.data_processing.impl.ObjectDataTypeImpl)ObjectDataImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        // Pops the attribute scope pushed at the start tag and marks the element
                        // complete.
                        if ((("ObjectData" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        // Once the element is complete, any further event is handed back to the
                        // parent along with the event itself.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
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
                    case  3 :
                        // Attribute and text events are accepted only in state 3, where they are
                        // passed to the parent; in any other state they fall through to the base
                        // class.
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
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
                while (true);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
