/*
 * Implements IDataSource for tab-separated files. create and open both store their argument in the
 * single path field, and newTable() returns a new TabStream. getTable, the named table methods and
 * removeTable return null or false, and the remaining methods do nothing.
 */
package fv2.tools.IDataSource.IO.IDataTable.TabFile;

import fv2.tools.IDataSource.main.IDataSource;
import fv2.tools.IDataSource.main.IDataStream;
import fv2.tools.IDataSource.main.IDataTable;

public class TabFileSource implements IDataSource {

	private String path;

	/*
	 * Stores the given source as path.
	 */

	@Override
	public void create(String source) {
		path = source;

	}

	public IDataTable getTable() {
		return null;
	}

	/*
	 * Stores the given path.
	 */
	@Override
	public void open(String path) {
		this.path = path;

	}

	public boolean removeTable() {
		return false;
	}

	public IDataStream newTable() {
		// Each call creates a separate stream that has not been opened. The caller must set its
		// info and call open before adding rows.
		return new TabStream();

	}

	@Override
	public void createAndOpen(String source) {

	}

	public void close(String path) {

	}

	@Override
	public void close() {

	}

	@Override
	public IDataTable getTable(String name) {
		return null;
	}

	@Override
	public IDataStream newTable(String name) {
		return null;
	}

	@Override
	public boolean removeTable(String name) {
		return false;
	}

}
