package oracle.sdoapi;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.sdoapi.adapter.AdapterSDO;
import oracle.sdoapi.adapter.AdapterWKB;
import oracle.sdoapi.adapter.AdapterWKT;
import oracle.sdoapi.adapter.GeometryAdapter;
import oracle.sdoapi.geom.GeometryFactory;
import oracle.sdoapi.geom.impl.GeometryFactoryImpl;
import oracle.sdoapi.sref.SRManager;
import oracle.sdoapi.sref.SpatialReference;
import oracle.sdoapi.sref.impl.SRManagerImpl;
import oracle.sdoapi.util.GeometryMetaData;
import oracle.sdoapi.util.InvalidMetaDataException;
import oracle.sdoapi.util.OraGeometryMetaData;
import oracle.sdoapi.util.SDODimElement;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

public class OraSpatialManager 
{
  static private Vector m_geomAdapters = null;

  static {
    try
    {
      if (m_geomAdapters == null) 
      {	
	// The Vector is created before any adapter. If an adapter constructor raises SQLException, the
	// later defaults are missing, but registration and lookup still work.
	m_geomAdapters = new Vector(4);
	// Add default adapters.

	m_geomAdapters.addElement(new AdapterSDO(
	  getGeometryFactory(), null));

	m_geomAdapters.addElement(new AdapterWKT(
	  getGeometryFactory()));

	m_geomAdapters.addElement(new AdapterWKB(
	  getGeometryFactory()));

      }   
    }
    catch (SQLException e) {
      System.out.println("SQLException raised, SDO Adapter not available."); 
    }
  }

  /**
   * All members are static; no instance is needed.
   */
  protected OraSpatialManager() {}

  
  /**
   * Gets the diminfo and srid for the geometry column of
   * the specified (user's) table. If not found, it will
   * check 8.1.5 table(s).
   *
   * @param conn the <CODE>Connection</CODE> object that connects
   *  to the datastore.
   *
   * @param tableName (non-schema prefixed) the name of the table.
   *
   * @param columnName the name of the geometry column.
   */
  static public GeometryMetaData getGeometryMetaData(Connection conn,
    String tableName, String columnName) 
  {
    boolean is815 = false;
    GeometryMetaData meta = null;

    // The current metadata views are queried first. The 8.1.5 table is tried only when that
    // returns null, which covers both no row and a swallowed SQLException.
    meta = getGeometryMetaData(conn, is815, null, tableName, columnName);

    if (meta == null) {
      is815 = true;
      meta = getGeometryMetaData(conn, is815, null, tableName, columnName);
    }

    return meta;
  }
  
  /**
   * Gets the diminfo and srid for the geometry column of
   * the specified (schema, table) table. If not found, it will
   * check 8.1.5 table(s).
   *
   * @param conn the <CODE>Connection</CODE> object that connects
   *  to the datastore.
   *
   * @param userName the name of the user table's schema.
   *
   * @param tableName the name of the table.
   *
   * @param columnName the name of the geometry column.
   */
  static public GeometryMetaData getGeometryMetaData(Connection conn, 
    String userName, String tableName, String columnName)
  {
    boolean is815 = false;
    GeometryMetaData meta = null;

    meta = getGeometryMetaData(conn, is815, userName, 
      tableName, columnName);
    if (meta == null) {
      is815 = true;
      meta = getGeometryMetaData(conn, is815, userName,
        tableName, columnName);
    }

    return meta;
  }
	
  /**
   *  Gets a new instance of a GeometryFactory.
   */
  static public GeometryFactory getGeometryFactory()
  {
    return new GeometryFactoryImpl();
  }

  /** 
   *  Gets a new instance of a GeometryFactory with the requested
   *  default SpatialReference.
   *
   * @param spatialRef the <CODE>SpatialReference</CODE> to use as the default
   *  SpatialReference.
   *
   * @return GeometryFactory the a new instance of a GeometryFactory.
   */
  static public GeometryFactory getGeometryFactory(SpatialReference spatialRef)
  {
    return new GeometryFactoryImpl(spatialRef);
  }

  /**
   * Registers a GeometryAdapter instance with OraSpatialManager to provide
   * translation to and from a specified format.
   *
   * @param geomAdapter   an instance of a GeometryAdapter subclass.
   *
   * @return boolean  "true" if the adapter has been added or "false" if
   *                  the adapter has not been added.
   */
  static public boolean registerGeometryAdapter(GeometryAdapter geomAdapter)
  {
    // Vector.add always returns true, so duplicates are kept. Removal drops only the first equal
    // element.
    return (m_geomAdapters.add(geomAdapter));
  }

