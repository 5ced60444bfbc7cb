package fv2.tools.IDataSource.IO.database;

/**
 * JDBC connection of the fv2 data source tools; the work is done by tools.IDataSource.IO.database.DBConnect
 * (connect takes a JDBC URL, else the system properties dbconnect.url, dbconnect.user and dbconnect.password).
 */
public class DBConnect extends tools.IDataSource.IO.database.DBConnect {
}
