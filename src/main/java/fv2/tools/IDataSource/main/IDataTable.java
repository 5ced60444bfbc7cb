/*
 * Declares a readable table that yields IDataIterator cursors over all or chosen columns, copies
 * itself into an IDataStream, and exposes its TableInfo.
 */
package fv2.tools.IDataSource.main;

import fv2.tools.IDataSource.util.TableInfo;

import java.util.Vector;

public interface IDataTable {

    public IDataIterator getIterator();

    public IDataIterator getIterator(String[] columns);

    public boolean toStream(IDataStream stream);

    public Vector getDataset(String tableName, String set);

    public void newTable(String tableName);

    public TableInfo getInfo();

}
