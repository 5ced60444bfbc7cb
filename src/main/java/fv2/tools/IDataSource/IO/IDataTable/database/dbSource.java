/*
 * Implements IDataSource over a database connection. One DBConnect is created with each object,
 * and open passes its argument to that connection's connect method. The other operations return
 * null or false, or do nothing.
 */
package fv2.tools.IDataSource.IO.IDataTable.database;

import fv2.tools.IDataSource.IO.database.DBConnect;
import fv2.tools.IDataSource.main.IDataSource;
import fv2.tools.IDataSource.main.IDataStream;
import fv2.tools.IDataSource.main.IDataTable;

public class dbSource implements IDataSource {
	DBConnect dbc = new DBConnect();

	@Override
	public void create(String source) {

	}

	@Override
	public IDataTable getTable(String tablename) {
		return null;
	}

	@Override
	public void open(String path) {
		dbc.connect(path);

	}

	@Override
	public boolean removeTable(String name) {
		return false;
	}

	@Override
	public IDataStream newTable(String name) {
		return null;
	}

	@Override
	public void createAndOpen(String source) {
		
	}

	@Override
	public void close() {
		
	}

}