  /**
   * Deregisters a GeometryAdapter instance with OraSpatialManager.
   *
   * @param geomAdapter   an instance of a GeometryAdapter subclass.
   *
   * @return boolean  "true" if the adapter has been removed or "false" if
   *                  the adapter has not been removed.
   */
  static public boolean deregisterGeometryAdapter(GeometryAdapter geomAdapter)
  {
    return (m_geomAdapters.remove(geomAdapter));
  }

  /**
   * Return the GeometryAdapter instance for specified format.
   *
   * @param formatName    the user-friendly name for the format
   * @param formatVersion the format version (use "1.0" for default).
   * @param inputType     the intended input class type; optional.
   * @param outputType    the intended output class type; optional.
   * @param passthroughOutputType the intended passthrough output class type; optional.
   *
   * @return GeometryAdapter the adapter instance that is optimal for
   *                        the parameters specified.
   */
  static public GeometryAdapter getGeometryAdapter(String formatName,
    String formatVersion, Class inputType, Class outputType,
    Class passthroughOutputType)
  {
    String tempName, tempVersion;
    boolean inputCheck, outputCheck, passThruCheck;
    GeometryAdapter tempAdapter = null;
    			
    // A null version is matched as "1.0".
    if (formatVersion==null)
      formatVersion = new String("1.0");

    // Adapters are scanned in registration order and the first match is returned. The defaults
    // added in the static block therefore win over later adapters with the same name and version.
    for (int i=0; i<m_geomAdapters.size(); i++)
    {
      tempAdapter = (GeometryAdapter)m_geomAdapters.elementAt(i);
      tempName = tempAdapter.getFormatName();
      tempVersion = tempAdapter.getFormatVersion();

      if ((tempName.equals(formatName)) && (tempVersion.equals(formatVersion)))
      {
        inputCheck = ((inputType == null) || 
	  (tempAdapter.inputTypeSupported(inputType)));
        outputCheck = ((outputType == null) || 
	  (tempAdapter.outputTypeSupported(outputType)));
        passThruCheck = ((passthroughOutputType==null) ||
          (tempAdapter.passthroughOutputTypeSupported(passthroughOutputType)));

        //check to see whether the adapter has a 2 parameter (one of them being a java.sql.Connection)
        //constructor. If it does have such a constructor, it is a driver based adapter else it is not.
        //Ignore all driver based adapters.
        Class [] c = new Class[2];
        Class gefactory = null;
        Class connection = null;
        try{
          gefactory = Class.forName("oracle.sdoapi.geom.GeometryFactory");
          connection = Class.forName("java.sql.Connection");
        }catch(ClassNotFoundException e){
          // The ClassNotFoundException escapes unchecked through rethrow.
          throw rethrow(e);
        }
        c[0] = gefactory;
        c[1] = connection;
        try{
          // A public (GeometryFactory, Connection) constructor marks a driver-based adapter, which
          // this overload skips. Only when getConstructor throws is the adapter checked against
          // the requested types. The three checks are computed earlier but used only in that
          // branch.
          tempAdapter.getClass().getConstructor(c);
          //that means that the constructor is there so...don't return an adapter
          continue;          
        }catch(Exception e){
          //reach here if there is no such constructor
          if (inputCheck && outputCheck && passThruCheck)
            return tempAdapter;
        } 
      }
    }
    return null;
  }

  /**
   * Return the GeometryAdapter instance for specified format.
   *  This method returns a driver level object required for some adapters.
   *
   * @param formatName    the user-friendly name for the format
   * @param formatVersion the format version (use "1.0" for default).
   * @param inputType     the intended input class type; optional.
   * @param outputType    the intended output class type; optional.
   * @param passthroughOutputType the intended passthrough output class type; optional.
   * @param connection    the connection object to be used in the GeometryAdapter constructor. 
   * @return GeometryAdapter the adapter instance that is optimal for
   *                        the parameters specified.
   */
  static public GeometryAdapter getGeometryAdapter(String formatName,
    String formatVersion, Class inputType, Class outputType,
    Class passthroughOutputType, Connection connection)
  {
    String tempName, tempVersion;
    boolean inputCheck, outputCheck, passThruCheck;
    GeometryAdapter tempAdapter = null;

    if (formatVersion == null) {
      formatVersion = new String("1.0");
    }


    for (int i=0; i<m_geomAdapters.size(); i++)
    {
      tempAdapter = (GeometryAdapter)m_geomAdapters.elementAt(i);
      tempName = tempAdapter.getFormatName();
      tempVersion = tempAdapter.getFormatVersion();

      if ((tempName.equals(formatName)) && (tempVersion.equals(formatVersion)))
      {
        inputCheck = ((inputType == null) ||
	  (tempAdapter.inputTypeSupported(inputType)));
        outputCheck = ((outputType == null) ||
	  (tempAdapter.outputTypeSupported(outputType)));
        passThruCheck = ((passthroughOutputType==null) ||
          (tempAdapter.passthroughOutputTypeSupported(passthroughOutputType)));

        //instantiate the adapter through its 2 parameter (GeometryFactory, java.sql.Connection)
        //constructor. 
        if (inputCheck && outputCheck && passThruCheck) {
            Class [] c = new Class[2];
            Class gefactory = null;
            Class connectionclass = null;
            Object [] o = new Object[2];

            try{
              gefactory = Class.forName("oracle.sdoapi.geom.GeometryFactory");
              connectionclass = Class.forName("java.sql.Connection");
            }catch(ClassNotFoundException e){
              throw rethrow(e);
            }
            c[0] = gefactory;
            c[1] = connectionclass;
              
            // Each call builds a fresh GeometryFactoryImpl for the new adapter.
            o[0] = (GeometryFactory) new GeometryFactoryImpl();
            o[1] = connection;

            try{
              // Returns a new instance, not the registered one. Any failure, whether a missing
              // constructor or an exception from newInstance, skips to the next adapter; null is
              // returned when none succeeds.
              Constructor constructor = tempAdapter.getClass().getConstructor(c);
              Object object = constructor.newInstance(o);  

              return (GeometryAdapter) object; //we have the right object.
            }catch(Exception e){
               //if you reach here, this is not the adapter to be used.
            }
        }
      }
    }
    return null;
  }

