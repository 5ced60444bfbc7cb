package myXML.data_processing;

/**
 * One named property. Value is always kept as a string, even when type names another kind of data,
 * so callers must interpret value according to type. All three fields are strings.
 */
public interface PropertyType {


    /**
     *         
     * Defines the type of the property value.
     *       
     * 
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    java.lang.String getType();

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    void setType(java.lang.String value);

    /**
     *         
     * this is the value of the property
     *       
     * 
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    java.lang.String getValue();

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    void setValue(java.lang.String value);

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

}
