package myXML.data_processing.impl;

public class JAXBVersion
{


    /**
     * Version number. This field is <tt>public</tt> so that
     * you can use it from a packaged JAXB code as a compile-time constant.
     */
    public static final String version = "1.0.5";

}
