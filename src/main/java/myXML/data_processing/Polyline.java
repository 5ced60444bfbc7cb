package myXML.data_processing;

/**
 * Closed is a primitive boolean, so it always has a value and is never null. Points are added
 * through the live getPoint list, which has no setter.
 */
public interface Polyline {


    /**
     * 
     * Gets the value of the closed property.
     * 
     */
    boolean isClosed();

    /**
     * Sets the value of the closed property.
     * 
     */
    void setClosed(boolean value);

    /**
     * 
     *                         
     * 
     * Gets the value of the point property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jaxb object.
     * This is why there is not a <CODE>set</CODE> method for the point property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPoint().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Point}
     * 
     */
    java.util.List getPoint();

}
