/*
 * Records a path given to create or open and returns a new TabStream from newTable(). Table
 * lookup, named creation and removal return null or false, and close and createAndOpen do nothing.
 */
package tools.IDataSource.IO.IDataTable.TabFile;

import tools.IDataSource.main.IDataSource;
import tools.IDataSource.main.IDataStream;
import tools.IDataSource.main.IDataTable;

public class TabFileSource implements IDataSource {
	
	private String path;

	public void create(String source) {
		path = source;
	}

	public IDataTable getTable() {
		
		return null;
	}

	public void open(String path) {
		this.path = path;
	}
	
	public boolean removeTable() {
		return false;
	}

	public IDataStream newTable() {
		return new TabStream();
	}

	public void createAndOpen(String source) {
		
	}

	public void close(String path) {
		
	}

	public void close() {
		
	}

	public IDataTable getTable(String name) {
		return null;
	}

	public IDataStream newTable(String name) {
		return null;
	}

	public boolean removeTable(String name) {
		return false;
	}

}
