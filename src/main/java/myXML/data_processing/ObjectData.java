/*
 * Combines the JAXB Element marker interface with the ObjectDataType content accessors.
 */
package myXML.data_processing;

public interface ObjectData
    extends javax.xml.bind.Element, myXML.data_processing.ObjectDataType
{


}
