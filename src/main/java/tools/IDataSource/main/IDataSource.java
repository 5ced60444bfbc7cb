package tools.IDataSource.main;

/**
 * Implementations may leave methods empty. dbSource and TabFileSource return null from
 * getTable(String).
 */
public interface IDataSource {
	
	/**
	 * Sets up a new connection with the data source
	 * @param source: path / connection string
	 */
	public void create(String source);
	
	/**
	 * Sets up and opens a new connection with the data source
	 * @param source: path / connection string
	 */
	public void createAndOpen(String source);
	
	/**
	 * Opens a connection with the data source
	 * @param path
	 */
	public void open(String path);
	
	/**
	 * Closes the connection with the data source
	 */
	public void close();
	
	/**
	 * Opens an existing table
	 */
	public IDataTable getTable(String name);
	
	/**
	 * Creates a new table
	 * @return a stream to write the table to
	 */
	public IDataStream newTable(String name);
	
	/**
	 * Deletes a table
	 * @param name: the name of the table
	 */
	public boolean removeTable(String name);

}
