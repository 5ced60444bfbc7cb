/*
 * Exposes a database as an IDataSource by passing the connection string given to open to a
 * DBConnect held by this object. Table lookup, creation and removal return null or false, and
 * create, close and createAndOpen do nothing.
 */
package tools.IDataSource.IO.IDataTable.database;

import tools.IDataSource.IO.database.DBConnect;
import tools.IDataSource.main.IDataSource;
import tools.IDataSource.main.IDataStream;
import tools.IDataSource.main.IDataTable;

public class dbSource implements IDataSource {
	
	DBConnect dbc = new DBConnect();
	
	public dbSource() {
	}

	public void create(String source) {
	}

	public void close() {
	}

	public void createAndOpen(String source) {
	}

	public IDataTable getTable(String name) {
		return null;
	}

	public void open(String connection) {
		dbc.connect(connection);
	}

	public IDataStream newTable(String name) {
		return null;
	}

	public boolean removeTable(String name) {
		return false;
	}

}
