/*
 * Holds a point as two BigDecimal coordinates and converts it to and from an xCoord element
 * followed by a yCoord element, both in no namespace and holding only text. serializeBody prints
 * each coordinate with DatatypeConverter.printDecimal as the element's text. The inner
 * Unmarshaller steps through a fixed sequence of seven states that requires xCoord before yCoord,
 * parsing each element's text back into the matching field. After the yCoord end tag, the handler
 * gives any further event back to its parent.
 */
package myXML.data_processing.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import myXML.data_processing.Point;

import myXML.data_processing.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import myXML.data_processing.impl.runtime.UnmarshallableObject;
import myXML.data_processing.impl.runtime.UnmarshallingContext;
import myXML.data_processing.impl.runtime.UnmarshallingEventHandler;
import myXML.data_processing.impl.runtime.Util;
import myXML.data_processing.impl.runtime.ValidatableObject;
import myXML.data_processing.impl.runtime.XMLSerializable;
import myXML.data_processing.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;

public class PointImpl implements Point, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Both coordinates are null until set by a setter or by unmarshalling. The setters store
     * whatever value they are given.
     */
    protected java.math.BigDecimal _YCoord;
    protected java.math.BigDecimal _XCoord;
    public final static java.lang.Class version = (myXML.data_processing.impl.JAXBVersion.class);

    public java.math.BigDecimal getYCoord() {
        return _YCoord;
    }

    public void setYCoord(java.math.BigDecimal value) {
        _YCoord = value;
    }

    public java.math.BigDecimal getXCoord() {
        return _XCoord;
    }

    public void setXCoord(java.math.BigDecimal value) {
        _XCoord = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PointImpl.Unmarshaller(context);
    }

    public Class getPrimaryInterface() {
        return (Point.class);
    }

    /**
     * The schema of this binding is not in the project, so there is no schema fragment to
     * validate against.
     */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for " + Point.class.getName());
    }

    public void serializeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        // x is always written before y, which is the order the unmarshaller requires. Neither
        // element has namespace declarations or attributes, so both markers are called straight
        // away.
        context.startElement("", "xCoord");
        context.endNamespaceDecls();
        context.endAttributes();
        // The catch covers both the decimal conversion and the text call, since SAXException is
        // also an Exception. If Util.handlePrintConversionException returns normally, endElement
        // still closes the element.
        try {
            context.text(javax.xml.bind.DatatypeConverter.printDecimal(_XCoord), "XCoord");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "yCoord");
        context.endNamespaceDecls();
        context.endAttributes();
        // The same conversion and error handling is used for the y coordinate.
        try {
            context.text(javax.xml.bind.DatatypeConverter.printDecimal(_YCoord), "YCoord");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * States run from 0 to 6. State 0 waits for xCoord, 1 expects its text and 2 its end tag.
     * State 3 waits for yCoord, 4 expects its text and 5 its end tag. State 6 means the point is
     * complete.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (PointImpl.this);
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes attrs)
                throws org.xml.sax.SAXException {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match needs the very same String
                        // instances as these literals. The attribute scope pushed here is popped
                        // again at the element's end tag.
                        if ((("xCoord" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  3 :
                        // yCoord is accepted only in state 3, after xCoord has closed. A yCoord
                        // before xCoord, or a second xCoord, matches no case and falls through to
                        // the base class.
                        if ((("yCoord" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(attrs, true);
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        // Once both coordinates are read, any further start tag goes back to the
                        // parent handler.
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
                    case  2 :
                        // Leaving xCoord after its text moves to state 3, ready for yCoord.
                        if ((("xCoord" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  5 :
                        // Leaving yCoord completes the point.
                        if ((("yCoord" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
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
                    case  6 :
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
                    case  6 :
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
                        // The state advances before the text is parsed. So even when parsing fails
                        // and the failure handler returns, the handler still expects the end tag
                        // next.
                        case  1 :
                            state = 2;
                            eatText1(value);
                            return ;
                        case  4 :
                            state = 5;
                            eatText2(value);
                            return ;
                        case  6 :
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

        private void eatText1(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                // Whitespace is collapsed before parsing, so text such as "  12.50 " becomes
                // "12.50" and is stored as a BigDecimal of 12.50 with scale 2.
                _XCoord = (javax.xml.bind.DatatypeConverter.parseDecimal(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value)));
            } catch (java.lang.Exception e) {
                // Text that does not parse, such as "abc", leaves _XCoord unchanged and is
                // reported through handleParseConversionException.
                handleParseConversionException(e);
            }
        }

        private void eatText2(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                // Same collapse-then-parse as for x. A parse failure leaves _YCoord unchanged and
                // is reported the same way.
                _YCoord = (javax.xml.bind.DatatypeConverter.parseDecimal(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value)));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
