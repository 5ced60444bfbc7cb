/*
 * Declares a directory-backed store whose tables are read through IDataTable, written through
 * IDataStream, and removed by name.
 */
package fv2.tools.IDataSource.main;

public interface IDataSource {

    public void create(String dirpath);

    public void createAndOpen(String dirpath);
    
    public void open(String dirpath);

    public void close();

    public IDataTable getTable(String tableName);

    public IDataStream newTable(String tableName);

    public boolean removeTable(String tableName);

}