  /**
   * Gets a new instance of a SpatialReferenceManager.
   */
  static public SRManager getSpatialReferenceManager()
  {
    return new SRManagerImpl();
  }

  /**
   * Gets a new instance of a SpatialReferenceManager.
   * Connection used is specified.
   *
   * @param conn the <CODE>Connection</CODE> object that connects
   *  to the datastore.
   */
  static public SRManager getSpatialReferenceManager(Connection conn)
  {
    return new SRManagerImpl(conn);
  }

  /**
   * Gets the version of this Spatial API.
   */
  final static public String getVersion()
  {
    return ("1.0");
  }

  // Helper method

  static private GeometryMetaData getGeometryMetaData(Connection conn,
    boolean is815, String userName, String tableName, String columnName)
  {
    GeometryMetaData meta = null;
    String query = null;

    if (is815) {
      // The 8.1.5 table is queried with a literal 0 in place of srid, so column 2 exists in every
      // form. The owner is never used on this path.
      query = "SELECT diminfo, 0 FROM sdo_geom_metadata WHERE ";
    }
    else {
      query = "SELECT diminfo, srid FROM ";

      if (userName == null) {
        query += "user_sdo_geom_metadata WHERE ";
      }
      else {
        // The all_ view spans schemas, so the owner filter is needed when a schema is given.
        query += "all_sdo_geom_metadata WHERE owner = ? AND ";
      }
    }

    query += "table_name = ? AND column_name = ?";

    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(query);
      int index = 1;
      // Bind order must match the placeholders. With "scott" as owner, the indexes are 1 = SCOTT,
      // 2 = table, 3 = column; without an owner, only 1 and 2 are bound.
      if (!is815 && userName != null) {
        stmt.setString(index++, userName.toUpperCase());
      }
      // Names are uppercased to match how the dictionary stores unquoted identifiers. Mixed-case
      // quoted names will not be found.
      stmt.setString(index++, tableName.toUpperCase());
      stmt.setString(index, columnName.toUpperCase());
      rs = stmt.executeQuery();

      // Only the first matching row is used.
      if (rs.next()) {
        ARRAY sdoDimArray = (ARRAY)rs.getObject(1);
        Datum sdoDimInfoArray[] = sdoDimArray.getOracleArray();
        OraGeometryMetaData.DimInfo dimArray[] = 
	  new OraGeometryMetaData.DimInfo[
	    sdoDimInfoArray.length]; 

        for (int i=0; i<sdoDimInfoArray.length; i++) {
          SDODimElement sdoDimElement = new SDODimElement(
            (STRUCT)sdoDimInfoArray[i]);
          dimArray[i] = new OraGeometryMetaData.DimInfo(sdoDimElement);
        }
        // getInt returns 0 for a NULL srid.
        int srID = rs.getInt(2);
        meta = new OraGeometryMetaData(tableName, columnName, dimArray, srID);
      }
    }
    catch (InvalidMetaDataException imde) {
      imde.printStackTrace();
    }
    catch (SQLException sqle) {
      // ORA-00942 (table or view does not exist) is not reported.
      if (sqle.getErrorCode() != 942)
	sqle.printStackTrace();
    }
    finally {
      // The result set is closed before its statement.
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
      }
    }

    return meta;
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  static private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is erased, so the checked exception is thrown unchanged while callers see an
    // unchecked signature. The RuntimeException return type lets callers write "throw rethrow(e)";
    // the method never returns normally.
    throw (T) thrown;
  }
}
