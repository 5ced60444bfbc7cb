package myXML.data_processing;

/**
 * Coordinates are BigDecimal rather than double, so a decimal value such as 0.1 read from XML
 * keeps its exact digits instead of becoming a binary approximation.
 */
public interface Point {


    /**
     * 
     * Gets the value of the yCoord property.
     * 
     * @return
     *     possible object is
     *     {@link java.math.BigDecimal}
     *     
     */
    java.math.BigDecimal getYCoord();

    /**
     * Sets the value of the yCoord property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.math.BigDecimal}
     *     
     */
    void setYCoord(java.math.BigDecimal value);

    /**
     * 
     * Gets the value of the xCoord property.
     * 
     * @return
     *     possible object is
     *     {@link java.math.BigDecimal}
     *     
     */
    java.math.BigDecimal getXCoord();

    /**
     * Sets the value of the xCoord property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.math.BigDecimal}
     *     
     */
    void setXCoord(java.math.BigDecimal value);

}
