package myXML.data_processing;

/**
 * Holds the GeoObjectType objects of a document. Edit the live list from getObject directly,
 * because there is no setter.
 */
public interface ObjectDataType {

    /**
     * 
     *                                             
     * 
     * Gets the value of the object property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jaxb object.
     * This is why there is not a <CODE>set</CODE> method for the object property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObject().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GeoObjectType}
     * 
     */
    java.util.List getObject();

}
