package myXML.data_processing;

import javax.xml.bind.JAXBException;

/**
 * <p>This object contains factory methods for each
 * Java content interface and Java element interface 
 * generated in the myXML.data_processing package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
public class ObjectFactory
    extends myXML.data_processing.impl.runtime.DefaultJAXBContextImpl
{

    public final static myXML.data_processing.impl.runtime.GrammarInfo grammarInfo;
    private static java.util.HashMap defaultImplementations;
    private static java.util.HashMap rootTagMap;
    public final static Class version;

    static {
        // Seven entries stay below the resize threshold of 12 (16 times 0.75), so this map never
        // rehashes.
        defaultImplementations = new java.util.HashMap(16, 0.75F);
        rootTagMap = new java.util.HashMap();
        // The maps are passed in empty and filled by the puts below.
        grammarInfo = new myXML.data_processing.impl.runtime.GrammarInfoImpl(rootTagMap, defaultImplementations, myXML.data_processing.ObjectFactory.class);
        version = myXML.data_processing.impl.JAXBVersion.class;
        // Keys are content interfaces and values are implementation class names as strings. Keep
        // these names in step with the create methods below, which construct the same classes
        // directly.
        defaultImplementations.put(myXML.data_processing.Multiline.class, "myXML.data_processing.impl.MultilineImpl");
        defaultImplementations.put(myXML.data_processing.GeoObjectType.class, "myXML.data_processing.impl.GeoObjectTypeImpl");
        defaultImplementations.put(myXML.data_processing.ObjectData.class, "myXML.data_processing.impl.ObjectDataImpl");
        defaultImplementations.put(myXML.data_processing.PropertyType.class, "myXML.data_processing.impl.PropertyTypeImpl");
        defaultImplementations.put(myXML.data_processing.Polyline.class, "myXML.data_processing.impl.PolylineImpl");
        defaultImplementations.put(myXML.data_processing.ObjectDataType.class, "myXML.data_processing.impl.ObjectDataTypeImpl");
        defaultImplementations.put(myXML.data_processing.Point.class, "myXML.data_processing.impl.PointImpl");
        // ObjectData is the only root element, in the empty namespace.
        rootTagMap.put(new javax.xml.namespace.QName("", "ObjectData"), myXML.data_processing.ObjectData.class);
    }

    /**
     * Every factory shares the one static grammarInfo built above.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Delegates unchanged to the superclass.
     */
    public java.lang.Object newInstance(Class javaContentInterface)
        throws javax.xml.bind.JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Delegates unchanged to the superclass.
     */
    public java.lang.Object getProperty(java.lang.String name)
        throws javax.xml.bind.PropertyException
    {
        return super.getProperty(name);
    }

    /**
     * Delegates unchanged to the superclass.
     */
    public void setProperty(java.lang.String name, java.lang.Object value)
        throws javax.xml.bind.PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Create a new Multiline object.
     * @throws JAXBException if an error occurs
     * 
     */
    public Multiline createMultiline()
        throws JAXBException
    {
        // Each call returns a new, unshared instance. This body never throws, despite the throws
        // clause.
        return new myXML.data_processing.impl.MultilineImpl();
    }

    /**
     * Create a new GeoObjectType object.
     * @throws JAXBException if an error occurs
     * 
     */
    public GeoObjectType createGeoObjectType()
        throws JAXBException
    {
        return new myXML.data_processing.impl.GeoObjectTypeImpl();
    }

    /**
     * Create a new ObjectData object.
     * @throws JAXBException if an error occurs
     * 
     */
    public ObjectData createObjectData()
        throws JAXBException
    {
        return new myXML.data_processing.impl.ObjectDataImpl();
    }

    /**
     * Create a new PropertyType object.
     * @throws JAXBException if an error occurs
     * 
     */
    public PropertyType createPropertyType()
        throws JAXBException
    {
        return new myXML.data_processing.impl.PropertyTypeImpl();
    }

    /**
     * Create a new Polyline object.
     * @throws JAXBException if an error occurs
     * 
     */
    public Polyline createPolyline()
        throws JAXBException
    {
        return new myXML.data_processing.impl.PolylineImpl();
    }

    /**
     * Create a new ObjectDataType object.
     * @throws JAXBException if an error occurs
     * 
     */
    public ObjectDataType createObjectDataType()
        throws JAXBException
    {
        return new myXML.data_processing.impl.ObjectDataTypeImpl();
    }

    /**
     * Create a new Point object.
     * @throws JAXBException if an error occurs
     * 
     */
    public Point createPoint()
        throws JAXBException
    {
        return new myXML.data_processing.impl.PointImpl();
    }

}
