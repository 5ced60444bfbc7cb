/*
 * Builds Oracle ARRAY and STRUCT values for six MDSYS spatial types. The constructor looks up one
 * descriptor per type over the given connection, once. Each getter pair then creates a new value
 * from that cached descriptor. The no-argument form passes null data, and the Object[] form passes
 * the caller's attributes or elements. Every value built here is tied to the connection held in
 * conn.
 */
package oracle.sdoapi.adapter;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 *  Creates Oracle Datum templates for the MDSYS spatial types.  
 */
 public class SDOTemplateFactoryImpl implements SDOTemplateFactory {
    /**
     * Kept so each getter binds its new value to the same connection the descriptors were created
     * on.
     */
    private OracleConnection conn;
	private ArrayDescriptor sdoDimArrayType;
	private StructDescriptor sdoDimElementType;
	private StructDescriptor sdoGeometryType;
	private StructDescriptor sdoPointType;
	private ArrayDescriptor sdoElemInfoArrayType;
	private ArrayDescriptor sdoOrdinateArrayType;
	
	/**
	 * Resolves all six types by name up front; if any lookup fails, the SQLException propagates
	 * and no factory is built.
	 */
	public SDOTemplateFactoryImpl (OracleConnection conn) throws SQLException{
		this.conn = conn;
		this.sdoDimArrayType = ArrayDescriptor.createDescriptor ("MDSYS.SDO_DIM_ARRAY",conn);
		this.sdoDimElementType = StructDescriptor.createDescriptor ("MDSYS.SDO_DIM_ELEMENT",conn);
		this.sdoGeometryType = StructDescriptor.createDescriptor ("MDSYS.SDO_GEOMETRY",conn);
		this.sdoPointType = StructDescriptor.createDescriptor ("MDSYS.SDO_POINT_TYPE",conn);
		this.sdoElemInfoArrayType = ArrayDescriptor.createDescriptor ("MDSYS.SDO_ELEM_INFO_ARRAY",conn);
		this.sdoOrdinateArrayType = ArrayDescriptor.createDescriptor ("MDSYS.SDO_ORDINATE_ARRAY",conn);
	}

	// Template method for sdoDimArray
	public ARRAY getSdoDimArrayTemplate () throws SQLException{
		// Builds an ARRAY of SDO_DIM_ARRAY type with null element data; each call returns a new
		// object.
		return new oracle.sql.ARRAY(sdoDimArrayType,conn,null);
	}
	public ARRAY getSdoDimArrayTemplate (Object[] data) throws SQLException{
		return new oracle.sql.ARRAY(sdoDimArrayType,conn,data);
	}
	
	// Template method for sdoDimElement
	public STRUCT getSdoDimElementTemplate () throws SQLException{
		// The (Object[]) cast on null selects the Object[] overload of the STRUCT constructor over
		// other three-argument ones.
		return new oracle.sql.STRUCT(sdoDimElementType,(Connection) conn,(Object[]) null);
	}
	public STRUCT getSdoDimElementTemplate (Object[] data) throws SQLException{
		// Entries in data are taken as the SDO_DIM_ELEMENT attributes in order; a value the driver
		// cannot convert surfaces as SQLException.
		return new oracle.sql.STRUCT(sdoDimElementType,conn,data);
	}
	
	// Template method for sdoGeometry
	public STRUCT getSdoGeometryTemplate () throws SQLException{
		return new oracle.sql.STRUCT(sdoGeometryType,(Connection) conn,(Object[]) null);
	}
	public STRUCT getSdoGeometryTemplate (Object[] data) throws SQLException{
		return new oracle.sql.STRUCT(sdoGeometryType,conn,data);
	}
	
	// Template method for sdoPoint
	public STRUCT getSdoPointTemplate () throws SQLException{
		return new oracle.sql.STRUCT(sdoPointType,(Connection) conn,(Object[]) null);
	}
	public STRUCT getSdoPointTemplate (Object[] data) throws SQLException{
		return new oracle.sql.STRUCT(sdoPointType,conn,data);
	}
	
	// Template method for sdoElemInfoArray
	public ARRAY getSdoElemInfoArrayTemplate () throws SQLException{
		return new oracle.sql.ARRAY(sdoElemInfoArrayType,conn,null);
	}
	public ARRAY getSdoElemInfoArrayTemplate (Object[] data) throws SQLException{
		return new oracle.sql.ARRAY(sdoElemInfoArrayType,conn,data);
	}
	
	// Template method for sdoOrdinateArray
	public ARRAY getSdoOrdinateArrayTemplate () throws SQLException{
		return new oracle.sql.ARRAY(sdoOrdinateArrayType,conn,null);
	}
	/**
	 * Same pattern as the element-info array, using the SDO_ORDINATE_ARRAY descriptor; a fresh
	 * ARRAY is built on every call.
	 */
	public ARRAY getSdoOrdinateArrayTemplate (Object[] data) throws SQLException{
		return new oracle.sql.ARRAY(sdoOrdinateArrayType,conn,data);
	}
}
