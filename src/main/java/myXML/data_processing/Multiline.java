package myXML.data_processing;

/**
 * A group of Polyline parts. Modify the list returned by getPart in place, because there is no
 * setter.
 */
public interface Multiline {
   

    /**
     * 
     *                         
     * 
     * Gets the value of the part property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jaxb object.
     * This is why there is not a <CODE>set</CODE> method for the part property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPart().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Polyline}
     * 
     */
    java.util.List getPart();

}
