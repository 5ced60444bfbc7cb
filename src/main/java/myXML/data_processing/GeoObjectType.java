package myXML.data_processing;

/**
 * Content of one geographic object. The property list is live and has no setter, so items are
 * added to it directly and must be PropertyType. Parts, location and shape each hold a single
 * object and are replaced through their setters. Name and id are plain strings. Use
 * ObjectFactory.createGeoObjectType to get an instance.
 */
public interface GeoObjectType {


    /**
     * 
     *                         
     * 
     * Gets the value of the property property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jaxb object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link myXML.data_processing.PropertyType}
     * 
     */
    java.util.List getProperty();

    /**
     * 
     *                         
     * 
     * Gets the value of the parts property.
     * 
     * @return
     *     possible object is
     *     {@link Multiline}
     *     
     */
    myXML.data_processing.Multiline getParts();

    /**
     * Sets the value of the parts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Multiline}
     *     
     */
    void setParts(myXML.data_processing.Multiline value);

    /**
     * 
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    java.lang.String getName();

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    void setName(java.lang.String value);

    /**
     * 
     *                         
     * 
     * Gets the value of the location property.
     * 
     * @return
     *     possible object is
     *     {@link Point}
     *     
     */
    myXML.data_processing.Point getLocation();

    /**
     * Sets the value of the location property.
     * 
     * @param value
     *     allowed object is
     *     {@link Point}
     *     
     */
    void setLocation(myXML.data_processing.Point value);

    /**
     * 
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    java.lang.String getId();

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    void setId(java.lang.String value);

    /**
     * 
     *                         
     * 
     * Gets the value of the shape property.
     * 
     * @return
     *     possible object is
     *     {@link Polyline}
     *     
     */
    myXML.data_processing.Polyline getShape();

    /**
     * Sets the value of the shape property.
     * 
     * @param value
     *     allowed object is
     *     {@link Polyline}
     *     
     */
    void setShape(myXML.data_processing.Polyline value);

}
